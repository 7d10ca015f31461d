/*
 * Exposes a Preferences flow as a Boolean flow; nothing is read until a caller collects.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 专用于观察用户协议同意状态的Flow
 */
class HasAgreedToTermsFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call starts its own upstream collection with a new wrapping collector.
        upstream.collect(HasAgreedToTermsCollector(collector))
    }
}
