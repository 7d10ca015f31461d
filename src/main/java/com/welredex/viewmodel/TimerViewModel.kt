/*
 * Runs a minute-based countdown whose state lives in a StateFlow, a persisted copy, and a system
 * alarm set for the end time. Public calls move it through the TimerState values: setTime, then
 * startTimer, with pauseTimer and startTimer to pause and resume, and stopTimer to reset. Each
 * change writes a new TimerUiState and then calls persistTimerState. Starting or resuming
 * schedules the alarm at endTimeMillis, while pausing, stopping and finishing cancel it. A
 * coroutine loop recomputes remainingSeconds from the wall clock every 100 ms and calls
 * onTimerFinished, which broadcasts to TimerExpiredReceiver. On creation it restores a saved
 * RUNNING, PAUSED or SETTING timer, and it resets on an ACTION_RESET_TIMER broadcast.
 */
package com.welredex.viewmodel

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welredex.MainActivity
import com.welredex.data.datastore.PreferencesManager
import com.welredex.receiver.TimerExpiredReceiver
import com.welredex.service.RingtoneService

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TimerViewModel(context: Context) : ViewModel() {
    
    /**
     * Keeps the application context, which outlives any activity, because the receiver
     * registration and alarm intents last as long as this ViewModel.
     */
    private val context = context.applicationContext
    
    /**
     * Single source of truth: every change replaces the whole value through copy or a fresh
     * TimerUiState, and persistTimerState reads it back from here.
     */
    private val _uiState = MutableStateFlow(TimerUiState())
    val uiState: StateFlow<TimerUiState> = _uiState.asStateFlow()
    
    private val alarmManager = this.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val preferencesManager = PreferencesManager(this.context)
    
    // 接收重置计时器的广播
    private val resetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only ACTION_RESET_TIMER is handled; defaults mean INITIAL, so the following persist
            // clears the saved timer instead of saving it.
            if (intent?.action == RingtoneService.ACTION_RESET_TIMER) {
                // 重置计时器到初始状态
                _uiState.value = TimerUiState()
                // 清除持久化状态
                persistTimerState()
            }
        }
    }
    
    init {
        // 启动定时更新剩余时间的协程
        startTimerUpdate()
        
        // 注册广播接收器
        val filter = IntentFilter(RingtoneService.ACTION_RESET_TIMER)
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app; onCleared undoes
        // the registration.
        ContextCompat.registerReceiver(
            this.context,
            resetReceiver,
            filter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        
        // 恢复保存的计时器状态
        restoreTimerState()
    }
    
    /**
     * Polls instead of counting down: each tick recomputes the seconds left from endTimeMillis and
     * the clock, so late ticks cannot make the count drift. The loop ends when viewModelScope is
     * cancelled.
     */
    private fun startTimerUpdate() {
        viewModelScope.launch {
            while (isActive) {
                val state = _uiState.value
                if (state.state == TimerState.RUNNING) {
                    val currentTime = System.currentTimeMillis()
                    // Integer division truncates, so 90_400 ms left gives 90, and anything under
                    // 1_000 ms gives 0, which counts as finished.
                    val remaining = ((state.endTimeMillis - currentTime) / 1000).toInt()
                    
                    // onTimerFinished moves the state to FINISHED, so later ticks skip this branch
                    // and finishing runs once per run.
                    if (remaining <= 0) {
                        // 时间到
                        onTimerFinished()
                    } else {
                        _uiState.value = state.copy(remainingSeconds = remaining)
                    }
                }
                delay(100) // 每0.1秒更新一次
            }
        }
    }
    
    /**
     * 设置倒计时时间（分钟）
     */
    fun setTime(minutes: Int) {
        // Clamps to 0..60, so 75 becomes 60 and -3 becomes 0; zero puts the state back to INITIAL.
        val validMinutes = minutes.coerceIn(0, 60)
        val currentState = _uiState.value
        
        // Only INITIAL and SETTING accept a new time; calls in RUNNING, PAUSED or FINISHED are
        // ignored.
        when (currentState.state) {
            TimerState.INITIAL, TimerState.SETTING -> {
                val newState = if (validMinutes > 0) {
                    TimerState.SETTING
                } else {
                    TimerState.INITIAL
                }
                _uiState.value = currentState.copy(
                    state = newState,
                    totalMinutes = validMinutes,
                    remainingSeconds = validMinutes * 60
                )
                persistTimerState()
            }
            else -> {
                // 其他状态下不允许修改时间
            }
        }
    }
    
    /**
     * 开始倒计时
     */
    fun startTimer() {
        val state = _uiState.value
        
        when (state.state) {
            TimerState.INITIAL, TimerState.SETTING -> {
                // Returns without scheduling when no minutes are set. Otherwise the end time is
                // now plus the minutes in ms, computed as Long through 1000L; for example, 25
                // minutes adds 1_500_000.
                if (state.totalMinutes == 0) return
                
                // 计算结束时间
                val endTime = System.currentTimeMillis() + (state.totalMinutes * 60 * 1000L)
                
                // 设置精确闹钟
                scheduleAlarm(endTime)
                
                // remainingSeconds is reset to the full duration, so the display shows it until
                // the first tick recomputes it.
                _uiState.value = state.copy(
                    state = TimerState.RUNNING,
                    remainingSeconds = state.totalMinutes * 60,
                    endTimeMillis = endTime
                )
                persistTimerState()
            }
            // Resuming derives a fresh end time from the seconds kept at pause; for example, 90
            // seconds left gives now plus 90_000.
            TimerState.PAUSED -> {
                // 从暂停状态恢复：重新计算结束时间
                val endTime = System.currentTimeMillis() + (state.remainingSeconds * 1000L)
                scheduleAlarm(endTime)
                
                _uiState.value = state.copy(
                    state = TimerState.RUNNING,
                    endTimeMillis = endTime
                )
                persistTimerState()
            }
            else -> {
                // 其他状态不处理
            }
        }
    }
    
    /**
     * 暂停倒计时
     */
    fun pauseTimer() {
        val state = _uiState.value
        
        if (state.state == TimerState.RUNNING) {
            // The alarm is cancelled first so it cannot fire while paused; endTimeMillis is
            // zeroed, leaving remainingSeconds as the only record of progress.
            cancelAlarm()
            
            val remaining = ((state.endTimeMillis - System.currentTimeMillis()) / 1000).toInt()
            // coerceAtLeast(0) stops a pause taken just past the end from storing a negative
            // count.
            _uiState.value = state.copy(
                state = TimerState.PAUSED,
                remainingSeconds = remaining.coerceAtLeast(0),
                endTimeMillis = 0L
            )
            persistTimerState()
        }
    }
    
    /**
     * 停止倒计时并重置
     * @param stopService 是否停止RingtoneService，默认为true
     */
    fun stopTimer(stopService: Boolean = true) {
        // Unless stopService is false, RingtoneService gets ACTION_STOP_RINGTONE before the state
        // returns to defaults, and the INITIAL state makes persistence clear the saved timer.
        cancelAlarm()
        
        // 停止铃声服务
        if (stopService) {
            val stopIntent = Intent(context, RingtoneService::class.java)
            stopIntent.action = RingtoneService.ACTION_STOP_RINGTONE
            // 标记这是停止操作，不应该启动Activity
            stopIntent.putExtra(RingtoneService.EXTRA_SKIP_ACTIVITY_LAUNCH, true)
            context.startService(stopIntent)
        }
        
        _uiState.value = TimerUiState()
        persistTimerState()
    }
    
    /**
     * 倒计时结束
     */
    private fun onTimerFinished() {
        // Cancelling here keeps a still-pending alarm from also delivering to TimerExpiredReceiver
        // alongside the broadcast sent below.
        cancelAlarm()
        
        // 更新UI状态
        val currentState = _uiState.value
        _uiState.value = currentState.copy(
            state = TimerState.FINISHED,
            remainingSeconds = 0,
            endTimeMillis = 0L,
            showFinishedDialog = false
        )
        // FINISHED is not saved, so this persist clears the stored timer and a restart will not
        // restore it.
        persistTimerState()
        
        // 如果设置了"倒计时结束时停止播放器"，停止播放器
        viewModelScope.launch {
            // The preference is read in a coroutine, and a failure is only printed. The broadcast
            // below runs outside this coroutine, so it is sent either way.
            try {
                if (preferencesManager.getStopWhiteNoiseOnTimerEndSync()) {
                    WhiteNoiseViewModel.stopWhiteNoise(context)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        
        // 向 TimerExpiredReceiver 发送广播
        val intent = Intent(context, TimerExpiredReceiver::class.java)
        // Explicit intent to the same receiver class the alarm targets, so the end of the
        // countdown reaches it the same way whether the loop or the alarm detects it.
        context.sendBroadcast(intent)
    }
    
    /**
     * 从通知返回时显示计时结束弹窗
     */
    fun showFinishedFromNotification() {
        // Sets the same FINISHED values as onTimerFinished but does not cancel the alarm, stop the
        // player or broadcast.
        val currentState = _uiState.value
        _uiState.value = currentState.copy(
            state = TimerState.FINISHED,
            remainingSeconds = 0,
            endTimeMillis = 0L,
            showFinishedDialog = false
        )
        persistTimerState()
    }
    
    /**
     * 设置精确闹钟
     */
    private fun scheduleAlarm(endTimeMillis: Long) {
        // The receiver intent and request code 0 must match those in cancelAlarm, because
        // PendingIntent equality depends on them; scheduling again reuses and replaces the same
        // alarm.
        val intent = Intent(context, TimerExpiredReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // 创建用于 AlarmClockInfo 的 showIntent
        val showIntent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK together with CLEAR_TASK opens MainActivity in a fresh task, and the extra
            // marks the launch as coming from the alarm.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("from_timer_notification", true)
        }
        val showPendingIntent = PendingIntent.getActivity(
            context,
            0,
            showIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // setAlarmClock fires at the exact time even in Doze, but it throws SecurityException
        // where exact alarms need a permission the app lacks. setAndAllowWhileIdle needs no such
        // permission, though it may be delivered after endTimeMillis.
        try {
            // 优先使用 setAlarmClock
            val alarmInfo = AlarmManager.AlarmClockInfo(endTimeMillis, showPendingIntent)
            alarmManager.setAlarmClock(alarmInfo, pendingIntent)
        } catch (e: SecurityException) {
            // 如果设置失败，回退到允许空闲时执行的方式
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, endTimeMillis, pendingIntent)
        }
    }
    
    /**
     * 取消精确闹钟
     */
    private fun cancelAlarm() {
        // Builds a PendingIntent equal to the one from scheduleAlarm, so AlarmManager.cancel finds
        // and removes that alarm.
        val intent = Intent(context, TimerExpiredReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.cancel(pendingIntent)
    }
    
    override fun onCleared() {
        super.onCleared()
        // The alarm stays set, so a running countdown still rings after the activity finishes.
        
        // 注销广播接收器
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch swallows it.
            context.unregisterReceiver(resetReceiver)
        } catch (e: Exception) {
            // 忽略错误
        }
    }
    
    /**
     * 恢复保存的计时器状态
     */
    private fun restoreTimerState() {
        // Runs after init has launched the update loop, so restoring RUNNING lets that loop take
        // over the ticking; a null saved state name leaves the defaults.
        viewModelScope.launch {
            try {
                val savedState = preferencesManager.getTimerState()
                val timerStateStr = savedState.state
                
                if (timerStateStr != null) {
                    val timerState = try {
                        // valueOf throws for a name that matches no constant; mapping it to null
                        // sends it to the else branch, which clears storage.
                        TimerState.valueOf(timerStateStr)
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                    
                    val savedTotalMinutes = savedState.totalMinutes
                    val savedEndTime = savedState.endTimeMillis
                    
                    when (timerState) {
                        TimerState.RUNNING -> {
                            // 计算当前剩余时间
                            val remaining = ((savedEndTime - System.currentTimeMillis()) / 1000).toInt()
                            
                            // For example, an end time 30_000 ms ahead resumes with 30 seconds; an
                            // end time already passed clears storage and leaves the default
                            // INITIAL state.
                            if (remaining > 0) {
                                // 继续运行，并重新设置闹钟
                                _uiState.value = TimerUiState(
                                    state = TimerState.RUNNING,
                                    totalMinutes = savedTotalMinutes,
                                    remainingSeconds = remaining,
                                    endTimeMillis = savedEndTime,
                                    showFinishedDialog = false
                                )
                                // Scheduling again replaces the alarm that is still set.
                                scheduleAlarm(savedEndTime)
                            } else {
                                // 已经结束了，清除状态
                                preferencesManager.clearTimerState()
                            }
                        }
                        TimerState.PAUSED -> {
                            // 恢复暂停状态
                            val remainingSeconds = savedState.remainingSeconds ?: (savedTotalMinutes * 60)
                            _uiState.value = TimerUiState(
                                state = TimerState.PAUSED,
                                totalMinutes = savedTotalMinutes,
                                remainingSeconds = remainingSeconds,
                                endTimeMillis = 0L,
                                showFinishedDialog = false
                            )
                        }
                        TimerState.SETTING -> {
                            // 恢复设置状态，剩余时间取 totalMinutes*60
                            _uiState.value = TimerUiState(
                                state = TimerState.SETTING,
                                totalMinutes = savedTotalMinutes,
                                remainingSeconds = savedTotalMinutes * 60,
                                endTimeMillis = 0L,
                                showFinishedDialog = false
                            )
                        }
                        else -> {
                            // INITIAL、FINISHED 等状态不恢复，或者状态无效，清除状态
                            preferencesManager.clearTimerState()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    
    /**
     * 持久化计时器状态
     */
    private fun persistTimerState() {
        // The state is read when the coroutine runs, not when persist was called, so it saves
        // whatever value is current at that moment.
        viewModelScope.launch {
            try {
                val state = _uiState.value
                when (state.state) {
                    // PAUSED and SETTING are saved with endTimeMillis 0; restore uses
                    // endTimeMillis only for RUNNING.
                    TimerState.RUNNING, TimerState.PAUSED, TimerState.SETTING -> {
                        preferencesManager.saveTimerState(
                            state = state.state.name,
                            totalMinutes = state.totalMinutes,
                            endTimeMillis = state.endTimeMillis,
                            remainingSeconds = state.remainingSeconds
                        )
                    }
                    else -> {
                        // INITIAL 和 FINISHED 状态清除保存的状态
                        preferencesManager.clearTimerState()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
