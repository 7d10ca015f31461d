/*
 * Draws a two-slot segmented switch for choosing between clock and timer, with a rounded pill that
 * slides under the chosen icon. TabBar turns the selected TabType into a slot index and animates a
 * pixel offset toward that slot. Inside a 40dp box it stacks three layers: the rounded track, the
 * sliding pill, and a row of two equal-width TabItems. The caller owns the selection: a tap only
 * reports the tapped TabType through onTabSelected, and the pill moves only when a new selectedTab
 * is passed back in.
 */
package com.welredex.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateOffsetAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.welredex.R
import com.welredex.ui.theme.TabBackground
import com.welredex.ui.theme.TabSelectedShadowEnd
import com.welredex.ui.theme.TabSelectedShadowStart

@Composable
fun TabBar(
    selectedTab: TabType,
    onTabSelected: (TabType) -> Unit,
    isDarkMode: Boolean,
    modifier: Modifier = Modifier
) {
    // Every value other than CLOCK maps to slot 1, so the pill rests under the second icon.
    val selectedIndex = if (selectedTab == TabType.CLOCK) 0 else 1

    // The outer box is exactly two slot widths wide, so each weight(1f) TabItem in the Row lines
    // up with one of the two pill positions.
    val tabWidth = 100.dp
    val totalWidth = tabWidth * 2
    // On a density-2.0 screen, TIMER gives a target of 100dp, which is 200px. The tween then eases
    // the pill there over 300ms from wherever it currently is, and y stays 0.
    val targetOffset = if (selectedIndex == 0) 0.dp else tabWidth
    val animatedOffset by animateOffsetAsState(
        targetValue = Offset(with(LocalDensity.current) { targetOffset.toPx() }, 0f),
        animationSpec = tween(300, easing = FastOutSlowInEasing),
        label = "tab_slide_animation"
    )

    // In dark mode a vertical gradient is drawn over the gray fill, from faint black at the top to
    // faint white at the bottom. drawContent runs first so the gradient lands on top of the fill.
    val backgroundModifier = if (isDarkMode) {
        Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(20.dp))
            .background(Color(0xFF343434))
            .drawWithContent {
                drawContent()
                // The radius matches the 20dp clip, so the overlay's corners follow the track's
                // rounded edge.
                val cornerRadiusPx = 20.dp.toPx()
                drawRoundRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color(0x1A000000),
                            Color.Transparent,
                            Color.Transparent,
                            Color(0x1AFFFFFF)
                        )
                    ),
                    topLeft = Offset.Zero,
                    cornerRadius = CornerRadius(cornerRadiusPx, cornerRadiusPx)
                )
            }
    } else {
        Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(20.dp))
            .background(TabBackground)
    }

    // Dark mode uses one soft shadow. Light mode chains four shadows with rising elevation and
    // darker colours, so they pile up into a deeper shade under the pill.
    val selectedTabShadowModifier = if (isDarkMode) {
        Modifier.shadow(
            elevation = 3.dp,
            shape = RoundedCornerShape(20.dp),
            spotColor = Color(0x1F1B2129),
            ambientColor = Color(0x1F1B2129)
        )
    } else {
        Modifier
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(20.dp),
                spotColor = Color(0xC0000000),
                ambientColor = Color(0xC0000000)
            )
            .shadow(
                elevation = 8.dp,
                shape = RoundedCornerShape(20.dp),
                spotColor = Color(0xE0000000),
                ambientColor = Color(0xE0000000)
            )
            .shadow(
                elevation = 12.dp,
                shape = RoundedCornerShape(20.dp),
                spotColor = Color(0xFF000000),
                ambientColor = Color(0xFF000000)
            )
            .shadow(
                elevation = 16.dp,
                shape = RoundedCornerShape(20.dp),
                spotColor = Color(0xFF000000),
                ambientColor = Color(0xFF000000)
            )
    }

    // The 56dp outer box centres the 40dp track vertically.
    Box(
        modifier = modifier
            .width(totalWidth)
            .height(56.dp),
        contentAlignment = Alignment.Center
    ) {
        // Children draw in declaration order: track, then pill, then icons. Moving the Row above
        // the pill would hide the icons under it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Box(
                modifier = backgroundModifier
            )

            // The pill is placed from the animated pixel offset, truncated to whole pixels. The
            // shadow comes before the background in the chain, so it is drawn beneath the pill's
            // gradient.
            Box(
                modifier = Modifier
                    .offset {
                        androidx.compose.ui.unit.IntOffset(
                            animatedOffset.x.toInt(),
                            animatedOffset.y.toInt()
                        )
                    }
                    .width(tabWidth)
                    .height(40.dp)
                    .then(selectedTabShadowModifier)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = if (isDarkMode) listOf(
                                Color(0xFF666666),
                                Color(0xFF4D4D4D)
                            ) else listOf(
                                TabSelectedShadowStart,
                                TabSelectedShadowEnd
                            )
                        ),
                        shape = RoundedCornerShape(20.dp)
                    )
            )

            Row(
                modifier = Modifier
                    .fillMaxSize(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // The drawable depends on both the theme and the selection. onClick only reports
                // CLOCK and does not change any state here.
                TabItem(
                    iconRes = if (isDarkMode) R.drawable.ic_clock_darkmode else R.drawable.ic_clock,
                    selectedIconRes = if (isDarkMode) R.drawable.ic_clock_seleted_darkmode else R.drawable.ic_clock_selected,
                    selected = selectedTab == TabType.CLOCK,
                    onClick = { onTabSelected(TabType.CLOCK) },
                    modifier = Modifier
                        .weight(1f)
                )

                TabItem(
                    iconRes = if (isDarkMode) R.drawable.ic_timer_darkmode else R.drawable.ic_timer,
                    selectedIconRes = if (isDarkMode) R.drawable.ic_timer_seleted_darkmode else R.drawable.ic_timer_selected,
                    selected = selectedTab == TabType.TIMER,
                    onClick = { onTabSelected(TabType.TIMER) },
                    modifier = Modifier
                        .weight(1f)
                )
            }
        }
    }
}

@Composable
private fun TabItem(
    iconRes: Int,
    selectedIconRes: Int,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The remembered source survives recomposition and is the same one passed to clickable. That
    // lets isPressed follow the presses on this item.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // indication = null turns off the default click feedback; the overlay under isPressed takes
    // its place.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // Only the drawable changes with selection; both branches draw at the same 24dp size.
        if (selected) {
            Image(
                painter = painterResource(id = selectedIconRes),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
        } else {
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
        }

        // The overlay comes after the icon, so it tints the whole item, icon included, only while
        // a press is active.
        if (isPressed) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        color = Color(0x0D000000),
                        shape = RoundedCornerShape(20.dp)
                    )
            )
        }
    }
}
