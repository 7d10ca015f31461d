/*
 * Saves whether white noise should stop when the timer ends; only the flag is stored.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setStopWhiteNoiseOnTimerEndEdit(preferences: MutablePreferences, stop: Boolean) {
    preferences[PreferencesManager.KEY_STOP_WHITE_NOISE_ON_TIMER_END] = stop
}
