/*
 * Callback forwarding each invocation to closeSettings on the given MainViewModel.
 */
package com.welredex.ui.screen

import com.welredex.viewmodel.MainViewModel

class CloseSettingsAction(private val viewModel: MainViewModel) : () -> Unit by {
    viewModel.closeSettings()
}
