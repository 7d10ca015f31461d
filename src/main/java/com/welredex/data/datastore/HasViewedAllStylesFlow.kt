/*
 * Each collect runs the upstream Preferences flow through HasViewedAllStylesCollector, so every
 * upstream snapshot yields exactly one Boolean emission.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HasViewedAllStylesFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(HasViewedAllStylesCollector(collector))
    }
}
