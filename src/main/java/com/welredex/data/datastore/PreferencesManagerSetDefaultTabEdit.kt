/*
 * Saves the tab by its name, so reading it back relies on that name staying unchanged.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

import com.welredex.ui.components.TabType

internal fun setDefaultTabEdit(preferences: MutablePreferences, tab: TabType) {
    preferences[PreferencesManager.KEY_DEFAULT_TAB] = tab.name
}
