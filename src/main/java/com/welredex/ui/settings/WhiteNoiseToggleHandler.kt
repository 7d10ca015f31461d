/*
 * Forwards the switch state unchanged to the view model's setStopWhiteNoiseOnTimerEnd setting.
 */
package com.welredex.ui.settings

import com.welredex.viewmodel.SettingsViewModel

internal class WhiteNoiseToggleHandler(
    private val viewModel: SettingsViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setStopWhiteNoiseOnTimerEnd(enabled)
    }
}
