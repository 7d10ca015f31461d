/*
 * Shared empty callback, usable wherever a no-argument action must do nothing.
 */
package com.welredex.ui.components

internal val AgreementDialogNoOp: () -> Unit = {}
