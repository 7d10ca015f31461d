/*
 * Renders a full-screen landscape clock driven by the view model's UI state, re-rendering whenever
 * that state emits. The current time is split into hour, minute and second strings and joined as
 * one line whose font size scales with the screen. The 12-hour format adds an AM/PM marker, and
 * the date flag adds a date row built from the view model's date and weekday strings. Dark mode
 * selects the background, text colour and shadow together.
 */
package com.welredex.ui.clock.styles

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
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
import com.welredex.ui.theme.leagueGothicFont
import com.welredex.viewmodel.ClockViewModel
import java.time.format.DateTimeFormatter
import kotlin.math.min

/**
 * 横屏时钟样式：以大号字体显示 HH:mm:ss，可选显示 AM/PM 与日期
 */
@Composable
fun ClockStyle1Landscape(viewModel: ClockViewModel) {
    // collectAsState subscribes this composable to the state, so each new emission, such as a time
    // tick, recomposes the whole clock.
    val uiState by viewModel.uiState.collectAsState()
    val currentTime = uiState.currentTime

    // 获取屏幕尺寸
    val configuration = LocalConfiguration.current
    // Both sizes are in dp and feed the font formula directly as sp, with width divided across
    // about eight glyph widths. For example, 800x400 dp gives min(800*0.85/8 = 85, 400*0.75 = 300)
    // = 85, times 3 = 255 sp, so width usually decides in landscape.
    val screenWidth = configuration.screenWidthDp
    val screenHeight = configuration.screenHeightDp

    // 计算字号：取宽度与高度约束中较小者
    val dynamicFontSize = (min(screenWidth * 0.85f / 8.0f, screenHeight * 0.75f) * 3.0f).sp
    val amPmFontSize = 20.sp

    // 提取时间组件 - 使用详细的时间格式
    val hour = if (uiState.timeFormat == TimeFormat.FORMAT_24) {
        // "HH" yields 00–23 while "hh" yields 01–12, so 13:05 shows as "13" here and "01" below.
        currentTime.format(DateTimeFormatter.ofPattern("HH"))
    } else {
        currentTime.format(DateTimeFormatter.ofPattern("hh"))
    }

    val minute = currentTime.format(DateTimeFormatter.ofPattern("mm"))
    val second = currentTime.format(DateTimeFormatter.ofPattern("ss"))

    // Stays null except in 12-hour mode, and a null value skips the AM/PM Text entirely.
    val amPm = if (uiState.timeFormat == TimeFormat.FORMAT_12) {
        // Pattern "a" formats with the default locale, so the marker text follows the device
        // language.
        currentTime.format(DateTimeFormatter.ofPattern("a"))
    } else {
        null
    }

    // 创建包含秒数的详细时间文本
    val detailedTime = "$hour:$minute:$second"

    // 颜色定义
    val isDarkMode = uiState.isDarkMode
    val backgroundColor = if (isDarkMode) DarkBackground else LightBackground

    val timeColor = if (isDarkMode) Color.White else Color.Black
    // The dark variant is transparent with zero offset, so it draws no visible shadow.
    val timeShadow = if (isDarkMode) {
        // 暗色主题：白色字体直接显示，无阴影
        Shadow(
            color = Color.Transparent,
            blurRadius = 0f,
            offset = Offset(0f, 0f)
        )
    } else {
        // 亮色主题：使用立体阴影效果
        Shadow(
            color = Color.White.copy(alpha = 0.8f),  // 白色阴影
            blurRadius = 0f,  // 尖锐阴影，无模糊
            offset = Offset(0f, 1f)  // 向下偏移
        )
    }
    // Shared by the AM/PM marker and the date row, so both change together.
    val accentColor = Color(0xFF7C7C7C)

    // 主容器
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        // 水平居中的列布局
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 详细时间显示（HH:mm:ss格式）
            Text(
                text = detailedTime,
                style = TextStyle(
                    color = timeColor,
                    fontSize = dynamicFontSize,
                    fontFamily = leagueGothicFont,
                    letterSpacing = 0.sp,
                    shadow = timeShadow,
                    textAlign = TextAlign.Center,
                    lineHeight = 0.sp
                )
            )

            // AM/PM 显示，上移 40dp 贴近时间
            amPm?.let {
                // offset only shifts drawing, so the column still reserves the text's unshifted
                // height below it.
                Text(
                    text = it,
                    style = TextStyle(
                        color = accentColor,
                        fontSize = amPmFontSize,
                        fontWeight = FontWeight.Normal,
                        letterSpacing = 0.sp,
                        textAlign = TextAlign.Center
                    ),
                    modifier = Modifier.offset(y = (-40).dp)
                )
            }

            
            // 日期显示，上移 36dp
            if (uiState.showDate) {
                // Like the AM/PM text, this offset moves the date up visually without shrinking
                // its layout slot.
                DateDisplay(
                    viewModel.getFormattedDate(),
                    viewModel.getWeekday(),
                    accentColor,
                    Modifier.offset(y = (-36).dp)
                )
            }
        }
    }
}
