/*
 * Renders a full-screen landscape clock from the view model's UI state. It formats the current
 * time as hour:minute:second in 12- or 24-hour form, then stacks the time, an optional AM/PM
 * marker and an optional date line in a centered column. The font size comes from the screen's dp
 * dimensions, and the background, text colour and shadow switch on the state's dark-mode flag. The
 * date and weekday strings come from view model methods, not from the collected state.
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
import com.welredex.ui.theme.michromaFont
import com.welredex.viewmodel.ClockViewModel
import java.time.format.DateTimeFormatter
import kotlin.math.min

@Composable
fun ClockStyle2Landscape(viewModel: ClockViewModel) {
    // Collecting the state triggers a recomposition on each emission, so the seconds only advance
    // as often as the view model publishes a new currentTime.
    val uiState by viewModel.uiState.collectAsState()
    val currentTime = uiState.currentTime
    val configuration = LocalConfiguration.current
    val isNightMode = uiState.isDarkMode

    // 根据屏幕尺寸自适应字体大小
    val screenWidth = configuration.screenWidthDp
    val screenHeight = configuration.screenHeightDp

    // 横屏下，基于屏幕宽度计算，并受屏幕高度限制，最小120sp
    val baseFontSize = min(screenWidth * 0.85f / 8f, screenHeight * 0.7f)
    val fontSize = baseFontSize.coerceAtLeast(120f).sp

    // 格式化时间为HH:mm:ss（根据设置的格式）和上下午时段
    val hourFormat = if (uiState.timeFormat == TimeFormat.FORMAT_24)
        DateTimeFormatter.ofPattern("HH")
    else
        DateTimeFormatter.ofPattern("hh")

    // In 12-hour mode "hh" gives zero-padded 01–12, so 13:05 shows as "01".
    val hour = currentTime.format(hourFormat)
    val minute = currentTime.format(DateTimeFormatter.ofPattern("mm"))
    val second = currentTime.format(DateTimeFormatter.ofPattern("ss"))

    // 上下午时段（仅12小时制时显示）
    val amPm = if (uiState.timeFormat == TimeFormat.FORMAT_12)
        // Pattern "a" yields the default locale's day-period text, so the marker's wording follows
        // the device locale.
        currentTime.format(DateTimeFormatter.ofPattern("a"))
    else
        null

    val time = "$hour:$minute:$second"

    val backgroundColor = if (isNightMode) DarkBackground else LightBackground
    val textColor = if (isNightMode) Color.White else Color.Black
    // The date and marker grey stays the same in both modes.
    val dateTextColor = Color(0xFF7C7C7C)

    // In night mode the shadow is fully transparent with no offset, so no shadow is visible. In
    // day mode a white highlight sits 1 px below the glyphs.
    val textShadowEffect = if (isNightMode) {
        Shadow(
            color = Color.Transparent,
            offset = Offset.Zero,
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
                text = time,
                style = TextStyle(
                    color = textColor,
                    fontSize = fontSize,
                    fontFamily = michromaFont,
                    letterSpacing = 0.sp,
                    shadow = textShadowEffect,
                    textAlign = TextAlign.Center,
                    lineHeight = 0.sp
                )
            )

            amPm?.let {
                Text(
                    text = it,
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
                // These getters are called on every recomposition, in step with the time updates.
                DateDisplay(
                    date = viewModel.getFormattedDate(),
                    weekday = viewModel.getWeekday(),
                    textColor = dateTextColor,
                    modifier = Modifier.padding(top = if (amPm != null) 4.dp else 16.dp)
                )
            }
        }
    }
}
