package com.welredex.ui.theme

enum class ThemeMode {
    Light,   // Force light mode
    Dark,    // Force dark mode
    /**
     * Also the default for WelreDexTheme and LocalThemeMode.
     */
    System   // Follow system (default)
}
