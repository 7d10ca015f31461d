/*
 * Saves the white-noise list scroll position as an index plus an offset.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

/**
 * 白噪音滚动位置保存逻辑
 */
internal suspend fun setWhiteNoiseScrollPositionEdit(
    preferences: MutablePreferences,
    index: Int,
    offset: Int
) {
    // Both keys are written into the same MutablePreferences, so the index and offset from one
    // call are stored together.
    preferences[PreferencesManager.KEY_WHITE_NOISE_SCROLL_INDEX] = index
    preferences[PreferencesManager.KEY_WHITE_NOISE_SCROLL_OFFSET] = offset
}
