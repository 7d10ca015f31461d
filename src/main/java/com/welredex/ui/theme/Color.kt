/*
 * Defines the app's fixed palette as top-level Compose Color constants, each written as a 32-bit
 * ARGB hex literal whose alpha byte is FF, so every color is opaque. Theme.kt passes many of them
 * into its light and dark Material color schemes, and the rest are plain globals that composables
 * read directly.
 */
package com.welredex.ui.theme

import androidx.compose.ui.graphics.Color

// Light theme colors
val LightBackground = Color(0xFFEAEAE8)
val LightSurface = Color(0xFFFFFFFF)
val LightOnSurface = Color(0xFF4D4D4D)
val LightOnSurfaceVariant = Color(0xFF7C7C7C)

// Dark theme colors
val DarkBackground = Color(0xFF191919)
val DarkSurface = Color(0xFF2A2A2A)
val DarkOnSurface = Color(0xFFE0E0E0)
val DarkOnSurfaceVariant = Color(0xFFB0B0B0)

// Primary (same in both themes)
val PrimaryRed = Color(0xFFFF5252)
/**
 * Used as primaryContainer in both schemes, paired with white content.
 */
val PrimaryRedDark = Color(0xFFE53935)

// Button colors
val ButtonBackground = Color(0xFFE0E0E0)
val ButtonBackgroundPressed = Color(0xFFD0D0D0)
val ButtonBackgroundDisabled = Color(0xFFEFEFEF)
val ButtonIcon = Color(0xFF616161)
val ButtonIconDisabled = Color(0xFFC0C0C0)

// Tab colors
val TabBackground = Color(0xFFDADADA)
val TabBorder = Color(0xFFABABA7)
val TabSelectedBackground = Color(0xFFFFFFFF)
val TabSelectedShadowStart = Color(0xFFFFFFFF)
val TabSelectedShadowEnd = Color(0xFFF2F2F2)

// Switch colors
val SwitchTrackOn = Color(0xFFFF5252)
/**
 * SwitchTrackOn holds the same value as PrimaryRed, but as its own constant, so changing one does
 * not change the other.
 */
val SwitchTrackOff = Color(0xFFE0E0E0)
val SwitchThumb = Color(0xFFFFFFFF)

// Timer colors
val TimerDialFill = Color(0xFFFF5252)
val TimerDialBackground = Color(0xFFF5F5F5)
val TimerHand = Color(0xFFFF5252)

// Analog clock colors
val AnalogClockFace = Color(0xFF333333)
val AnalogClockHourHand = Color(0xFF666666)
val AnalogClockMinuteHand = Color(0xFF666666)
val AnalogClockSecondHand = Color(0xFFFAA361)
