/*
 * Draws a full-screen landscape digital clock from the view model's UI state. Each new uiState
 * value recomposes it. The current time is formatted as hour:minute:second, with the hour pattern
 * picked by the 12/24-hour setting and the font sized from the screen height. The time, an
 * optional AM/PM marker and an optional date are stacked in a centred column, all coloured by the
 * dark-mode flag.
 */
package com.welredex.ui.clock.styles

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.platform.LocalConfiguration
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
import com.welredex.viewmodel.ClockViewModel

/**
 * 数字时钟横屏风格 6
 */
@Composable
fun ClockStyle6Landscape(viewModel: ClockViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val currentTime = uiState.currentTime
    val configuration = LocalConfiguration.current
    
    val screenHeight = configuration.screenHeightDp
    // Takes 40% of the screen height in dp and clamps it to 120–400, reusing the number as sp. For
    // example, 360 gives 144sp, 250 gives 100 then 120sp, and 1200 gives 480 then 400sp.
    val fontSize = (screenHeight * 0.4f).coerceIn(120f, 400f).sp

    // "HH" yields 00–23 and "hh" yields 01–12, so 13:05 shows "13" in 24-hour mode and "01"
    // otherwise.
    val hour = if (uiState.timeFormat == TimeFormat.FORMAT_24) {
        currentTime.format(java.time.format.DateTimeFormatter.ofPattern("HH"))
    } else {
        currentTime.format(java.time.format.DateTimeFormatter.ofPattern("hh"))
    }
    
    val minute = currentTime.format(java.time.format.DateTimeFormatter.ofPattern("mm"))
    val second = currentTime.format(java.time.format.DateTimeFormatter.ofPattern("ss"))
    
    // Non-null only in FORMAT_12. That null both hides the marker text and selects the larger date
    // spacing below.
    val amPm = if (uiState.timeFormat == TimeFormat.FORMAT_12) {
        currentTime.format(java.time.format.DateTimeFormatter.ofPattern("a"))
    } else null

    // Seconds are always included, so the line is eight glyphs wide at the large font size.
    val timeString = "$hour:$minute:$second"
    
    val bgColor = if (uiState.isDarkMode) DarkBackground else LightBackground
    val textColor = if (uiState.isDarkMode) Color.White else Color.Black
    val secondaryColor = Color(0xFF7C7C7C)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bgColor),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = timeString,
                style = TextStyle(
                    color = textColor,
                    fontSize = fontSize,
                    fontFamily = ultraFont,
                    letterSpacing = 0.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 0.sp,
                    shadow = if (uiState.isDarkMode) {
                        // Dark mode gets a fully transparent, zero-offset shadow, which draws
                        // nothing visible.
                        Shadow(color = Color.Transparent, offset = Offset(0f, 0f), blurRadius = 0f)
                    } else {
                        // Light mode adds a white highlight one pixel below the digits with no
                        // blur.
                        Shadow(color = Color.White.copy(alpha = 0.8f), offset = Offset(0f, 1f), blurRadius = 0f)
                    }
                )
            )
            
            if (amPm != null) {
                Text(
                    text = amPm,
                    modifier = Modifier.padding(top = 8.dp),
                    style = TextStyle(
                        color = secondaryColor,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Normal,
                        letterSpacing = 0.sp,
                        textAlign = TextAlign.Center
                    )
                )
            }

            if (uiState.showDate) {
                // The date and weekday strings are fetched from the view model on every
                // recomposition, not cached here.
                DateDisplay(
                    date = viewModel.getFormattedDate(),
                    weekday = viewModel.getWeekday(),
                    textColor = secondaryColor,
                    modifier = Modifier.padding(top = if (amPm != null) 4.dp else 16.dp)
                )
            }
        }
    }
}
