/*
 * File-private empty callback; code in other files cannot reference it.
 */
package com.welredex.ui.components

private val AgreementDialogNoOpInner: () -> Unit = {}
