package com.welredex.ui.settings

/**
 * Enum representing different screen types in settings navigation.
 */
enum class SettingsScreenType {
    /**
     * A when expression over this enum must cover all five values.
     */
    MAIN,
    ABOUT,
    PRIVACY_POLICY,
    TERMS_OF_SERVICE,
    PERMISSIONS
}
