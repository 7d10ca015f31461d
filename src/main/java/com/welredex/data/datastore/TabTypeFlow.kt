/*
 * A cold Flow of TabType that, on each collect, runs the Preferences upstream through
 * TabTypeCollector.
 */
package com.welredex.data.datastore

import com.welredex.ui.components.TabType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

/**
 * Tab 类型 Flow 转换
 */
class TabTypeFlow(
    private val upstream: Flow<Preferences>
) : Flow<TabType> {
    override suspend fun collect(collector: FlowCollector<TabType>) {
        // Each upstream snapshot yields one TabType, even when the tab did not change.
        upstream.collect(TabTypeCollector(collector))
    }
}
