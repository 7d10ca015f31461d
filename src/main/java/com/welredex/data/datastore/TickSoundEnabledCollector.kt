/*
 * Reads the tick-sound switch from each Preferences snapshot and forwards it to the wrapped
 * collector, one value for each snapshot.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * 跳秒声开关收集器
 */
class TickSoundEnabledCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key means the switch was never saved, so DEFAULT_TICK_SOUND_ENABLED is
        // emitted.
        val enabled = value[PreferencesManager.KEY_TICK_SOUND_ENABLED] ?: PreferencesManager.DEFAULT_TICK_SOUND_ENABLED
        collector.emit(enabled)
    }
}
