/*
 * Sets the shared current-screen state to ABOUT, replacing whichever screen was selected.
 */
package com.welredex.ui.settings

import androidx.compose.runtime.MutableState

internal class OpenAboutScreen(
    private val currentScreen: MutableState<SettingsScreenType>
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = SettingsScreenType.ABOUT
    }
}
