/*
 * Renders a full-screen clock face from the view model's UI state and redraws it whenever that
 * state flow emits. Each emission is formatted into hour, minute and second strings, plus an AM/PM
 * marker in 12-hour mode, and the colors switch between a dark and a light palette. Every size is
 * multiplied by a single screen scale factor, so the whole layout grows or shrinks together. The
 * date block appears only when the state's showDate flag is set, and its text is fetched from the
 * view model on each recomposition.
 */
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
import com.welredex.ui.theme.ultraFont
import com.welredex.ui.util.rememberScreenScale
import com.welredex.viewmodel.ClockViewModel
import java.time.format.DateTimeFormatter

/**
 * Style 6: Hours row and Minutes row are split, each with 2 digits.
 * Seconds below, Date at bottom.
 */
@Composable
fun ClockStyle6(viewModel: ClockViewModel) {
    // collectAsState subscribes to the flow and recomposes on each new value, so every change to
    // currentTime re-runs all the formatting below.
    val uiState by viewModel.uiState.collectAsState()
    val currentTime = uiState.currentTime
    val scale = rememberScreenScale()

    // "HH" gives 00–23 and "hh" gives 01–12, so 13:05 shows "13" in 24-hour mode and "01"
    // otherwise. The else branch covers every format other than FORMAT_24, and both patterns
    // always produce two digits for the hours row.
    val hours = if (uiState.timeFormat == TimeFormat.FORMAT_24) {
        currentTime.format(DateTimeFormatter.ofPattern("HH"))
    } else {
        currentTime.format(DateTimeFormatter.ofPattern("hh"))
    }
    // Both values are zero-padded, so 9:07:03 yields "07" and "03".
    val minutes = currentTime.format(DateTimeFormatter.ofPattern("mm"))
    val seconds = currentTime.format(DateTimeFormatter.ofPattern("ss"))

    // Pattern "a" takes its day-period text from the default locale. A null value suppresses the
    // indicator Text further down.
    val amPm = if (uiState.timeFormat == TimeFormat.FORMAT_12)
        currentTime.format(DateTimeFormatter.ofPattern("a")) else null

    val isDark = uiState.isDarkMode

    val backgroundColor = if (isDark) DarkBackground else LightBackground
    val heroColor       = if (isDark) Color.White       else Color.Black
    // This gray is used for AM/PM, seconds and the date in both themes.
    val secondaryColor  = Color(0xFF7C7C7C)
    // In dark mode the shadow is transparent with zero offset, so it has no visible effect. In
    // light mode a white shadow at 80% alpha sits 1 unit below with no blur, giving a hard
    // highlight under the black digits.
    val shadow          = if (isDark) Shadow(Color.Transparent, offset = Offset(0f, 0f), blurRadius = 0f) else Shadow(Color.White.copy(alpha = 0.8f), offset = Offset(0f, 1f), blurRadius = 0f)

    // At scale 1.0 the digits are 200sp, the seconds 40sp and AM/PM 20sp. At scale 0.5 all three
    // are halved.
    val digitSize = (200 * scale).sp
    val secondSize = (40 * scale).sp

    val ampmSize = (20 * scale).sp
    // Zero spacing here, together with lineHeight 0 on the digit texts, packs the two large rows
    // tightly.
    val rowGap = 0.dp

    // Only half of this value is applied, as a downward offset on the centered column, so at scale
    // 1 the content sits 50dp below center. The offset moves content after layout, so the
    // centering from Arrangement.Center is computed as if there were no shift.
    val topOffset = (100 * scale).dp

    // Minutes row is pulled up to tighten the gap below the hours row
    val digitYOffset = (-12 * scale).dp

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = (32 * scale).dp, vertical = 0.dp)
                .offset(y = topOffset / 2),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Hours and minutes stacked as two rows
            Column(
                verticalArrangement = Arrangement.spacedBy(rowGap),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // AM/PM indicator - positioned above digits
                if (amPm != null) {
                    // This Text sits inside the digit column, so in 12-hour mode it takes a slot
                    // above the hours row and pushes both digit rows down.
                    Text(
                        text = amPm,
                        style = TextStyle(
                            color = secondaryColor,
                            fontSize = ampmSize,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            letterSpacing = 0.sp
                        ),
                        modifier = Modifier
                            .offset(y = 0.dp)
                    )
                }
                
                // Hours row
                Text(
                    text = hours,
                    style = TextStyle(
                        color = heroColor,
                        fontSize = digitSize,
                        fontFamily = ultraFont,
                        textAlign = TextAlign.Center,
                        shadow = shadow,
                        letterSpacing = 0.sp,
                        lineHeight = 0.sp
                    ),
                    modifier = Modifier
                        .offset(y = 0.dp)
                )
                // Minutes row
                Text(
                    text = minutes,
                    style = TextStyle(
                        color = heroColor,
                        fontSize = digitSize,
                        fontFamily = ultraFont,
                        textAlign = TextAlign.Center,
                        shadow = shadow,
                        letterSpacing = 0.sp,
                        lineHeight = 0.sp
                    ),
                    modifier = Modifier
                        .offset(y = digitYOffset)
                )
            }

            // Seconds row with a prime mark
            Text(
                text = "$seconds′",
                style = TextStyle(
                    color = secondaryColor,
                    fontSize = secondSize,
                    fontFamily = ultraFont,
                    textAlign = TextAlign.Center,
                    letterSpacing = 0.5.sp
                ),
                modifier = Modifier.offset(y = 0.dp)
            )

            // Date at bottom of column flow
            if (uiState.showDate) {
                // The date and weekday come from view model methods rather than from uiState. The
                // top padding separates the date from the seconds line.
                DateDisplay(
                    date          = viewModel.getFormattedDate(),
                    weekday       = viewModel.getWeekday(),
                    textColor     = secondaryColor,
                    modifier      = Modifier.padding(top = (8 * scale).dp)
                )
            }
        }
    }
}
