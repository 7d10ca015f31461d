/*
 * Saves a time format by its value property, the same property TimeFormatCollector matches when
 * reading it back.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.MutablePreferences

import com.welredex.data.model.TimeFormat

/**
 * 时间格式修改逻辑
 */
internal suspend fun setTimeFormatEdit(
    preferences: MutablePreferences,
    format: TimeFormat
) {
    preferences[PreferencesManager.KEY_TIME_FORMAT] = format.value
}
