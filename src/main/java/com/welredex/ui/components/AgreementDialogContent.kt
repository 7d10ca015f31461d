package com.welredex.ui.components

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welredex.R

// 协议弹窗内容：标题、带链接的说明文字、同意/不同意按钮
@Composable
fun AgreementDialogContent(
    cardBackgroundColor: Color,
    isDarkMode: Boolean,
    textSecondaryColor: Color,
    onProtocolClick: (ProtocolType) -> Unit,
    textPrimaryColor: Color,
    linkColor: Color,
    onAgree: () -> Unit,
    onDisagree: () -> Unit,
    context: Context
) {
    val privacyPolicy = stringResource(R.string.privacy_policy)
    val termsOfService = stringResource(R.string.terms_of_service)
    val message = stringResource(R.string.agreement_message, privacyPolicy, termsOfService)
    // The two link texts carry the tags that ProtocolLinkClickHandler looks up.
    val annotatedText = buildAnnotatedString {
        append(message)
        listOf("PRIVACY_POLICY" to privacyPolicy, "TERMS_OF_SERVICE" to termsOfService).forEach { (tag, link) ->
            val start = message.indexOf(link)
            addStringAnnotation(tag = tag, annotation = link, start = start, end = start + link.length)
            addStyle(SpanStyle(color = linkColor), start, start + link.length)
        }
    }

    // The handler writes the tapped link here; it is handed on to onProtocolClick and cleared, so
    // the same link opens again next time.
    val tappedProtocol = remember { mutableStateOf<ProtocolType?>(null) }
    LaunchedEffect(tappedProtocol.value) {
        tappedProtocol.value?.let {
            onProtocolClick(it)
            tappedProtocol.value = null
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(cardBackgroundColor)
            .padding(32.dp)
    ) {
        Text(
            text = stringResource(R.string.agreement_title),
            color = textPrimaryColor,
            fontSize = 22.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(24.dp))

        @Suppress("DEPRECATION")
        ClickableText(
            text = annotatedText,
            style = TextStyle(color = textSecondaryColor, fontSize = 16.sp, lineHeight = 24.sp),
            onClick = ProtocolLinkClickHandler(annotatedText, tappedProtocol),
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
        )

        Spacer(modifier = Modifier.height(24.dp))

        AgreementButton(
            text = stringResource(R.string.agree),
            onClick = onAgree,
            isPrimary = true,
            isDarkMode = isDarkMode,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(12.dp))

        // 不同意则通知调用方并关闭应用
        AgreementButton(
            text = stringResource(R.string.disagree),
            onClick = { onDisagree(); CloseActivityAction(context)() },
            isPrimary = false,
            isDarkMode = isDarkMode,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
