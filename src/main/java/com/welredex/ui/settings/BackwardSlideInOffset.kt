/*
 * Negates the width so returning content slides in from the left.
 */
package com.welredex.ui.settings

internal object BackwardSlideInOffset : (Int) -> Int {
    override fun invoke(it: Int): Int {
        return -it
    }
}
