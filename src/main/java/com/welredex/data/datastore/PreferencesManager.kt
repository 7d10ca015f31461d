/*
 * Keeps app settings and a saved timer snapshot in the Preferences DataStore reached through
 * context.dataStore, and hands them to callers as typed values. Each Flow property maps the
 * store's data stream, fills a missing key with a companion default, and turns stored ints or
 * strings back into enum entries with a fallback. Setters suspend and write through edit, with one
 * key or a related group per transaction. The "Sync" getters, like the timer and scroll getters,
 * are still suspend functions that read one snapshot with first() and do not observe later
 * changes.
 */
package com.welredex.data.datastore

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.welredex.data.model.ClockStyle
import com.welredex.data.model.TimeFormat
import com.welredex.ui.components.TabType
import com.welredex.ui.theme.ThemeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * 用户偏好设置管理器
 * 使用DataStore保存用户设置
 */
class PreferencesManager(private val context: Context) {
    
    /**
     * The key names are the identifiers stored on disk, so renaming one leaves earlier saved
     * values unreachable, and the matching getter falls back to its default.
     */
    companion object {
        val KEY_TIME_FORMAT = intPreferencesKey("time_format")
        val KEY_RINGTONE_URI = stringPreferencesKey("ringtone_uri")
        val KEY_THEME_MODE = intPreferencesKey("theme_mode")
        val KEY_CURRENT_CLOCK_STYLE = intPreferencesKey("current_clock_style")
        val KEY_DEFAULT_TAB = stringPreferencesKey("default_tab")
        val KEY_SHOW_DATE = booleanPreferencesKey("show_date")
        val KEY_RINGTONE_ENABLED = booleanPreferencesKey("ringtone_enabled")
        val KEY_TICK_SOUND_ENABLED = booleanPreferencesKey("tick_sound_enabled")
        val KEY_HAS_VIEWED_ALL_CLOCK_STYLES = booleanPreferencesKey("has_viewed_all_clock_styles")
        val KEY_HAS_AGREED_TO_TERMS = booleanPreferencesKey("has_agreed_to_terms")
        val KEY_STOP_WHITE_NOISE_ON_TIMER_END = booleanPreferencesKey("stop_white_noise_on_timer_end")
        val KEY_LAST_SELECTED_WHITE_NOISE_SOUND_ID = stringPreferencesKey("last_selected_white_noise_sound_id")
        val KEY_WHITE_NOISE_SCROLL_INDEX = intPreferencesKey("white_noise_scroll_index")
        val KEY_WHITE_NOISE_SCROLL_OFFSET = intPreferencesKey("white_noise_scroll_offset")
        
        // 计时器状态持久化相关键
        val KEY_TIMER_STATE = stringPreferencesKey("timer_state")  // 计时器状态
        /**
         * These four keys are written together by saveTimerState and removed together by
         * clearTimerState, so they always describe one timer snapshot.
         */
        val KEY_TIMER_TOTAL_MINUTES = intPreferencesKey("timer_total_minutes")  // 计时器总时长（分钟）
        val KEY_TIMER_END_TIME_MILLIS = longPreferencesKey("timer_end_time_millis")  // 计时器结束时间戳
        val KEY_TIMER_REMAINING_SECONDS = intPreferencesKey("timer_remaining_seconds")  // 剩余时间（秒）
        
        // 默认值
        val DEFAULT_TIME_FORMAT = TimeFormat.FORMAT_24.value
        /**
         * The theme is stored by ordinal, which setThemeMode also writes, so reordering ThemeMode
         * entries changes which mode an already saved number maps to.
         */
        val DEFAULT_THEME_MODE = ThemeMode.Light.ordinal
        /**
         * Clock styles are stored by id rather than ordinal, and currentClockStyle maps the id
         * back with ClockStyle.fromId.
         */
        val DEFAULT_CLOCK_STYLE = ClockStyle.STYLE_1.id
        /**
         * This must equal a TabType entry name, because defaultTab compares it with name; "CLOCK"
         * resolves to TabType.CLOCK.
         */
        const val DEFAULT_TAB = "CLOCK"
        const val DEFAULT_SHOW_DATE = false
        const val DEFAULT_RINGTONE_ENABLED = true
        const val DEFAULT_TICK_SOUND_ENABLED = false
        const val DEFAULT_HAS_VIEWED_ALL_CLOCK_STYLES = false
        const val DEFAULT_HAS_AGREED_TO_TERMS = false
        const val DEFAULT_STOP_WHITE_NOISE_ON_TIMER_END = false
    }
    
