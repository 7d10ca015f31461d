/*
 * A cold Flow of ThemeMode that, on each collect, runs the Preferences upstream through
 * ThemeModeCollector.
 */
package com.welredex.data.datastore

import com.welredex.ui.theme.ThemeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/**
 * ThemeMode Flow 转换
 *
 * 从 Preferences 流提取主题模式
 */
class ThemeModeFlow(
    private val upstream: Flow<Preferences>
) : Flow<ThemeMode> {
    override suspend fun collect(collector: FlowCollector<ThemeMode>) {
        // Nothing here drops repeats, so a change to any other key emits the same mode again.
        upstream.collect(ThemeModeCollector(collector))
    }
}
