/*
 * Runs a clock screen's state. A coroutine writes the current time into one shared ClockUiState
 * flow about once a second and may play a tick sound. Separate collectors copy stored preferences
 * into the same state. The string helpers read the latest snapshot, so their output changes only
 * after the loop or a collector writes a new value. Whether a tick plays depends on three mutable
 * fields: the tick preference, a foreground flag set by a process-wide lifecycle observer, and the
 * loaded sound id. onCleared undoes the observer registration and the sound pool that init sets
 * up.
 */
package com.welredex.viewmodel

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welredex.R
import com.welredex.data.datastore.PreferencesManager
import com.welredex.data.model.ClockStyle
import com.welredex.data.model.TimeFormat
import com.welredex.ui.theme.ThemeMode
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 时钟视图模型
 */
class ClockViewModel(
    private val preferencesManager: PreferencesManager,
    private val context: Context
) : ViewModel() {

    /**
     * Every writer reads the current value and replaces it with a copy that changes one field, so
     * fields set by other coroutines are kept.
     */
    private val _uiState = MutableStateFlow(ClockUiState())
    
    val uiState: StateFlow<ClockUiState> = _uiState.asStateFlow()

    private var soundPool: SoundPool? = null
    /**
     * A value of 0 means no sound was loaded; the tick loop plays only when the id is above zero.
     */
    private var tickSoundId: Int = 0
    /**
     * This is false until the preference flow first emits, so the first ticks can be silent.
     */
    private var tickSoundEnabled = false
    /**
     * This starts as true and is then flipped by the observer below on process start and stop
     * events, not on events of a single screen.
     */
    private var isAppInForeground = true

    // 观察应用生命周期，控制前后台状态
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> {
                isAppInForeground = true
            }
            Lifecycle.Event.ON_STOP -> {
                isAppInForeground = false
            }
            else -> {}
        }
    }

    /**
     * The sound pool is created first so that tickSoundId is set before the clock loop can read
     * it.
     */
    init {
        initializeSoundPool()
        observeAppLifecycle()
        startClock()
        observePreferences()
    }
    
    private fun observeAppLifecycle() {
        // The process lifecycle lasts longer than this view model, so the observer is removed
        // again in onCleared.
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        lifecycle.addObserver(lifecycleObserver)
    }
    
    private fun initializeSoundPool() {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        
        // With one stream at most, only one tick can play at a time.
        soundPool = SoundPool.Builder()
            .setMaxStreams(1)
            .setAudioAttributes(audioAttributes)
            .build()
        
        // 加载滴答声音效
        tickSoundId = soundPool?.load(
            context,
            R.raw.clock_ticking_sound,
            1
        ) ?: 0
    }

    /**
     * 启动时钟更新
     */
    private fun startClock() {
        // The loop runs until viewModelScope is cancelled when the view model is cleared.
        viewModelScope.launch {
            while (isActive) {
                _uiState.value = _uiState.value.copy(
                    currentTime = LocalDateTime.now()
                )
                
                // 播放滴答声（只在应用前台且启用时播放）
                if (tickSoundEnabled && isAppInForeground && tickSoundId > 0) {
                    // Plays once, with no loop, at half volume on both channels, priority 1 and
                    // normal rate.
                    soundPool?.play(tickSoundId, 0.5f, 0.5f, 1, 0, 1f)
                }
                
                delay(1000) // 1秒更新一次
            }
        }
    }

    /**
     * 观察偏好设置变化
     */
    private fun observePreferences() {
        // collect suspends as long as the flow stays open, so each preference needs its own
        // coroutine.
        viewModelScope.launch {
            preferencesManager.timeFormat.collect { format ->
                _uiState.value = _uiState.value.copy(timeFormat = format)
            }
        }
        
        viewModelScope.launch {
            preferencesManager.currentClockStyle.collect { style ->
                _uiState.value = _uiState.value.copy(currentStyle = style)
            }
        }
        
        // Only ThemeMode.Dark gives true; every other mode gives false.
        viewModelScope.launch {
            preferencesManager.themeMode.collect { mode ->
                _uiState.value = _uiState.value.copy(
                    isDarkMode = mode == ThemeMode.Dark
                )
            }
        }
        
        viewModelScope.launch {
            preferencesManager.showDate.collect { show ->
                _uiState.value = _uiState.value.copy(showDate = show)
            }
        }
        
        viewModelScope.launch {
            preferencesManager.hasViewedAllClockStyles.collect { viewed ->
                _uiState.value = _uiState.value.copy(hasViewedAllClockStyles = viewed)
            }
        }
        
        viewModelScope.launch {
            // This is kept out of the UI state because only the tick loop reads it.
            preferencesManager.tickSoundEnabled.collect { enabled ->
                tickSoundEnabled = enabled
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // 移除生命周期观察者
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
        // 释放音效资源
        soundPool?.release()
        // Setting it to null turns any later soundPool?.play call into a no-op.
        soundPool = null
    }

    /**
     * 获取保存的时钟样式
     */
    suspend fun getSavedClockStyle(): ClockStyle {
        // Suspends until the flow emits once and returns that value.
        return preferencesManager.currentClockStyle.first()
    }

    /**
     * 设置时钟样式（异步保存）
     */
    fun setClockStyle(style: ClockStyle) {
        // Only saves the style; uiState changes once the currentClockStyle collector receives the
        // stored value.
        viewModelScope.launch {
            preferencesManager.setCurrentClockStyle(style)
        }
    }

    /**
     * 获取格式化的时间字符串
     */
    fun getFormattedTime(): String {
        val time = _uiState.value.currentTime
        // The 12-hour pattern gives hours 01 to 12, so 13:05 is shown as "01:05" and the AM/PM
        // marker comes from getAmPm.
        return if (_uiState.value.timeFormat == TimeFormat.FORMAT_24) {
            time.format(DateTimeFormatter.ofPattern("HH:mm"))
        } else {
            time.format(DateTimeFormatter.ofPattern("hh:mm"))
        }
    }

    /**
     * 获取小时字符串
     */
    fun getHour(): String {
        val time = _uiState.value.currentTime
        return if (_uiState.value.timeFormat == TimeFormat.FORMAT_24) {
            time.format(DateTimeFormatter.ofPattern("HH"))
        } else {
            time.format(DateTimeFormatter.ofPattern("hh"))
        }
    }

    /**
     * 获取分钟字符串
     */
    fun getMinute(): String {
        return _uiState.value.currentTime.format(DateTimeFormatter.ofPattern("mm"))
    }

    /**
     * 获取秒字符串
     */
    fun getSecond(): String {
        return _uiState.value.currentTime.format(DateTimeFormatter.ofPattern("ss"))
    }

    /**
     * 获取上午/下午标识（仅12小时制）
     */
    fun getAmPm(): String? {
        // Returns null in any format other than FORMAT_12, so callers can hide the marker.
        if (_uiState.value.timeFormat != TimeFormat.FORMAT_12) {
            return null
        }
        val locale = Locale.getDefault()
        val time = _uiState.value.currentTime
        // Hour 0 gives the morning marker and hour 12 gives the afternoon one. Any other language
        // uses the locale's own "a" text.
        return when (locale.language) {
            "zh" -> if (time.hour < 12) "上午" else "下午"
            "ja" -> if (time.hour < 12) "午前" else "午後"
            "ko" -> if (time.hour < 12) "오전" else "오후"
            else -> time.format(DateTimeFormatter.ofPattern("a", locale))
        }
    }
    
    /**
     * 获取格式化的日期（根据语言环境）
     */
    fun getFormattedDate(): String {
        val locale = Locale.getDefault()
        val date = _uiState.value.currentTime
        
        // zh and ja share the same pattern; any other language gets the full month name, then the
        // day and year.
        return when (locale.language) {
            "zh" -> date.format(DateTimeFormatter.ofPattern("yyyy年M月d日", locale))
            "ja" -> date.format(DateTimeFormatter.ofPattern("yyyy年M月d日", locale))
            "ko" -> date.format(DateTimeFormatter.ofPattern("yyyy년 M월 d일", locale))
            else -> date.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", locale))
        }
    }
    
    /**
     * 获取星期几（根据语言环境）
     */
    fun getWeekday(): String {
        val locale = Locale.getDefault()
        val date = _uiState.value.currentTime
        
        // EEEE gives the full weekday name in the default locale.
        return date.format(DateTimeFormatter.ofPattern("EEEE", locale))
    }

    /**
     * 标记所有时钟样式已查看完成
     */
    fun markAllClockStylesAsViewed() {
        // Only stores true; the hasViewedAllClockStyles collector copies the value into uiState.
        viewModelScope.launch {
            preferencesManager.setHasViewedAllClockStyles(true)
        }
    }

}
