package com.welredex.ui.settings

import android.content.Context
import androidx.lifecycle.viewmodel.CreationExtras
import com.welredex.data.datastore.PreferencesManager
import com.welredex.viewmodel.SettingsViewModel

/**
 * ViewModel initializer for SettingsViewModel.
 */
internal class SettingsViewModelFactory4(
    private val context: Context
) : (CreationExtras) -> SettingsViewModel {
    
    /**
     * Same as SettingsViewModelFactory2: extras is ignored, and each call builds its own
     * PreferencesManager from the held context.
     */
    override fun invoke(extras: CreationExtras): SettingsViewModel {
        val preferencesManager = PreferencesManager(context)
        return SettingsViewModel(preferencesManager)
    }
}
