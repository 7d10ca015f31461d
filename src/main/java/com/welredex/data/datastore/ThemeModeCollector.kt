/*
 * Turns the stored theme number in each Preferences snapshot into a ThemeMode and forwards it to
 * the wrapped collector.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.Preferences
import com.welredex.ui.theme.ThemeMode
import kotlinx.coroutines.flow.FlowCollector

/**
 * ThemeMode 收集器
 */
class ThemeModeCollector(
    private val collector: FlowCollector<ThemeMode>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The mode is stored by its position among the entries, so reordering the ThemeMode
        // entries changes which mode a saved number selects.
        val ordinal = value[PreferencesManager.KEY_THEME_MODE] ?: PreferencesManager.DEFAULT_THEME_MODE
        // A negative number, or one past the last entry, falls back to Light.
        val themeMode = ThemeMode.entries.getOrElse(ordinal) { ThemeMode.Light }
        collector.emit(themeMode)
    }
}
