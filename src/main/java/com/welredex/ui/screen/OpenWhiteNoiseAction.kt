/*
 * Callback forwarding each invocation to openWhiteNoise on the given MainViewModel.
 */
package com.welredex.ui.screen

import com.welredex.viewmodel.MainViewModel

class OpenWhiteNoiseAction(private val viewModel: MainViewModel) : () -> Unit by {
    viewModel.openWhiteNoise()
}
