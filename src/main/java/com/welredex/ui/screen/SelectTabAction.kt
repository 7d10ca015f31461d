/*
 * Callback that passes each chosen tab straight to selectTab on the MainViewModel.
 */
package com.welredex.ui.screen

import com.welredex.ui.components.TabType
import com.welredex.viewmodel.MainViewModel

class SelectTabAction(private val viewModel: MainViewModel) : (TabType) -> Unit by {
    viewModel.selectTab(it)
}
