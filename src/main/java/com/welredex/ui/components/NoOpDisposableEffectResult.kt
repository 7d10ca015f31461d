/*
 * Disposal result with empty cleanup, for effects needing no teardown.
 */
package com.welredex.ui.components

import androidx.compose.runtime.DisposableEffectResult

private class NoOpDisposableEffectResult : DisposableEffectResult {
    override fun dispose() {}
}
