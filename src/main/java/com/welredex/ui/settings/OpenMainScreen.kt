/*
 * Sets the shared current-screen state back to MAIN, replacing whichever screen was selected.
 */
package com.welredex.ui.settings

import androidx.compose.runtime.MutableState

internal class OpenMainScreen(
    private val currentScreen: MutableState<SettingsScreenType>
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = SettingsScreenType.MAIN
    }
}
