/*
 * The three actions that CapsuleButton can show as icons.
 */
package com.welredex.ui.components

enum class CapsuleButtonType {
    START, PAUSE, STOP
}
