/*
 * Forwards the show-date switch state unchanged to the view model's setShowDate.
 */
package com.welredex.ui.settings

import com.welredex.viewmodel.SettingsViewModel

internal class ShowDateToggleHandler(
    private val viewModel: SettingsViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.setShowDate(enabled)
    }
}
