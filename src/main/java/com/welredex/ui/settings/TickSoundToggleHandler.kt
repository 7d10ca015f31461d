/*
 * Forwards the tick-sound switch state unchanged to the view model's setTickSoundEnabled.
 */
package com.welredex.ui.settings

import com.welredex.viewmodel.SettingsViewModel

internal class TickSoundToggleHandler(
    private val viewModel: SettingsViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setTickSoundEnabled(enabled)
    }
}
