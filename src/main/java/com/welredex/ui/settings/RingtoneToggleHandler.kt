/*
 * Forwards the ringtone switch state unchanged to the view model's setRingtoneEnabled.
 */
package com.welredex.ui.settings

import com.welredex.viewmodel.SettingsViewModel

internal class RingtoneToggleHandler(
    private val viewModel: SettingsViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setRingtoneEnabled(enabled)
    }
}
