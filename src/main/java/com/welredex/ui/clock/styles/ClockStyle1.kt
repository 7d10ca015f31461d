/*
 * Draws a full-screen clock face from the view model's state. The hour, minute and second strings,
 * and an AM/PM marker in 12-hour mode, are rebuilt on each recomposition. Colours and text shadow
 * come from the dark-mode flag, and every size is multiplied by the factor from
 * rememberScreenScale. Hour and minute sit in an inner column that is moved down as a whole, while
 * each line is moved up by its own amount. Seconds and the optional date follow in the outer
 * column, and both are moved up by the same amount.
 */
package com.welredex.ui.clock.styles

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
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
import com.welredex.ui.theme.leagueGothicFont
import com.welredex.ui.util.rememberScreenScale
import com.welredex.viewmodel.ClockViewModel
import java.time.format.DateTimeFormatter

/**
 * 风格 1：平时版（黑白）
 * 深色模式：深灰背景(#191919)，纯白文字
 * 浅色模式：浅灰背景(#EAEAE8)，黑色文字
 * 次要文字（秒、AM/PM、日期）：灰色(#7C7C7C)
 *
 * 布局：无边框，无分割线
 */
@Composable
fun ClockStyle1(viewModel: ClockViewModel) {
    // collectAsState subscribes to uiState, so each new state recomposes this function and
    // reformats every string below.
    val uiState by viewModel.uiState.collectAsState()
    val currentTime = uiState.currentTime

    // 缩放系数
    val scale = rememberScreenScale()

    // 时间格式
    val hour = if (uiState.timeFormat == TimeFormat.FORMAT_24) {
        // "HH" runs from 00 to 23 and "hh" from 01 to 12, so 13:05 shows "13" in 24-hour mode and
        // "01" otherwise.
        currentTime.format(DateTimeFormatter.ofPattern("HH"))
    } else {
        currentTime.format(DateTimeFormatter.ofPattern("hh"))
    }
    val minute = currentTime.format(DateTimeFormatter.ofPattern("mm"))
    val second = currentTime.format(DateTimeFormatter.ofPattern("ss"))
    // amPm stays null outside FORMAT_12, and the null check in the layout then leaves the marker
    // out.
    val amPm = if (uiState.timeFormat == TimeFormat.FORMAT_12) {
        // Pattern "a" is formatted with the formatter's default locale, so the marker text follows
        // the device locale.
        currentTime.format(DateTimeFormatter.ofPattern("a"))
    } else null

    // 颜色方案
    val isDark = uiState.isDarkMode
    val backgroundColor = if (isDark) DarkBackground else LightBackground
    val textColor = if (isDark) Color.White else Color.Black
    val secondaryTextColor = Color(0xFF7C7C7C)

    // 阴影：深色模式无阴影，浅色模式轻微阴影
    val textShadow = if (isDark) {
        // In dark mode the shadow is fully transparent with zero offset and blur, so it draws
        // nothing visible while TextStyle still receives a Shadow value.
        Shadow(
            color = Color.Transparent,
            offset = Offset(0f, 0f),
            blurRadius = 0f
        )
    } else {
        // In light mode the shadow is white at 80% alpha, drawn 4 pixels below the glyphs with no
        // blur, which gives a hard-edged highlight.
        Shadow(
            color = Color.White.copy(alpha = 0.8f),
            offset = Offset(0f, 4f), // 向下偏移 4 的阴影
            blurRadius = 0f
        )
    }

    val fontSize = (300 * scale).sp
    // A line height below the font size (255 against 300) packs the two big digit lines tightly;
    // at scale 1 each line box is 85% of the font size.
    val lineHeight = (255 * scale).sp
    val secondFontSize = (40 * scale).sp
    val amPmFontSize = (20 * scale).sp

    // 尺寸（动态缩放）
    val toolbarHeight = (100 * scale).dp
    val horizontalPadding = (32 * scale).dp
    // At scale 1 the container moves down 80 dp, so the hour ends 40 dp lower and the minute 40 dp
    // higher. The gap between the two lines shrinks by 80 dp.
    val hourOffsetUp = (-40 * scale).dp      // 小时向上偏移
    val minuteOffsetUp = (-120 * scale).dp   // 分钟向上偏移
    val secondOffsetUp = (-80 * scale).dp    // 秒钟向上偏移
    val timeContainerOffset = (80 * scale).dp // 时间区域整体下移

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
    ) {
        val screenHeight = maxHeight
        val usableHeight = screenHeight - toolbarHeight

        // 工具栏居中偏移
        val toolbarOffset = toolbarHeight / 2

        // Content is centred vertically and then pushed down by half the toolbar height. At scale
        // 1 that is 50 dp, which centres it within the space below a 100 dp toolbar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = horizontalPadding)
                .offset(y = toolbarOffset),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 时间显示区域：整体下移，小时和分钟各自向上偏移
            Column(
                modifier = Modifier.offset(y = timeContainerOffset),
                verticalArrangement = Arrangement.spacedBy(0.dp), // 使用lineHeight控制间距
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // AM/PM（仅 12 小时制）
                if (amPm != null) {
                    // The marker has no offset of its own, so it only moves with the inner
                    // container, above the hour.
                    Text(
                    text = amPm,
                        style = TextStyle(
                            color = secondaryTextColor,
                            fontSize = amPmFontSize,
                            fontWeight = FontWeight.Medium,
                            letterSpacing = 0.sp,
                            textAlign = TextAlign.Center
                        ),
                    modifier = Modifier.offset(y = 0.dp) // AM/PM保持原位
                )
                }

                // 小时（添加向上偏移）
                Text(
                    text = hour,
                    style = TextStyle(
                        color = textColor,
                        fontSize = fontSize,
                        fontFamily = leagueGothicFont,
                        letterSpacing = 0.sp,
                        shadow = textShadow,
                        textAlign = TextAlign.Center,
                        lineHeight = lineHeight
                    ),
                    modifier = Modifier.offset(y = hourOffsetUp)
                )

                // 分钟（添加向上偏移）
                Text(
                    text = minute,
                    style = TextStyle(
                        color = textColor,
                        fontSize = fontSize,
                        fontFamily = leagueGothicFont,
                        letterSpacing = 0.sp,
                        shadow = textShadow,
                        textAlign = TextAlign.Center,
                        lineHeight = lineHeight // 精确行距
                    ),
                    modifier = Modifier.offset(y = minuteOffsetUp)
                )
            }

            // 秒钟（添加向上偏移）
            Text(
                text = second + "′", // 添加 U+2032 秒标记
                style = TextStyle(
                    color = secondaryTextColor,
                    fontSize = secondFontSize,
                    fontFamily = leagueGothicFont,
                    letterSpacing = 0.5.sp,
                    textAlign = TextAlign.Center
                ),
                modifier = Modifier.offset(y = secondOffsetUp)
            )

            // 日期
            if (uiState.showDate) {
                // The date is offset by the same amount as the seconds, so it stays just below
                // them, and its 8·scale dp top padding keeps a gap between the two. The date and
                // weekday strings are fetched from the view model on every recomposition.
                DateDisplay(
                    date = viewModel.getFormattedDate(),
                    weekday = viewModel.getWeekday(),
                    textColor = secondaryTextColor,
                    modifier = Modifier
                        .offset(y = secondOffsetUp) // 日期也向上偏移，与秒钟对齐
                        .padding(top = (8 * scale).dp)
                )
            }
        }
    }
}
