/*
 * Builds a SettingsViewModel on a new PreferencesManager over the captured context; the creation
 * extras are not used.
 */
package com.welredex.ui.settings

import android.content.Context
import androidx.lifecycle.viewmodel.CreationExtras
import com.welredex.data.datastore.PreferencesManager
import com.welredex.viewmodel.SettingsViewModel

internal class SettingsViewModelInitializer(
    private val context: Context
) : (CreationExtras) -> SettingsViewModel {
    override fun invoke(extras: CreationExtras): SettingsViewModel {
        return SettingsViewModel(PreferencesManager(context))
    }
}
