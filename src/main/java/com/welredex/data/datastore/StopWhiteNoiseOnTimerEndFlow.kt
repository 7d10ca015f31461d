/*
 * Wraps a Preferences flow so that collectors receive only the stop-white-noise flag.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 专用于观察计时结束时停止白噪音偏好设置的Flow
 */
class StopWhiteNoiseOnTimerEndFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // A new collector is made on every collect, and upstream exceptions propagate to the
        // caller uncaught.
        upstream.collect(StopWhiteNoiseOnTimerEndCollector(collector))
    }
}
