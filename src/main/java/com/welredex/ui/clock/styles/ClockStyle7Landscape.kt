/*
 * Draws a full-screen landscape clock from the view model's UI state. It turns that state into
 * formatted time fields and theme colors, then stacks them in a centered column. Each new state
 * value recomposes the whole tree, so the formatting runs again on every update. The time line is
 * always shown. The marker shows only in 12-hour mode, and the date only when it is enabled. The
 * date's top gap depends on whether the marker is present.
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
import com.welredex.ui.theme.jetBrainsMonoFont
import com.welredex.viewmodel.ClockViewModel
import java.time.format.DateTimeFormatter

/**
 * 时钟样式7横屏版本：极简巨字
 * 时间、上下午标记与日期在屏幕中央纵向排列
 */
@Composable
fun ClockStyle7Landscape(viewModel: ClockViewModel) {
    // collectAsState subscribes to the flow, and each new state value triggers recomposition of
    // everything below.
    val uiState by viewModel.uiState.collectAsState()
    val currentTime = uiState.currentTime
    val screenHeightDp = LocalConfiguration.current.screenHeightDp
    // Size is 40% of the screen height in dp, reused as an sp value and clamped to 120..400. For
    // example, 400dp gives 160sp, 250dp gives 100 raised to 120, and 1200dp gives 480 capped at
    // 400.
    val timeFontSize = (screenHeightDp * 0.4f).coerceIn(120f, 400f).sp

    // Only FORMAT_24 uses HH (00–23). Every other format falls back to hh (01–12), so 13:05 shows
    // its hour as 01.
    val hour = if (uiState.timeFormat == TimeFormat.FORMAT_24) {
        currentTime.format(DateTimeFormatter.ofPattern("HH"))
    } else {
        currentTime.format(DateTimeFormatter.ofPattern("hh"))
    }
    val minute = currentTime.format(DateTimeFormatter.ofPattern("mm"))
    val second = currentTime.format(DateTimeFormatter.ofPattern("ss"))
    // The marker exists only for FORMAT_12, and its text comes from the formatter's default
    // locale. The null case both hides the marker Text and selects the larger date padding further
    // down.
    val amPm = if (uiState.timeFormat == TimeFormat.FORMAT_12) {
        currentTime.format(DateTimeFormatter.ofPattern("a"))
    } else {
        null
    }
    val timeString = "$hour:$minute:$second"

    val isDarkMode = uiState.isDarkMode
    val backgroundColor = if (isDarkMode) DarkBackground else LightBackground
    val textColor = if (isDarkMode) Color.White else Color.Black
    val accentColor = Color(0xFF7C7C7C)
    // Dark mode gets a transparent shadow with zero offset. Light mode gets a semi-opaque white
    // copy of the text, shifted 1 pixel down with no blur.
    val shadowColor = if (isDarkMode) Color.Transparent else Color.White.copy(alpha = 0.8f)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = timeString,
                style = TextStyle(
                    color = textColor,
                    fontSize = timeFontSize,
                    fontWeight = FontWeight.ExtraBold,
                    fontFamily = jetBrainsMonoFont,
                    letterSpacing = 0.sp,
                    lineHeight = 0.sp,
                    shadow = Shadow(
                        color = shadowColor,
                        offset = if (isDarkMode) Offset(0f, 0f) else Offset(0f, 1f),
                        blurRadius = 0f,
                    ),
                    textAlign = TextAlign.Center,
                ),
            )

            // This Text is composed only when amPm is non-null, that is, in 12-hour mode.
            amPm?.let {
                Text(
                    text = it,
                    style = TextStyle(
                        color = accentColor,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Normal,
                        letterSpacing = 0.sp,
                        textAlign = TextAlign.Center,
                    ),
                    modifier = Modifier.padding(top = 8.dp),
                )
            }

            // The date keeps a tight 4dp gap when it follows the marker. Without the marker it
            // sits 16dp below the large time text.
            if (uiState.showDate) {
                DateDisplay(
                    date = viewModel.getFormattedDate(),
                    weekday = viewModel.getWeekday(),
                    textColor = accentColor,
                    modifier = Modifier.padding(top = if (amPm != null) 4.dp else 16.dp),
                )
            }
        }
    }
}
