/*
 * A cold Flow of ClockStyle. Each collect runs the Preferences upstream through a new
 * ClockStyleCollector, so every upstream snapshot becomes one emitted style.
 */
package com.welredex.data.datastore

import com.welredex.data.model.ClockStyle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/**
 * 时钟样式 Flow 转换
 *
 * 从 Preferences 流提取时钟样式
 */
class ClockStyleFlow(
    private val upstream: Flow<Preferences>
) : Flow<ClockStyle> {
    override suspend fun collect(collector: FlowCollector<ClockStyle>) {
        // Nothing here drops repeats, so a change to any other key emits the same style again.
        upstream.collect(ClockStyleCollector(collector))
    }
}
