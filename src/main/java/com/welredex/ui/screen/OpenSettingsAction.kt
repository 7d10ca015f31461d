/*
 * Callback forwarding each invocation to openSettings on the given MainViewModel.
 */
package com.welredex.ui.screen

import com.welredex.viewmodel.MainViewModel

class OpenSettingsAction(private val viewModel: MainViewModel) : () -> Unit by {
    viewModel.openSettings()
}
