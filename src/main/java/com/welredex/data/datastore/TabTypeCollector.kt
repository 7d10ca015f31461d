/*
 * Turns the stored tab name in each Preferences snapshot into a TabType and forwards it to the
 * wrapped collector.
 */
package com.welredex.data.datastore

import androidx.datastore.preferences.core.Preferences
import com.welredex.ui.components.TabType
import kotlinx.coroutines.flow.FlowCollector

/**
 * Tab 类型收集器
 */
class TabTypeCollector(
    private val collector: FlowCollector<TabType>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val name = value[PreferencesManager.KEY_DEFAULT_TAB] ?: PreferencesManager.DEFAULT_TAB
        // valueOf needs the exact constant name. A stored name that matches no constant throws
        // IllegalArgumentException, which is caught here so the result falls back to CLOCK.
        val tabType = try {
            TabType.valueOf(name)
        } catch (e: IllegalArgumentException) {
            TabType.CLOCK
        }
        collector.emit(tabType)
    }
}
