/*
 * Sets the shared current-screen state to PERMISSIONS, replacing whichever screen was selected.
 */
package com.welredex.ui.settings

import androidx.compose.runtime.MutableState

internal class OpenPermissionsScreen(
    private val currentScreen: MutableState<SettingsScreenType>
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = SettingsScreenType.PERMISSIONS
    }
}
