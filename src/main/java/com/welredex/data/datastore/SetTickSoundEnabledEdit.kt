/*
 * Stores the tick-sound switch in the caller's mutable preferences, replacing any earlier value.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

/**
 * 滴答声开关修改逻辑
 */
internal suspend fun setTickSoundEnabledEdit(
    preferences: MutablePreferences,
    enabled: Boolean
) {
    preferences[PreferencesManager.KEY_TICK_SOUND_ENABLED] = enabled
}
