/*
 * Callback that calls openWhiteNoise on the given MainViewModel each time it runs.
 */
package com.welredex.ui.screen

import com.welredex.viewmodel.MainViewModel

private class MainWhiteNoiseAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() = viewModel.openWhiteNoise()
}
