/*
 * Forwards each selected TabType to MainViewModel.selectTab, routing tab switches through the view
 * model.
 */
package com.welredex.ui.screen

import com.welredex.ui.components.TabType
import com.welredex.viewmodel.MainViewModel

private class MainTabSelectAction(private val viewModel: MainViewModel) : (TabType) -> Unit {
    override fun invoke(tab: TabType) = viewModel.selectTab(tab)
}
