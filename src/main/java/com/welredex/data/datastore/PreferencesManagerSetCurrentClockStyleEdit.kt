/*
 * Stores only the style's id, so reading it back needs a lookup from id to ClockStyle.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

import com.welredex.data.model.ClockStyle

internal fun setCurrentClockStyleEdit(preferences: MutablePreferences, style: ClockStyle) {
    preferences[PreferencesManager.KEY_CURRENT_CLOCK_STYLE] = style.id
}
