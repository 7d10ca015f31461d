/*
 * Saves the date visibility flag, replacing any earlier value for this key.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setShowDateEdit(preferences: MutablePreferences, show: Boolean) {
    preferences[PreferencesManager.KEY_SHOW_DATE] = show
}
