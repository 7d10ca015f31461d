package com.welredex.ui.components

/**
 * The main screen's tabs. PreferencesManager stores the default tab by name.
 */
enum class TabType {
    CLOCK,
    TIMER
}
