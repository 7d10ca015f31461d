/*
 * Returns the negation of its argument, so 1080 becomes -1080.
 */
package com.welredex.ui.screen

object NegatedOffsetEnd : (Int) -> Int by { -it }
