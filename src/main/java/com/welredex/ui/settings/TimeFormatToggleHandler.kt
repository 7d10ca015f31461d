/*
 * Turns the switch into a clock format, checked giving FORMAT_24 and unchecked FORMAT_12, and
 * saves it.
 */
package com.welredex.ui.settings

import com.welredex.data.model.TimeFormat
import com.welredex.viewmodel.SettingsViewModel

internal class TimeFormatToggleHandler(
    private val viewModel: SettingsViewModel
) : (Boolean) -> Unit {
    override fun invoke(use24Hour: Boolean) {
        viewModel.setTimeFormat(if (use24Hour) TimeFormat.FORMAT_24 else TimeFormat.FORMAT_12)
    }
}
