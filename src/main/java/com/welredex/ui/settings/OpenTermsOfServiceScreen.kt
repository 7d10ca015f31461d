/*
 * Sets the shared current-screen state to TERMS_OF_SERVICE, replacing whichever screen was
 * selected before.
 */
package com.welredex.ui.settings

import androidx.compose.runtime.MutableState

internal class OpenTermsOfServiceScreen(
    private val currentScreen: MutableState<SettingsScreenType>
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = SettingsScreenType.TERMS_OF_SERVICE
    }
}
