/*
 * A cold Flow of Boolean that, on each collect, runs the Preferences upstream through
 * TickSoundEnabledCollector.
 */
package com.welredex.data.datastore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/**
 * 跳秒声开关 Flow 转换
 */
class TickSoundEnabledFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Nothing here drops repeats, so a change to any other key emits the same value again.
        upstream.collect(TickSoundEnabledCollector(collector))
    }
}