    /**
     * 获取时间格式偏好
     */
    val timeFormat: Flow<TimeFormat> = context.dataStore.data.map { preferences ->
        val value = preferences[KEY_TIME_FORMAT] ?: DEFAULT_TIME_FORMAT
        // Finds the entry whose value equals the stored int. With no key, the default
        // FORMAT_24.value matches FORMAT_24, and an int that no entry carries also ends in
        // FORMAT_24.
        TimeFormat.entries.find { it.value == value } ?: TimeFormat.FORMAT_24
    }
    
    /**
     * 获取铃声URI
     */
    val ringtoneUri: Flow<String?> = context.dataStore.data.map { preferences ->
        preferences[KEY_RINGTONE_URI]
    }
    
    /**
     * 获取主题模式偏好
     */
    val themeMode: Flow<ThemeMode> = context.dataStore.data.map { preferences ->
        val value = preferences[KEY_THEME_MODE] ?: DEFAULT_THEME_MODE
        // An absent key gives the Light ordinal, which is passed to fromValue like any stored
        // number.
        ThemeMode.fromValue(value)
    }
    
    /**
     * 获取当前时钟样式偏好
     */
    val currentClockStyle: Flow<ClockStyle> = context.dataStore.data.map { preferences ->
        val value = preferences[KEY_CURRENT_CLOCK_STYLE] ?: DEFAULT_CLOCK_STYLE
        // fromId can give null for an id that no style has, so an unknown stored id shows STYLE_1.
        ClockStyle.fromId(value) ?: ClockStyle.STYLE_1
    }
    
    /**
     * 设置时间格式偏好
     */
    suspend fun setTimeFormat(format: TimeFormat) {
        // edit runs the block as one transaction and suspends until the change is written.
        context.dataStore.edit { preferences ->
            preferences[KEY_TIME_FORMAT] = format.value
        }
    }
    
    /**
     * 设置铃声URI
     */
    suspend fun setRingtoneUri(uri: String?) {
        // Passing null removes the key instead of storing a value, so ringtoneUri and
        // getRingtoneUriSync then return null and no default is applied.
        context.dataStore.edit { preferences ->
            if (uri != null) {
                preferences[KEY_RINGTONE_URI] = uri
            } else {
                preferences.remove(KEY_RINGTONE_URI)
            }
        }
    }
    
    /**
     * 同步获取铃声URI
     */
    suspend fun getRingtoneUriSync(): String? {
        // Takes one snapshot and stops; callers that must react to later changes should collect
        // ringtoneUri instead.
        return context.dataStore.data.first()[KEY_RINGTONE_URI]
    }
    
    /**
     * 设置主题模式
     */
    suspend fun setThemeMode(mode: ThemeMode) {
        context.dataStore.edit { preferences ->
            preferences[KEY_THEME_MODE] = mode.ordinal
        }
    }
    
    /**
     * 设置当前时钟样式
     */
    suspend fun setCurrentClockStyle(style: ClockStyle) {
        context.dataStore.edit { preferences ->
            preferences[KEY_CURRENT_CLOCK_STYLE] = style.id
        }
    }
    
    /**
     * 获取默认加载Tab偏好
     */
    val defaultTab: Flow<TabType> = context.dataStore.data.map { preferences ->
        val tabName = preferences[KEY_DEFAULT_TAB] ?: DEFAULT_TAB
        // The match is exact and case-sensitive: a missing key uses DEFAULT_TAB, and stored text
        // that is not a current entry name, such as "clock", yields CLOCK.
        TabType.entries.find { it.name == tabName } ?: TabType.CLOCK
    }
    
    /**
     * 设置默认加载Tab
     */
    suspend fun setDefaultTab(tab: TabType) {
        context.dataStore.edit { preferences ->
            preferences[KEY_DEFAULT_TAB] = tab.name
        }
    }
    
