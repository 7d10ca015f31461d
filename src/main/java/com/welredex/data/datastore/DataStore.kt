package com.welredex.data.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The app's one preferences store, read and written by PreferencesManager.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
