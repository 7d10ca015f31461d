/*
 * Immutable snapshot of the countdown timer's state, replaced whole on each change.
 */
package com.welredex.viewmodel

data class TimerUiState(
    val state: TimerState = TimerState.INITIAL,
    val totalMinutes: Int = 0,
    val remainingSeconds: Int = 0,
    val endTimeMillis: Long = 0L, // 倒计时结束的时间戳
    val showFinishedDialog: Boolean = false
)
