/*
 * Forwards the stored ringtone URI string from each Preferences snapshot to the downstream
 * collector.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

/**
 * 专用于观察铃声URI偏好的收集器
 */
class RingtoneUriCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // No default is applied, so an unset key emits null.
        downstream.emit(value[PreferencesManager.KEY_RINGTONE_URI])
    }
}
