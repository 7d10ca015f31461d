/*
 * Initial offset that starts content one full width to the right.
 */
package com.welredex.ui.screen

object PositiveOffsetEnter : (Int) -> Int by { it }