    /**
     * 获取是否显示日期偏好
     */
    val showDate: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[KEY_SHOW_DATE] ?: DEFAULT_SHOW_DATE
    }

    /**
     * 设置是否显示日期
     */
    suspend fun setShowDate(show: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_SHOW_DATE] = show
        }
    }
    
    /**
     * 获取铃声开关偏好
     */
    val ringtoneEnabled: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[KEY_RINGTONE_ENABLED] ?: DEFAULT_RINGTONE_ENABLED
    }
    
    /**
     * 设置铃声开关
     */
    suspend fun setRingtoneEnabled(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_RINGTONE_ENABLED] = enabled
        }
    }
    
    /**
     * 同步获取铃声开关状态
     */
    suspend fun getRingtoneEnabledSync(): Boolean {
        // Uses the same default as the ringtoneEnabled flow, so one-shot and observed reads agree
        // when the key was never written: both return true.
        return context.dataStore.data.first()[KEY_RINGTONE_ENABLED] ?: DEFAULT_RINGTONE_ENABLED
    }
    
    /**
     * 获取秒针滴答音开关偏好
     */
    val tickSoundEnabled: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[KEY_TICK_SOUND_ENABLED] ?: DEFAULT_TICK_SOUND_ENABLED
    }
    
    /**
     * 设置秒针滴答音开关
     */
    suspend fun setTickSoundEnabled(enabled: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_TICK_SOUND_ENABLED] = enabled
        }
    }
    
    /**
     * 同步获取秒针滴答音开关状态
     */
    suspend fun getTickSoundEnabledSync(): Boolean {
        // The tick sound counts as off until setTickSoundEnabled(true) has been stored.
        return context.dataStore.data.first()[KEY_TICK_SOUND_ENABLED] ?: DEFAULT_TICK_SOUND_ENABLED
    }
    
    /**
     * 获取是否查看过全部表盘偏好
     */
    val hasViewedAllClockStyles: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[KEY_HAS_VIEWED_ALL_CLOCK_STYLES] ?: DEFAULT_HAS_VIEWED_ALL_CLOCK_STYLES
    }
    
    /**
     * 设置是否查看过全部表盘
     */
    suspend fun setHasViewedAllClockStyles(hasViewed: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_HAS_VIEWED_ALL_CLOCK_STYLES] = hasViewed
        }
    }
    
    /**
     * 保存计时器状态
     */
    suspend fun saveTimerState(state: String, totalMinutes: Int, endTimeMillis: Long, remainingSeconds: Int) {
        // All four timer values are set in a single edit, so a reader never sees a state from one
        // save paired with an end time from another.
        context.dataStore.edit { preferences ->
            preferences[KEY_TIMER_STATE] = state
            preferences[KEY_TIMER_TOTAL_MINUTES] = totalMinutes
            preferences[KEY_TIMER_END_TIME_MILLIS] = endTimeMillis
            preferences[KEY_TIMER_REMAINING_SECONDS] = remainingSeconds
        }
    }
    
    /**
     * 获取计时器状态
     */
    suspend fun getTimerState(): TimerSnapshot {
        // Reading every field from one snapshot keeps the four values from the same stored
        // version.
        val preferences = context.dataStore.data.first()
        // When keys are missing, state and remainingSeconds stay null while totalMinutes and
        // endTimeMillis become 0. After clearTimerState the result is (null, 0, 0L, null), so a
        // null state tells callers that no timer is saved.
        return TimerSnapshot(
            state = preferences[KEY_TIMER_STATE],
            totalMinutes = preferences[KEY_TIMER_TOTAL_MINUTES] ?: 0,
            endTimeMillis = preferences[KEY_TIMER_END_TIME_MILLIS] ?: 0L,
            remainingSeconds = preferences[KEY_TIMER_REMAINING_SECONDS]
        )
    }
    
    /**
     * 清除计时器状态
     */
    suspend fun clearTimerState() {
        // The keys are removed rather than set to zero, which is what lets getTimerState report a
        // null state and a null remainingSeconds afterwards.
        context.dataStore.edit { preferences ->
            preferences.remove(KEY_TIMER_STATE)
            preferences.remove(KEY_TIMER_TOTAL_MINUTES)
            preferences.remove(KEY_TIMER_END_TIME_MILLIS)
            preferences.remove(KEY_TIMER_REMAINING_SECONDS)
        }
    }
    
    /**
     * 获取是否已同意条款偏好
     */
    val hasAgreedToTerms: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[KEY_HAS_AGREED_TO_TERMS] ?: DEFAULT_HAS_AGREED_TO_TERMS
    }
    
    /**
     * 设置是否已同意条款
     */
    suspend fun setHasAgreedToTerms(hasAgreed: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_HAS_AGREED_TO_TERMS] = hasAgreed
        }
    }
    
    /**
     * 同步获取是否已同意条款
     */
    suspend fun getHasAgreedToTermsSync(): Boolean {
        // Returns false until setHasAgreedToTerms(true) has been written, matching the
        // hasAgreedToTerms flow.
        return context.dataStore.data.first()[KEY_HAS_AGREED_TO_TERMS] ?: DEFAULT_HAS_AGREED_TO_TERMS
    }
    
    /**
     * 获取定时结束后停止白噪音偏好
     */
    val stopWhiteNoiseOnTimerEnd: Flow<Boolean> = context.dataStore.data.map { preferences ->
        preferences[KEY_STOP_WHITE_NOISE_ON_TIMER_END] ?: DEFAULT_STOP_WHITE_NOISE_ON_TIMER_END
    }
    
    /**
     * 设置定时结束后停止白噪音
     */
    suspend fun setStopWhiteNoiseOnTimerEnd(stop: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[KEY_STOP_WHITE_NOISE_ON_TIMER_END] = stop
        }
    }
    
    /**
     * 同步获取定时结束后停止白噪音状态
     */
    suspend fun getStopWhiteNoiseOnTimerEndSync(): Boolean {
        return context.dataStore.data.first()[KEY_STOP_WHITE_NOISE_ON_TIMER_END] ?: DEFAULT_STOP_WHITE_NOISE_ON_TIMER_END
    }
    
    /**
     * 设置最后选中的白噪音音源ID
     */
    suspend fun setLastSelectedWhiteNoiseSoundId(soundId: String) {
        // Only non-null ids are stored here, so the getters return null only while the key has
        // never been written.
        context.dataStore.edit { preferences ->
            preferences[KEY_LAST_SELECTED_WHITE_NOISE_SOUND_ID] = soundId
        }
    }
    
    /**
     * 获取最后选中的白噪音音源ID
     */
    suspend fun getLastSelectedWhiteNoiseSoundId(): String? {
        // Reads the same key and snapshot as getLastSelectedWhiteNoiseSoundIdSync, so both give
        // the same result.
        return context.dataStore.data.first()[KEY_LAST_SELECTED_WHITE_NOISE_SOUND_ID]
    }
    
    /**
     * 同步获取最后选中的白噪音音源ID
     */
    suspend fun getLastSelectedWhiteNoiseSoundIdSync(): String? {
        return context.dataStore.data.first()[KEY_LAST_SELECTED_WHITE_NOISE_SOUND_ID]
    }
    
    /**
     * 设置白噪音滚轮位置
     */
    suspend fun setWhiteNoiseScrollPosition(index: Int, offset: Int) {
        // Index and offset are written in one edit so they are always restored as a matching pair.
        context.dataStore.edit { preferences ->
            preferences[KEY_WHITE_NOISE_SCROLL_INDEX] = index
            preferences[KEY_WHITE_NOISE_SCROLL_OFFSET] = offset
        }
    }
    
    /**
     * 获取白噪音滚轮位置
     */
    suspend fun getWhiteNoiseScrollPosition(): Pair<Int, Int> {
        // Both values come from one snapshot, so a concurrent setWhiteNoiseScrollPosition cannot
        // mix an old index with a new offset.
        val preferences = context.dataStore.data.first()
        // With nothing saved this returns Pair(0, 0), meaning the first item with no offset. first
        // is the index and second is the offset, in the same order as the arguments of
        // setWhiteNoiseScrollPosition.
        return Pair(
            preferences[KEY_WHITE_NOISE_SCROLL_INDEX] ?: 0,
            preferences[KEY_WHITE_NOISE_SCROLL_OFFSET] ?: 0
        )
    }
}
