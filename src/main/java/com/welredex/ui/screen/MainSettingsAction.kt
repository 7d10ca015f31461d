/*
 * Callback that calls openSettings on the given MainViewModel each time it runs.
 */
package com.welredex.ui.screen

import com.welredex.viewmodel.MainViewModel

private class MainSettingsAction(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() = viewModel.openSettings()
}
