/*
 * Target offset that moves content one full width to the right.
 */
package com.welredex.ui.screen

object PositiveOffsetExit : (Int) -> Int by { it }
