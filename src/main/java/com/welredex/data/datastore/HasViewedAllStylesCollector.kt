/*
 * Maps each Preferences snapshot to a Boolean and forwards it to the wrapped collector, using the
 * default value whenever the key is unset.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class HasViewedAllStylesCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val viewed = value[PreferencesManager.KEY_HAS_VIEWED_ALL_CLOCK_STYLES] 
            ?: PreferencesManager.DEFAULT_HAS_VIEWED_ALL_CLOCK_STYLES
        collector.emit(viewed)
    }
}
