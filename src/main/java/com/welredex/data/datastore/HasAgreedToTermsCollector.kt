/*
 * Turns each Preferences snapshot into the terms-agreement Boolean and forwards it to the wrapped
 * downstream collector, one emission per snapshot.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

/**
 * 专用于观察用户协议同意状态的收集器
 */
class HasAgreedToTermsCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key yields the stored default rather than null.
        downstream.emit(
            value[PreferencesManager.KEY_HAS_AGREED_TO_TERMS]
                ?: PreferencesManager.DEFAULT_HAS_AGREED_TO_TERMS
        )
    }
}
