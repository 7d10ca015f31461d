/*
 * Presents a Preferences flow as a flow of nullable ringtone URI strings by routing each snapshot
 * through RingtoneUriCollector.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 专用于观察铃声URI偏好的Flow
 */
class RingtoneUriFlow(
    private val upstream: Flow<Preferences>
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(RingtoneUriCollector(collector))
    }
}
