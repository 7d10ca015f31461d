/*
 * Sets the shared current-screen state to PRIVACY_POLICY, replacing whichever screen was selected
 * before.
 */
package com.welredex.ui.settings

import androidx.compose.runtime.MutableState

internal class OpenPrivacyPolicyScreen(
    private val currentScreen: MutableState<SettingsScreenType>
) : () -> Unit {
    override fun invoke() {
        currentScreen.value = SettingsScreenType.PRIVACY_POLICY
    }
}
