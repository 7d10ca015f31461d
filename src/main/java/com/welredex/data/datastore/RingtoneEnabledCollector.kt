/*
 * Reads the ringtone switch from each Preferences snapshot and forwards it to the wrapped
 * collector, one value for each snapshot.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * 铃声开关收集器
 */
class RingtoneEnabledCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key means the switch was never saved, so DEFAULT_RINGTONE_ENABLED is emitted
        // instead.
        val enabled = value[PreferencesManager.KEY_RINGTONE_ENABLED] ?: PreferencesManager.DEFAULT_RINGTONE_ENABLED
        collector.emit(enabled)
    }
}
