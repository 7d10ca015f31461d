package com.welredex.viewmodel

import com.welredex.data.model.ClockStyle
import com.welredex.data.model.TimeFormat
import java.time.LocalDateTime

/**
 * UI state for the clock screen
 */
data class ClockUiState(
    val currentTime: LocalDateTime = LocalDateTime.now(),
    val timeFormat: TimeFormat = TimeFormat.FORMAT_24,
    val currentStyle: ClockStyle = ClockStyle.STYLE_1,
    val isDarkMode: Boolean = false,
    val showDate: Boolean = false,
    val hasViewedAllClockStyles: Boolean = false
)
