/*
 * Negates the width so the screen being left exits toward the left.
 */
package com.welredex.ui.settings

internal object ForwardSlideOutOffset : (Int) -> Int {
    override fun invoke(it: Int): Int {
        return -it
    }
}
