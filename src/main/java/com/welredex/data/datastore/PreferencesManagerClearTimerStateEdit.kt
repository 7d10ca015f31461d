/*
 * Removes the four timer keys saved by saveTimerStateEdit, so later reads find no timer; removing
 * a key that is already absent does nothing.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun clearTimerStateEdit(preferences: MutablePreferences) {
    preferences.remove(PreferencesManager.KEY_TIMER_STATE)
    preferences.remove(PreferencesManager.KEY_TIMER_TOTAL_MINUTES)
    preferences.remove(PreferencesManager.KEY_TIMER_END_TIME_MILLIS)
    preferences.remove(PreferencesManager.KEY_TIMER_REMAINING_SECONDS)
}
