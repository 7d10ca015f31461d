/*
 * Converts each Preferences snapshot into a TimeFormat and emits it downstream, with a fallback at
 * each of two steps.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.Preferences

import com.welredex.data.model.TimeFormat

import kotlinx.coroutines.flow.FlowCollector

/**
 * 专用于观察时间格式偏好的收集器
 */
class TimeFormatCollector(
    private val downstream: FlowCollector<TimeFormat>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key uses the stored default value.
        val formatValue = value[PreferencesManager.KEY_TIME_FORMAT]
            ?: PreferencesManager.DEFAULT_TIME_FORMAT
        // If no entry's value equals the stored one, FORMAT_24 is emitted instead of failing.
        val format = TimeFormat.entries.firstOrNull { it.value == formatValue }
            ?: TimeFormat.FORMAT_24
        downstream.emit(format)
    }
}
