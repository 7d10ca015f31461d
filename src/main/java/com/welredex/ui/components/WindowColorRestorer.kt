/*
 * Disposal result that writes the saved status bar and navigation bar colors back onto the window
 * when the effect is disposed.
 */
package com.welredex.ui.components

import android.view.Window
import androidx.compose.runtime.DisposableEffectResult

private class WindowColorRestorer(
    private val window: Window,
    private val originalStatusBarColor: Int,
    private val originalNavigationBarColor: Int
) : DisposableEffectResult {
    override fun dispose() {
        window.statusBarColor = originalStatusBarColor
        window.navigationBarColor = originalNavigationBarColor
    }
}
