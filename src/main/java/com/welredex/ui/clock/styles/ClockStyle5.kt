/*
 * Draws a full-screen clock face from the view model's UI state: the hour stacked above the minute
 * in large type, then the seconds with a prime mark, and the date if it is enabled. On every
 * recomposition it reads the current state and formats currentTime into digit strings using the
 * chosen time format. It picks colours and a shadow by dark mode and scales every size by
 * rememberScreenScale. The AM/PM label appears only in 12-hour format.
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
import com.welredex.ui.theme.bonbonFont
import com.welredex.ui.util.rememberScreenScale
import com.welredex.viewmodel.ClockViewModel
import java.time.format.DateTimeFormatter

@Composable
fun ClockStyle5(viewModel: ClockViewModel) {
    // collectAsState subscribes to uiState, so each new emission (for example a ticking
    // currentTime) recomposes the whole face.
    val uiState by viewModel.uiState.collectAsState()
    // Every pattern below needs hour, minute and second fields on this value;
    // DateTimeFormatter.format throws if a field is unsupported.
    val currentTime = uiState.currentTime
    val scale = rememberScreenScale()
    
    // Any format other than FORMAT_24 falls to 12-hour digits. At 13:05, "HH" gives "13" and "hh"
    // gives "01".
    val hourText = if (uiState.timeFormat == TimeFormat.FORMAT_24) {
        currentTime.format(DateTimeFormatter.ofPattern("HH"))
    } else {
        currentTime.format(DateTimeFormatter.ofPattern("hh"))
    }
    // Both patterns zero-pad to two digits, so 7 seconds becomes "07".
    val minuteText = currentTime.format(DateTimeFormatter.ofPattern("mm"))
    val secondText = currentTime.format(DateTimeFormatter.ofPattern("ss"))
    // "a" yields the AM/PM text for the default locale. A null value suppresses the label in every
    // other format.
    val amPmText = if (uiState.timeFormat == TimeFormat.FORMAT_12) {
        currentTime.format(DateTimeFormatter.ofPattern("a"))
    } else null
    
    val isDark = uiState.isDarkMode
    val backgroundColor = if (isDark) DarkBackground else LightBackground
    val textColor = if (isDark) Color.White else Color.Black
    // This grey is the same in both themes and is used for AM/PM, the seconds and the date.
    val secondaryTextColor = Color(0xFF7C7C7C)
    
    // In dark mode the shadow is transparent with no offset, so nothing visible is drawn. Light
    // mode adds an 80% white edge one pixel below the glyphs.
    val textShadow = if (isDark) {
        Shadow(color = Color.Transparent, offset = Offset(0f, 0f), blurRadius = 0f)
    } else {
        Shadow(color = Color.White.copy(alpha = 0.8f), offset = Offset(0f, 1f), blurRadius = 0f)
    }
    
    // All sizes are base values times scale. At scale 0.5 the hour is 100sp, the seconds 20sp, the
    // AM/PM label 10sp, and topOffset is 50dp.
    val hourFontSize = (200 * scale).sp
    val secondFontSize = (40 * scale).sp
    val amPmFontSize = (20 * scale).sp
    val topOffset = (100 * scale).dp  // 整体偏移基准
    val hPadding = (32 * scale).dp  // 左右边距
    // Offset moves only the drawn minute, not its layout slot, so the seconds row does not rise
    // with it. A 12dp gap opens above the seconds at scale 1.
    val minuteOffset = (-12 * scale).dp  // 分钟向上偏移
    
    // The inner Column fills the Box, so the TopStart alignment has no visible effect.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.TopStart
    ) {
        // The offset is half of topOffset, so the centred block drops 50dp at scale 1. Layout still
        // centres as if unshifted, so on short screens the bottom can run past the edge.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = hPadding, vertical = 0.dp)
                .offset(y = topOffset / 2),  // 整体下移
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // 居中对齐的时分区域（行距为0，紧凑排列）
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(0.dp)  // 行距为0
            ) {
                // 上午/下午
                if (amPmText != null) {
                    // This label sits above the hour and pushes the hour and minute down by its
                    // height.
                    Text(
                        text = amPmText,
                        color = secondaryTextColor,
                        fontSize = amPmFontSize,
                        fontWeight = FontWeight.Medium,
                        letterSpacing = 0.sp,
                        modifier = Modifier.offset(y = 0.dp),
                        textAlign = TextAlign.Center
                    )
                }
                
                // 小时
                Text(
                    text = hourText,
                    color = textColor,
                    fontSize = hourFontSize,
                    fontFamily = bonbonFont,
                    letterSpacing = 0.sp,
                    modifier = Modifier.offset(y = 0.dp),
                    textAlign = TextAlign.Center,
                    style = TextStyle(lineHeight = 0.sp, shadow = textShadow)
                )
                
                // 分钟
                Text(
                    text = minuteText,
                    color = textColor,
                    fontSize = hourFontSize,
                    fontFamily = bonbonFont,
                    letterSpacing = 0.sp,
                    modifier = Modifier.offset(y = minuteOffset),  // 向上偏移
                    textAlign = TextAlign.Center,
                    style = TextStyle(lineHeight = 0.sp, shadow = textShadow)
                )
            }
            
            // 秒（角分符号形式）
            Text(
                text = "${secondText}′",
                color = secondaryTextColor,
                fontSize = secondFontSize,
                fontFamily = bonbonFont,
                letterSpacing = 0.5.sp,
                modifier = Modifier.offset(y = 0.dp),
                textAlign = TextAlign.Center
            )
            
            // 日期
            if (uiState.showDate) {
                // The date and weekday are fetched from the view model on each recomposition, with
                // an 8dp top gap scaled like the other sizes.
                DateDisplay(
                    date = viewModel.getFormattedDate(),
                    weekday = viewModel.getWeekday(),
                    textColor = secondaryTextColor,
                    modifier = Modifier.padding(top = (8 * scale).dp)
                )
            }
        }
    }
}
