/*
 * Writes the state, total minutes, end time in milliseconds and remaining seconds together, so
 * when called in one edit all four keys change at once.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveTimerStateEdit(
    preferences: MutablePreferences,
    state: String,
    totalMinutes: Int,
    endTimeMillis: Long,
    remainingSeconds: Int
) {
    preferences[PreferencesManager.KEY_TIMER_STATE] = state
    preferences[PreferencesManager.KEY_TIMER_TOTAL_MINUTES] = totalMinutes
    preferences[PreferencesManager.KEY_TIMER_END_TIME_MILLIS] = endTimeMillis
    preferences[PreferencesManager.KEY_TIMER_REMAINING_SECONDS] = remainingSeconds
}
