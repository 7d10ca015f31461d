/*
 * Passes the width through so departing content exits toward the right.
 */
package com.welredex.ui.settings

internal object BackwardSlideOutOffset : (Int) -> Int {
    override fun invoke(it: Int): Int {
        return it
    }
}
