package com.welredex.ui.settings

import androidx.compose.runtime.MutableState

internal class OpenAboutScreenThird(
    private val currentScreen: MutableState<SettingsScreenType>
) : () -> Unit {
    /**
     * Same target as OpenAboutScreen: sets the screen to ABOUT.
     */
    override fun invoke() {
        currentScreen.value = SettingsScreenType.ABOUT
    }
}
