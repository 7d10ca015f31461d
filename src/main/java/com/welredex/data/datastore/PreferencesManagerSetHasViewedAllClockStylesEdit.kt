/*
 * Stores whether all clock styles were viewed; false is kept as a value, not removed.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setHasViewedAllClockStylesEdit(preferences: MutablePreferences, hasViewed: Boolean) {
    preferences[PreferencesManager.KEY_HAS_VIEWED_ALL_CLOCK_STYLES] = hasViewed
}
