/*
 * Reads the flag for stopping white noise when the timer ends from each Preferences snapshot and
 * emits it downstream.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

/**
 * 专用于观察计时结束时停止白噪音偏好设置的收集器
 */
class StopWhiteNoiseOnTimerEndCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key falls back to the default, so downstream never receives null.
        downstream.emit(
            value[PreferencesManager.KEY_STOP_WHITE_NOISE_ON_TIMER_END]
                ?: PreferencesManager.DEFAULT_STOP_WHITE_NOISE_ON_TIMER_END
        )
    }
}
