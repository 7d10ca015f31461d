/*
 * A no-op callback: invoking it does nothing and returns Unit.
 */
package com.welredex.ui.screen

private object MainEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
