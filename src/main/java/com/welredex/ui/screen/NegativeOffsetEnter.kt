/*
 * Initial offset for entering from the left: full width 1080 yields -1080.
 */
package com.welredex.ui.screen

object NegativeOffsetEnter : (Int) -> Int by { -it }
