/*
 * Draws a full-screen landscape clock from the view model's UI state, showing hours, minutes and
 * seconds in one large line. The text size scales with screen height. The 12/24-hour setting
 * chooses the hour pattern and whether an AM/PM line appears. Dark mode picks the background, text
 * color and shadow. A date line, formatted by the view model, appears below only when the state
 * enables it.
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
import com.welredex.ui.theme.bonbonFont
import com.welredex.viewmodel.ClockViewModel
import java.time.format.DateTimeFormatter

@Composable
fun ClockStyle5Landscape(viewModel: ClockViewModel) {
    // collectAsState subscribes to the state flow, so each new state, such as an updated
    // currentTime, recomposes this function and refreshes every derived value below.
    val uiState by viewModel.uiState.collectAsState()
    val currentTime = uiState.currentTime
    val configuration = LocalConfiguration.current
    val screenHeightDp = configuration.screenHeightDp
    // The time font is 40% of the screen height in dp, clamped to 120..400: 360 gives 144sp, 200
    // gives 80 and is raised to 120, and 1200 gives 480 and is cut to 400.
    val timeFontSize = (screenHeightDp * 0.4f).coerceIn(120f, 400f)
    // Only FORMAT_24 uses HH (00-23); every other format falls to hh, which gives 01-12.
    val hour = if (uiState.timeFormat == TimeFormat.FORMAT_24) {
        currentTime.format(DateTimeFormatter.ofPattern("HH"))
    } else {
        currentTime.format(DateTimeFormatter.ofPattern("hh"))
    }
    val minute = currentTime.format(DateTimeFormatter.ofPattern("mm"))
    val second = currentTime.format(DateTimeFormatter.ofPattern("ss"))
    
    // The marker line exists only for FORMAT_12; the null result in other cases also hides the
    // AM/PM Text and shrinks the date padding.
    val amPmText = if (uiState.timeFormat == TimeFormat.FORMAT_12) {
        currentTime.format(DateTimeFormatter.ofPattern("a"))
    } else {
        null
    }
    
    // Each part is two-digit zero-padded, so 9:05:07 renders as 09:05:07.
    val timeText = "$hour:$minute:$second"
    
    val isDarkMode = uiState.isDarkMode
    val backgroundColor = if (isDarkMode) DarkBackground else LightBackground
    val mainTextColor = if (isDarkMode) Color.White else Color.Black
    // This fixed gray is used for both the AM/PM and the date text in either mode.
    val dateTextColor = Color(0xFF7C7C7C)
    
    // Dark mode uses a fully transparent, zero-offset shadow, which draws nothing. Light mode adds
    // a white shadow one pixel below the text.
    val shadowStyle = if (isDarkMode) {
        Shadow(
            color = Color.Transparent,
            offset = Offset(0f, 0f),
            blurRadius = 0f
        )
    } else {
        Shadow(
            color = Color.White.copy(alpha = 0.8f),
            offset = Offset(0f, 1f),
            blurRadius = 0f
        )
    }
    
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = timeText,
                style = TextStyle(
                    color = mainTextColor,
                    fontSize = timeFontSize.sp,
                    fontFamily = bonbonFont,
                    letterSpacing = 0.sp,
                    shadow = shadowStyle,
                    textAlign = TextAlign.Center,
                    lineHeight = 0.sp
                )
            )
            
            if (amPmText != null) {
                Text(
                    text = amPmText,
                    style = TextStyle(
                        color = dateTextColor,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Normal,
                        letterSpacing = 0.sp,
                        textAlign = TextAlign.Center
                    ),
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
            
            if (uiState.showDate) {
                // The top gap is 4dp when the AM/PM line already sits between the time and the
                // date, and 16dp when the date follows the time directly.
                DateDisplay(
                    date = viewModel.getFormattedDate(),
                    weekday = viewModel.getWeekday(),
                    textColor = dateTextColor,
                    modifier = Modifier.padding(top = if (amPmText != null) 4.dp else 16.dp)
                )
            }
        }
    }
}
