/*
 * Records the terms flag; passing false writes false rather than removing the key.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

internal fun setHasAgreedToTermsEdit(preferences: MutablePreferences, hasAgreed: Boolean) {
    preferences[PreferencesManager.KEY_HAS_AGREED_TO_TERMS] = hasAgreed
}
