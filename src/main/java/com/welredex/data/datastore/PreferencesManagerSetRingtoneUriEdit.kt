/*
 * Stores the ringtone URI, or, for null, deletes the key so later reads find no URI at all.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setRingtoneUriEdit(preferences: MutablePreferences, uri: String?) {
    if (uri != null) {
        preferences[PreferencesManager.KEY_RINGTONE_URI] = uri
    } else {
        preferences.remove(PreferencesManager.KEY_RINGTONE_URI)
    }
}
