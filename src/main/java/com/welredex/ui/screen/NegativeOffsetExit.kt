/*
 * Target offset for leaving to the left: full width 1080 yields -1080.
 */
package com.welredex.ui.screen

object NegativeOffsetExit : (Int) -> Int by { -it }
