/*
 * Handles taps on annotated text: for a character offset, it looks for link annotations covering
 * that position and sets the shared dialog state to the matching protocol.
 */
package com.welredex.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString

class ProtocolLinkClickHandler(
    private val annotatedText: AnnotatedString,
    private val showProtocolDialog: MutableState<ProtocolType?>
) : (Int) -> Unit {
    override fun invoke(offset: Int) {
        // 检查隐私政策链接
        annotatedText.getStringAnnotations(tag = "PRIVACY_POLICY", start = offset, end = offset)
            .firstOrNull()?.let {
                showProtocolDialog.value = ProtocolType.PRIVACY_POLICY
            }
        
        // 检查用户协议链接
        annotatedText.getStringAnnotations(tag = "TERMS_OF_SERVICE", start = offset, end = offset)
            .firstOrNull()?.let {
                showProtocolDialog.value = ProtocolType.TERMS_OF_SERVICE
            }
    }
}
