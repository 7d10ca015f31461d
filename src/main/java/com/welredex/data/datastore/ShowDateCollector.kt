/*
 * Reads the show-date switch from each Preferences snapshot and forwards it to the wrapped
 * collector, one value for each snapshot.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * 显示日期收集器
 */
class ShowDateCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key falls back to DEFAULT_SHOW_DATE rather than false.
        val showDate = value[PreferencesManager.KEY_SHOW_DATE] ?: PreferencesManager.DEFAULT_SHOW_DATE
        collector.emit(showDate)
    }
}
