/*
 * Builds two fixed Material 3 color schemes from the shared palette and wraps content in a
 * MaterialTheme picked by a ThemeMode. WelreDexTheme turns the mode into a dark flag, selects the
 * matching scheme and publishes the requested mode through LocalThemeMode. Descendants can
 * therefore see System as requested, not just the resolved light or dark result.
 */
package com.welredex.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Current theme mode, provided by WelreDexTheme.
 */
val LocalThemeMode = compositionLocalOf { ThemeMode.System }

/**
 * Primary slots take the red palette, secondary slots the button colors and tertiary the tab
 * colors; error reuses PrimaryRed.
 */
private val LightColorScheme = lightColorScheme(
    primary = PrimaryRed,
    onPrimary = Color.White,
    primaryContainer = PrimaryRedDark,
    onPrimaryContainer = Color.White,
    
    secondary = ButtonBackground,
    onSecondary = ButtonIcon,
    secondaryContainer = ButtonBackgroundPressed,
    onSecondaryContainer = ButtonIcon,
    
    tertiary = TabBackground,
    onTertiary = LightOnSurface,
    
    background = LightBackground,
    onBackground = LightOnSurface,
    
    surface = LightSurface,
    onSurface = LightOnSurface,
    onSurfaceVariant = LightOnSurfaceVariant,
    
    error = PrimaryRed,
    onError = Color.White,
    
    outline = TabBorder,
    outlineVariant = ButtonBackgroundDisabled
)

/**
 * Shares the light scheme's primary, secondary, tertiary and error slots. Only background,
 * surface, their on-colors and the outlines differ, and some of these are literals here.
 */
private val DarkColorScheme = darkColorScheme(
    primary = PrimaryRed,
    onPrimary = Color.White,
    primaryContainer = PrimaryRedDark,
    onPrimaryContainer = Color.White,
    
    secondary = ButtonBackground,
    onSecondary = ButtonIcon,
    secondaryContainer = ButtonBackgroundPressed,
    onSecondaryContainer = ButtonIcon,
    
    tertiary = TabBackground,
    onTertiary = LightOnSurface,
    
    background = Color(0xFF121212),
    onBackground = DarkOnSurface,
    
    surface = Color(0xFF1E1E1E),
    onSurface = DarkOnSurface,
    onSurfaceVariant = DarkOnSurfaceVariant,
    
    error = PrimaryRed,
    onError = Color.White,
    
    outline = Color(0xFF404040),
    outlineVariant = DarkSurface
)

@Composable
fun WelreDexTheme(
    mode: ThemeMode = ThemeMode.System,
    content: @Composable () -> Unit
) {
    val darkTheme = when (mode) {
        ThemeMode.Light -> false
        ThemeMode.Dark -> true
        // isSystemInDarkTheme is read during composition, so the device setting is checked again
        // each time this recomposes.
        ThemeMode.System -> isSystemInDarkTheme()
    }
    
    val colorScheme = if (darkTheme) {
        DarkColorScheme
    } else {
        LightColorScheme
    }

    // Without this provider, LocalThemeMode would report its System default to content even when
    // Light or Dark was forced.
    CompositionLocalProvider(LocalThemeMode provides mode) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = welreDexTypography,
            content = content
        )
    }
}
