/*
 * Draws a full-screen clock face from the view model's UI state. Hours and minutes are stacked in
 * large monospace digits, with seconds and a prime mark below them. An AM/PM label can appear
 * above the hours, and a date can appear at the bottom. The display-mode flag picks the
 * background, text color and shadow, and every size is multiplied by the factor from
 * rememberScreenScale. Only the view model's state and its date methods are read; nothing is
 * written back.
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
import com.welredex.ui.theme.jetBrainsMonoFont
import com.welredex.ui.util.rememberScreenScale
import com.welredex.viewmodel.ClockViewModel

import java.time.format.DateTimeFormatter

/**
 * Tick スタイル
 * - 大きな時と分を縦に並べて表示
 * - その下に秒（グレー）
 * - 単色の背景
 */
@Composable
fun ClockStyle7(viewModel: ClockViewModel) {
    // collectAsState subscribes to the state flow, so each new state recomposes this function and
    // all the strings and colors below are rebuilt from it.
    val uiState by viewModel.uiState.collectAsState()
    val currentTime = uiState.currentTime
    val screenScale = rememberScreenScale()
    
    // Time formatting
    val hourText = if (uiState.timeFormat == TimeFormat.FORMAT_24) {
        // FORMAT_24 uses "HH", so 13:05 gives "13"; any other format falls to "hh" below, which
        // gives "01".
        currentTime.format(DateTimeFormatter.ofPattern("HH"))
    } else {
        currentTime.format(DateTimeFormatter.ofPattern("hh"))
    }
    val minuteText = currentTime.format(DateTimeFormatter.ofPattern("mm"))
    val secondText = currentTime.format(DateTimeFormatter.ofPattern("ss"))
    // The label exists only for FORMAT_12; a null here makes the ampmText?.let block below emit
    // nothing.
    val ampmText = if (uiState.timeFormat == TimeFormat.FORMAT_12) {
        // Pattern "a" uses the formatter's default locale, so the label's text and width depend on
        // the device locale.
        currentTime.format(DateTimeFormatter.ofPattern("a"))
    } else {
        null
    }
    
    // Colors based on dark/light mode
    val isDarkMode = uiState.isDarkMode
    // The background and main digit color swap together, keeping the hour and minute digits in
    // contrast with the background in either mode.
    val backgroundColor = if (isDarkMode) DarkBackground else LightBackground
    val textColor = if (isDarkMode) Color.White else Color.Black
    // This gray stays the same in both modes and is shared by the seconds, the AM/PM label and the
    // date.
    val secondColor = Color(0xFF7C7C7C) // グレー（秒・AM/PM・日付）
    
    // Text shadow for better contrast
    val textShadow = if (isDarkMode) {
        // In dark mode the shadow is transparent with zero offset and blur, so nothing visible is
        // drawn.
        Shadow(
            color = Color.Transparent,
            offset = Offset(0f, 0f),
            blurRadius = 0f
        )
    } else {
        // In light mode the shadow is white at 80% alpha and shifted 1 pixel down with no blur,
        // giving a thin light edge under the digits.
        Shadow(
            color = Color.White.copy(alpha = 0.8f),
            offset = Offset(0f, 1f),
            blurRadius = 0f
        )
    }
    
    // All three sizes grow linearly with the scale; at 1.5 they are 300, 60 and 30 sp.
    val hourFontSize = (200 * screenScale).sp
    val secondFontSize = (40 * screenScale).sp
    val ampmFontSize = (20 * screenScale).sp
    
    // Layout spacing: content is shifted down by half of topOffset
    val topOffset = (100 * screenScale).dp
    // topOffset is only ever used halved, so at scale 1 the column is shifted 50 dp down.
    val horizontalPadding = (32 * screenScale).dp
    // The negative offset pulls the minutes up toward the hours. An offset moves only the drawing,
    // so the space measured for the minutes and everything below stays where it was.
    val minuteOffset = (-12 * screenScale).dp
    
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.TopStart
    ) {
        // Arrangement.Center centers the whole stack vertically first. The later offset then moves
        // it down without re-measuring, so the lowest content can slide past the bottom edge on
        // short screens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = horizontalPadding)
                .offset(y = (topOffset / 2)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Main large time display (centered)
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.spacedBy(0.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // AM/PM (12-hour format only) - smaller and above hours
                ampmText?.let { ampm ->
                    Text(
                        text = ampm,
                        modifier = Modifier.offset(y = 0.dp),
                        style = TextStyle(
                            color = secondColor,
                            fontSize = ampmFontSize,
                            fontWeight = FontWeight.Medium,
                            letterSpacing = 0.sp,
                            textAlign = TextAlign.Center
                        )
                    )
                }
                
                // Hours
                Text(
                    text = hourText,
                    modifier = Modifier.offset(y = 0.dp),
                    style = TextStyle(
                        color = textColor,
                        fontSize = hourFontSize,
                        fontFamily = jetBrainsMonoFont,
                        fontWeight = FontWeight.ExtraBold,
                        lineHeight = 0.sp,
                        letterSpacing = 0.sp,
                        textAlign = TextAlign.Center,
                        shadow = textShadow
                    )
                )
                
                // Minutes - moved up closer to hours
                Text(
                    text = minuteText,
                    modifier = Modifier.offset(y = minuteOffset),
                    style = TextStyle(
                        color = textColor,
                        fontSize = hourFontSize,
                        fontFamily = jetBrainsMonoFont,
                        fontWeight = FontWeight.ExtraBold,
                        lineHeight = 0.sp,
                        letterSpacing = 0.sp,
                        textAlign = TextAlign.Center,
                        shadow = textShadow
                    )
                )
            }
            
            // Seconds (smaller, gray) - positioned below hours/minutes
            Text(
                text = "${secondText}′",
                modifier = Modifier.offset(y = 0.dp),
                style = TextStyle(
                    color = secondColor,
                    fontSize = secondFontSize,
                    fontFamily = jetBrainsMonoFont,
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = (0.5).sp,
                    textAlign = TextAlign.Center
                )
            )
            
            // Date display (if enabled)
            if (uiState.showDate) {
                // The date and weekday strings are fetched from the view model on each
                // recomposition while showDate is true, and the top gap scales with the screen
                // like every other size.
                DateDisplay(
                    date = viewModel.getFormattedDate(),
                    weekday = viewModel.getWeekday(),
                    textColor = secondColor,
                    modifier = Modifier.padding(top = (8 * screenScale).dp)
                )
            }
        }
    }
}
