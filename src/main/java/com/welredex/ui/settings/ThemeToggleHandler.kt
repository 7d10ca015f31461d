/*
 * Maps the switch to a theme, checked giving ThemeMode.Light and unchecked ThemeMode.Dark, then
 * stores it.
 */
package com.welredex.ui.settings

import com.welredex.ui.theme.ThemeMode
import com.welredex.viewmodel.SettingsViewModel

internal class ThemeToggleHandler(
    private val viewModel: SettingsViewModel
) : (Boolean) -> Unit {
    override fun invoke(isLight: Boolean) {
        viewModel.setThemeMode(if (isLight) ThemeMode.Light else ThemeMode.Dark)
    }
}
