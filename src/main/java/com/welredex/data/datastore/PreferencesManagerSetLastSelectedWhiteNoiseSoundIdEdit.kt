/*
 * Saves the sound id exactly as given, with no check against any list of sounds.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setLastSelectedWhiteNoiseSoundIdEdit(preferences: MutablePreferences, soundId: String) {
    preferences[PreferencesManager.KEY_LAST_SELECTED_WHITE_NOISE_SOUND_ID] = soundId
}
