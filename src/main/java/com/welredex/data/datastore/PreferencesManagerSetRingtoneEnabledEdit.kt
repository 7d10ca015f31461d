/*
 * Stores the ringtone on/off flag separately from the ringtone URI key.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setRingtoneEnabledEdit(preferences: MutablePreferences, enabled: Boolean) {
    preferences[PreferencesManager.KEY_RINGTONE_ENABLED] = enabled
}
