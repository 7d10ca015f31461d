/*
 * Turns each Preferences snapshot into a ClockStyle and passes it to the wrapped collector, one
 * output for each input.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.Preferences
import com.welredex.data.model.ClockStyle
import kotlinx.coroutines.flow.FlowCollector

/**
 * 时钟样式收集器
 */
class ClockStyleCollector(
    private val collector: FlowCollector<ClockStyle>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val styleId = value[PreferencesManager.KEY_CURRENT_CLOCK_STYLE] ?: PreferencesManager.DEFAULT_CLOCK_STYLE
        // Picks the first entry whose id matches the stored id, so an id that no entry has yields
        // STYLE_1.
        val style = ClockStyle.entries.find { it.id == styleId } ?: ClockStyle.STYLE_1
        collector.emit(style)
    }
}
