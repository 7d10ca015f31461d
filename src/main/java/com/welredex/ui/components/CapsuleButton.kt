/*
 * Draws a tappable pill-shaped start, pause or stop button whose icon is picked from
 * CapsuleButtonType. One chained Modifier applies the outer padding, dimming, stacked shadows, the
 * fixed 142×48 capsule size, a gradient fill and click handling, in that order. A dark look is
 * used when either isDarkMode or forceDarkStyle is true. Press state comes from a remembered
 * interaction source and is shown as a faint overlay instead of a ripple.
 */
package com.welredex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.welredex.ui.theme.ButtonIcon
import com.welredex.ui.theme.TabSelectedShadowEnd
import com.welredex.ui.theme.TabSelectedShadowStart

/**
 * Either dark flag gives the dark look, so forceDarkStyle can apply it when isDarkMode is false.
 */
@Composable
fun CapsuleButton(
    type: CapsuleButtonType,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isDarkMode: Boolean = false,
    forceDarkStyle: Boolean = false
) {
    // Remembered so that press tracking survives recomposition; the same source is passed to
    // clickable so that isPressed reflects real touches.
    val interactionSource = remember { MutableInteractionSource() }
    // Recomposes the button when a press starts or ends, which shows or hides the overlay below.
    val isPressed by interactionSource.collectIsPressedAsState()

    val icon = when (type) {
        CapsuleButtonType.START -> Icons.Filled.PlayArrow
        CapsuleButtonType.PAUSE -> Icons.Filled.Pause
        CapsuleButtonType.STOP -> Icons.Filled.Stop
    }

    // The dark look uses a fixed icon tint, and the light look uses the theme's ButtonIcon colour.
    val iconColor = if (isDarkMode || forceDarkStyle) Color(0xFFE6E6E6) else ButtonIcon

    // Alpha sits ahead of the shape and content in the chain, so a disabled button dims its
    // shadows, fill and icon together.
    val alphaValue = if (enabled) 1f else 0.5f

    // Modifiers apply from outside in: the 16dp padding lies outside the shadowed capsule, and
    // clickable comes after the size, so only the 142×48 capsule takes taps, not the padding.
    val finalModifier = modifier
        .padding(16.dp)
        .alpha(alphaValue)
        .then(
            if (isDarkMode || forceDarkStyle) {
                // Four shadows stack with rising elevation, 4, 8, 12 and 16dp, into one deeper
                // shadow. When disabled, every elevation is 0, so no shadow is drawn.
                Modifier
                    .shadow(
                        elevation = if (enabled) 4.dp else 0.dp,
                        shape = RoundedCornerShape(40.dp),
                        ambientColor = Color(0x80000000),
                        spotColor = Color(0x80000000)
                    )
                    .shadow(
                        elevation = if (enabled) 8.dp else 0.dp,
                        shape = RoundedCornerShape(40.dp),
                        ambientColor = Color(0x95000000),
                        spotColor = Color(0x95000000)
                    )
                    .shadow(
                        elevation = if (enabled) 12.dp else 0.dp,
                        shape = RoundedCornerShape(40.dp),
                        ambientColor = Color(0xAA000000),
                        spotColor = Color(0xAA000000)
                    )
                    .shadow(
                        elevation = if (enabled) 16.dp else 0.dp,
                        shape = RoundedCornerShape(40.dp),
                        ambientColor = Color(0xAA000000),
                        spotColor = Color(0xAA000000)
                    )
                    .width(142.dp)
                    .height(48.dp)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color(0xFF666666),
                                Color(0xFF4D4D4D)
                            )
                        ),
                        shape = RoundedCornerShape(40.dp)
                    )
            } else {
                // Same as the dark branch except for the gradient colours, so a change to shadows
                // or size must be made in both branches.
                Modifier
                    .shadow(
                        elevation = if (enabled) 4.dp else 0.dp,
                        shape = RoundedCornerShape(40.dp),
                        ambientColor = Color(0x80000000),
                        spotColor = Color(0x80000000)
                    )
                    .shadow(
                        elevation = if (enabled) 8.dp else 0.dp,
                        shape = RoundedCornerShape(40.dp),
                        ambientColor = Color(0x95000000),
                        spotColor = Color(0x95000000)
                    )
                    .shadow(
                        elevation = if (enabled) 12.dp else 0.dp,
                        shape = RoundedCornerShape(40.dp),
                        ambientColor = Color(0xAA000000),
                        spotColor = Color(0xAA000000)
                    )
                    .shadow(
                        elevation = if (enabled) 16.dp else 0.dp,
                        shape = RoundedCornerShape(40.dp),
                        ambientColor = Color(0xAA000000),
                        spotColor = Color(0xAA000000)
                    )
                    .width(142.dp)
                    .height(48.dp)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                TabSelectedShadowStart,
                                TabSelectedShadowEnd
                            )
                        ),
                        shape = RoundedCornerShape(40.dp)
                    )
            }
        )
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            onClick = onClick
        )

    // The Box takes its size from finalModifier, so its children are laid out within the 142×48
    // capsule.
    Box(
        modifier = finalModifier,
        contentAlignment = Alignment.Center
    ) {
        // With a null contentDescription, the icon gives screen readers no label.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(28.8.dp),
            tint = iconColor
        )

        // The overlay is needed because clickable has indication = null, which leaves no built-in
        // press feedback. A disabled button never shows it.
        if (isPressed && enabled) {
            // Declared after the Icon, so it draws on top of the icon and shades the whole capsule
            // with the same rounded shape.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Color(0x0D000000),
                        RoundedCornerShape(40.dp)
                    )
            )
        }
    }
}
