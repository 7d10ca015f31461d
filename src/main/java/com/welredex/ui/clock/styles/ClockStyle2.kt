package com.welredex.ui.clock.styles

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welredex.data.model.TimeFormat
import com.welredex.ui.components.DateDisplay
import com.welredex.ui.theme.DarkBackground
import com.welredex.ui.theme.LightBackground
import com.welredex.ui.theme.michromaFont
import com.welredex.ui.util.rememberScreenScale
import com.welredex.viewmodel.ClockViewModel
import java.time.format.DateTimeFormatter

/**
 * Clock Style 2 - Minimalist
 * 
 * Color Configuration:
 * - Day mode: 
 *   - Background: Light gray (#EAEAE8)
 *   - Primary: Black (#000000)
 *   - Secondary: Gray (#7C7C7C)
 *   - Whitish shadow
 * - Night mode:
 *   - Background: Dark (#191919)
 *   - Primary: Pure white (#FFFFFF)
 *   - Secondary: Gray (#7C7C7C)
 *   - No shadow
 * 
 * Sizes (scaled by screen scale):
 * - Hour/Minute: 150sp, Michroma
 * - Seconds: 40sp, Michroma, with ′ suffix
 * - AM/PM: 20sp, medium weight
 * 
 * Layout: Vertically stacked (AM/PM, hour top, minute bottom, seconds below with ′, optional date)
 * Minute position: Moved up by 40dp
 */
@Composable
fun ClockStyle2(viewModel: ClockViewModel) {
    // The composable recomposes on every uiState emission, so all the strings below are rebuilt
    // each tick from currentTime.
    val uiState by viewModel.uiState.collectAsState()
    val currentTime = uiState.currentTime
    val screenScale = rememberScreenScale()

    // Format time components
    val hourText = if (uiState.timeFormat == TimeFormat.FORMAT_24) {
        currentTime.format(DateTimeFormatter.ofPattern("HH"))
    } else {
        // In 12-hour mode "hh" gives a zero-padded 01 to 12. Every format other than FORMAT_24
        // takes this branch, while "HH" gives 00 to 23.
        currentTime.format(DateTimeFormatter.ofPattern("hh"))
    }
    val minuteText = currentTime.format(DateTimeFormatter.ofPattern("mm"))
    // "ss" is always two digits, so the seconds line keeps a steady width as it changes.
    val secondText = currentTime.format(DateTimeFormatter.ofPattern("ss"))
    val amPmText = if (uiState.timeFormat == TimeFormat.FORMAT_12) {
        // Pattern "a" yields the locale's AM/PM marker. It stays null unless the format is
        // FORMAT_12, and null leaves the marker out of the layout entirely.
        currentTime.format(DateTimeFormatter.ofPattern("a"))
    } else null

    // Color configuration based on day/night mode
    val backgroundColor: Color
    val primaryColor: Color      // Time numbers
    val secondaryColor: Color    // Seconds, AM/PM, date
    val shadowColor: Color

    if (uiState.isDarkMode) {
        // Night mode: Dark background with pure white text
        backgroundColor = DarkBackground             // Dark
        primaryColor = Color(0xFFFFFFFF)             // Pure white
        // The secondary gray is the same in both modes. Only the background, primary and shadow
        // colors differ.
        secondaryColor = Color(0xFF7C7C7C)           // Gray
        shadowColor = Color.Transparent              // No shadow
    } else {
        // Day mode: Light background with black text
        backgroundColor = LightBackground            // Light gray
        primaryColor = Color(0xFF000000)             // Black
        secondaryColor = Color(0xFF7C7C7C)           // Gray
        shadowColor = Color.White.copy(alpha = 0.8f) // Whitish shadow
    }

    // Text shadow
    val textShadow = if (uiState.isDarkMode) {
        // The shadow is transparent with zero offset and no blur, so in night mode it draws
        // nothing visible.
        Shadow(
            color = shadowColor,
            offset = Offset.Zero,
            blurRadius = 0f
        )
    } else {
        // The offset is in pixels and is not multiplied by screenScale. With no blur, this gives a
        // hard 1px whitish edge under the digits.
        Shadow(
            color = shadowColor,
            offset = Offset(0f, 1f),
            blurRadius = 0f
        )
    }

    // Scaled dimensions
    val timeFontSize = (150 * screenScale).sp
    // All sizes scale linearly with screenScale. At 0.8 the time is 120sp, the seconds 32sp and
    // AM/PM 16sp.
    val secondsFontSize = (40 * screenScale).sp
    val amPmFontSize = (20 * screenScale).sp
    val horizontalPadding = (32 * screenScale).dp
    // The offset only shifts where the minute is drawn, not the space it takes, so the seconds and
    // date below keep their place. With screenScale 1.5 this is -60dp.
    val minuteOffsetY = (-40f * screenScale).dp

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        // With fillMaxSize and Arrangement.Center, the whole stack stays centred vertically
        // whether the AM/PM marker and date are shown or not.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = horizontalPadding),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Time and AM/PM unit - vertically arranged close together
            Column(
                verticalArrangement = Arrangement.spacedBy(0.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // AM/PM - Top, vertically arranged
                if (amPmText != null) {
                    Text(
                        text = amPmText,
                        modifier = Modifier
                            .offset(x = 0.dp, y = 0.dp),
                        style = TextStyle(
                            color = secondaryColor,
                            fontSize = amPmFontSize,
                            fontWeight = FontWeight.Medium,
                            letterSpacing = 0.sp,
                            textAlign = TextAlign.Center
                        )
                    )
                }

                // Hour - Large
                Text(
                    text = hourText,
                    modifier = Modifier
                        .offset(x = 0.dp, y = 0.dp),
                    style = TextStyle(
                        color = primaryColor,
                        fontSize = timeFontSize,
                        fontFamily = michromaFont,
                        letterSpacing = 0.sp,
                        shadow = textShadow,
                        textAlign = TextAlign.Center,
                        lineHeight = 0.sp
                    )
                )

                // Minute - Large (moved up by the scaled minute offset)
                Text(
                    text = minuteText,
                    modifier = Modifier
                        .offset(x = 0.dp, y = minuteOffsetY),
                    style = TextStyle(
                        color = primaryColor,
                        fontSize = timeFontSize,
                        fontFamily = michromaFont,
                        letterSpacing = 0.sp,
                        shadow = textShadow,
                        textAlign = TextAlign.Center,
                        lineHeight = 0.sp
                    )
                )
            }

            // Seconds with ′ suffix
            Text(
                text = "$secondText′",
                modifier = Modifier
                    .offset(x = 0.dp, y = 0.dp),
                style = TextStyle(
                    color = secondaryColor,
                    fontSize = secondsFontSize,
                    fontFamily = michromaFont,
                    letterSpacing = 0.5.sp,
                    textAlign = TextAlign.Center
                )
            )

            // Date display
            if (uiState.showDate) {
                // The date and weekday come from viewModel getters, not from uiState. The top
                // gap scales too, so it is 8dp at scale 1.
                DateDisplay(
                    date = viewModel.getFormattedDate(),
                    weekday = viewModel.getWeekday(),
                    textColor = secondaryColor,
                    modifier = Modifier.padding(top = (8 * screenScale).dp)
                )
            }
        }
    }
}
