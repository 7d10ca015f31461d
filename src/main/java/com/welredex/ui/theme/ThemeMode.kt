package com.welredex.ui.theme

enum class ThemeMode {
    Light,   // Force light mode
    Dark,    // Force dark mode
    /**
     * Also the default for WelreDexTheme and LocalThemeMode.
     */
    System;  // Follow system (default)

    companion object {
        /**
         * Maps a stored ordinal back to its mode; an unknown ordinal falls back to Light.
         */
        fun fromValue(value: Int): ThemeMode = entries.getOrElse(value) { Light }
    }
}
