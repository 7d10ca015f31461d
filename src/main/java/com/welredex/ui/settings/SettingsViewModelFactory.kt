/*
 * Serves as a function from CreationExtras to a SettingsViewModel, built on a PreferencesManager
 * made from the held context; the extras are never read.
 */
package com.welredex.ui.settings

import android.content.Context
import androidx.lifecycle.viewmodel.CreationExtras
import com.welredex.data.datastore.PreferencesManager
import com.welredex.viewmodel.SettingsViewModel

/**
 * ViewModel initializer for SettingsViewModel.
 */
internal class SettingsViewModelFactory(
    private val context: Context
) : (CreationExtras) -> SettingsViewModel {
    
    override fun invoke(extras: CreationExtras): SettingsViewModel {
        // Each call makes a fresh PreferencesManager, so every ViewModel created here gets its
        // own.
        val preferencesManager = PreferencesManager(context)
        return SettingsViewModel(preferencesManager)
    }
}
