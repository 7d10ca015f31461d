/*
 * Writes a theme mode into the caller's mutable preferences, stored by its enum ordinal.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

import com.welredex.ui.theme.ThemeMode

/**
 * 主题模式修改逻辑
 */
internal suspend fun setThemeModeEdit(
    preferences: MutablePreferences,
    mode: ThemeMode
) {
    // Only the position is saved, so reordering ThemeMode entries would shift which mode a stored
    // number names.
    preferences[PreferencesManager.KEY_THEME_MODE] = mode.ordinal
}
