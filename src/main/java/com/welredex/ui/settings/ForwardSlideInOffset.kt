/*
 * Passes the width through so forward content enters from the right.
 */
package com.welredex.ui.settings

internal object ForwardSlideInOffset : (Int) -> Int {
    override fun invoke(it: Int): Int {
        return it
    }
}
