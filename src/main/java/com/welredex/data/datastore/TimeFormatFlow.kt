/*
 * Exposes a Preferences flow as a TimeFormat flow; each collect subscribes upstream through a new
 * TimeFormatCollector.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.Preferences

import com.welredex.data.model.TimeFormat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 专用于观察时间格式偏好的Flow
 */
class TimeFormatFlow(
    private val upstream: Flow<Preferences>
) : Flow<TimeFormat> {

    override suspend fun collect(collector: FlowCollector<TimeFormat>) {
        // Values reach the caller's collector in the collecting coroutine.
        upstream.collect(TimeFormatCollector(collector))
    }
}
