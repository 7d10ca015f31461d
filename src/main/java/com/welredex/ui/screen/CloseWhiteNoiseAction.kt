/*
 * Callback forwarding each invocation to closeWhiteNoise on the given MainViewModel.
 */
package com.welredex.ui.screen

import com.welredex.viewmodel.MainViewModel

class CloseWhiteNoiseAction(private val viewModel: MainViewModel) : () -> Unit by {
    viewModel.closeWhiteNoise()
}
