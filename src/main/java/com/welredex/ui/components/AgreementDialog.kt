/*
 * Shows a consent dialog that cannot be dismissed: a dimmed full-screen overlay with a centered
 * card. The card's content reports agree or disagree through the caller's callbacks. A protocol
 * link clicked in the content stores its ProtocolType in showProtocolDialog, which opens a second
 * full-screen dialog with the matching policy screen; clearing that state closes it again. While
 * the dialog is in composition, the system bar colors are replaced and then restored on dispose.
 * AgreementButton gives pill-shaped buttons whose background changes while pressed.
 */
package com.welredex.ui.components

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.welredex.ui.settings.PrivacyPolicyScreen
import com.welredex.ui.settings.TermsOfServiceScreen
import com.welredex.ui.theme.ThemeMode
import com.welredex.ui.theme.DarkBackground
import com.welredex.ui.theme.LightBackground

@Composable
fun AgreementDialog(
    onAgree: () -> Unit,
    onDisagree: () -> Unit,
    themeMode: ThemeMode,
    modifier: Modifier = Modifier
) {
    val isDarkMode = themeMode == ThemeMode.Dark
    val context = LocalContext.current
    
    // 根据主题模式设置颜色
    // This is a black scrim at 50% alpha drawn behind the card.
    val overlayColor = Color.Black.copy(alpha = 0.5f)
    val cardBackgroundColor = if (isDarkMode) Color(0xFF2A2A2A) else Color.White
    val textSecondaryColor = if (isDarkMode) Color(0xFFB0B0B0) else Color(0xFF5A5A5A)
    val textPrimaryColor = if (isDarkMode) Color(0xFFE0E0E0) else Color(0xFF4A4A4A)
    val linkColor = if (isDarkMode) Color(0xFF4A9EFF) else Color(0xFF1976D2)
    
    // 协议弹窗状态
    var showProtocolDialog by remember { mutableStateOf<ProtocolType?>(null) }
    
    // 设置系统栏颜色
    DisposableEffect(Unit) {
        // If the context is not an Activity, the safe cast yields null and the bar colors are left
        // alone.
        val window = (context as? Activity)?.window
        if (window != null) {
            // The current colors are saved before being overwritten so onDispose can put them
            // back. Because the effect is keyed on Unit, it runs once; a later theme change does
            // not recolor the bars.
            val originalStatusBarColor = window.statusBarColor
            val originalNavigationBarColor = window.navigationBarColor
            
            // 设置系统栏颜色
            window.statusBarColor = overlayColor.toArgb()
            // The navigation bar takes the card background color.
            window.navigationBarColor = cardBackgroundColor.toArgb()
            
            onDispose {
                // 恢复原始颜色
                window.statusBarColor = originalStatusBarColor
                window.navigationBarColor = originalNavigationBarColor
            }
        } else {
            onDispose { }
        }
    }
    
    // 处理返回键
    BackHandler(enabled = true) {
        // This handler is always enabled, so it takes every back press. If a protocol view is
        // open, back closes it; otherwise back does nothing, so it never leaves the screen.
        if (showProtocolDialog != null) {
            // 如果协议弹窗显示中，关闭协议弹窗
            showProtocolDialog = null
        }
        // 不退出应用
    }
    
    // The empty onDismissRequest and both dismiss flags set to false mean this dialog only goes
    // away when the caller stops composing it. usePlatformDefaultWidth = false lets the overlay
    // span the full width.
    Dialog(
        onDismissRequest = {
            // 不允许通过点击外部或按返回键关闭
        },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        // BoxWithConstraints supplies maxWidth and maxHeight, which the size and centering math
        // below uses.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(overlayColor)
                .clickable(enabled = false) { }
                .then(modifier)
        ) {
            // 卡片左右间距
            val contentPadding = 32.dp
            
            // 估算内容高度：标题(80.dp) + 正文(~400.dp) + 按钮区域(120.dp) + 边距(64.dp)
            val estimatedContentHeight = 80.dp + 400.dp + 120.dp + 64.dp
            // 最小卡片高度
            val minCardHeight = 500.dp
            // 最大卡片高度为屏幕高度的一半
            val maxCardHeight = maxHeight / 2
            // 实际卡片高度，不低于最小卡片高度
            val actualCardHeight = maxOf(minCardHeight, minOf(estimatedContentHeight, maxCardHeight))
            
            // 卡片满宽（减去左右间距）
            val cardWidth = maxWidth - (contentPadding * 2)
            
            // 计算卡片上边距，使卡片垂直居中
            val topPadding = (maxHeight - actualCardHeight) / 2
            
            // 协议内容卡片
            Card(
                    shape = RoundedCornerShape(32.dp),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
                    colors = CardDefaults.cardColors(containerColor = cardBackgroundColor),
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .offset(y = topPadding)
                        .width(cardWidth)
                        .height(actualCardHeight)
            ) {
                // onProtocolClick only sets state; the ProtocolViewDialog at the end of this
                // function reacts to it.
                AgreementDialogContent(
                    cardBackgroundColor = cardBackgroundColor,
                    isDarkMode = isDarkMode,
                    textSecondaryColor = textSecondaryColor,
                    onProtocolClick = { protocolType ->
                        showProtocolDialog = protocolType
                    },
                    textPrimaryColor = textPrimaryColor,
                    linkColor = linkColor,
                    onAgree = onAgree,
                    onDisagree = onDisagree,
                    context = context
                )
            }
        }
    }
    
    // 协议查看弹窗
    if (showProtocolDialog != null) {
        // The !! holds because the enclosing if has just checked the same state. This dialog is
        // composed outside the agreement Dialog, so it opens as its own window.
        ProtocolViewDialog(
            protocolType = showProtocolDialog!!,
            themeMode = themeMode,
            onDismiss = { showProtocolDialog = null }
        )
    }
}

// 通用按钮组件
@Composable
internal fun AgreementButton(
    text: String,
    onClick: () -> Unit,
    isPrimary: Boolean,
    isDarkMode: Boolean,
    modifier: Modifier = Modifier
) {
    // The same interaction source is passed to clickable below, so its press state drives the
    // background color.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    // The color is chosen from three flags: primary or not, dark or light, pressed or not. Each of
    // the four style combinations has a darker pressed shade.
    val targetBgColor = if (isPrimary) {
        if (isDarkMode) {
            if (isPressed) Color(0xFF4D4D4D) else Color(0xFF666666)
        } else {
            if (isPressed) Color(0xFFD0D0D0) else Color(0xFFE0E0E0)
        }
    } else {
        if (isDarkMode) {
            if (isPressed) Color(0xFF2A2A2A) else Color(0xFF343434)
        } else {
            if (isPressed) Color(0xFFF0F0F0) else Color.White
        }
    }

    // The text color ignores press state and uses the same values as textPrimaryColor and
    // textSecondaryColor in AgreementDialog.
    val targetTextColor = if (isPrimary) {
        if (isDarkMode) Color(0xFFE0E0E0) else Color(0xFF4A4A4A)
    } else {
        if (isDarkMode) Color(0xFFB0B0B0) else Color(0xFF5A5A5A)
    }

    // The caller's modifier comes first, so its width applies before the fixed 56.dp height. The
    // 28.dp corner radius is half that height, which rounds the ends fully. With indication set to
    // null, the background shade is the only press feedback.
    Box(
        modifier = modifier
            .height(56.dp)
            .clip(RoundedCornerShape(28.dp))
            .background(targetBgColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = targetTextColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}

// 协议查看弹窗组件
@Composable
private fun ProtocolViewDialog(
    protocolType: ProtocolType,
    themeMode: ThemeMode,
    onDismiss: () -> Unit
) {
    // This dialog keeps the default dismiss flags, so back or an outside tap calls onDismiss,
    // which clears showProtocolDialog.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        // The box fills the whole window with the theme background, so the view covers everything
        // beneath it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(if (themeMode == ThemeMode.Dark) DarkBackground else LightBackground),
            contentAlignment = Alignment.TopStart
        ) {
            // Both screens get onDismiss as their back action. Any other ProtocolType value
            // renders an empty box.
            when (protocolType) {
                ProtocolType.PRIVACY_POLICY -> PrivacyPolicyScreen(
                    onBackClick = onDismiss,
                    themeMode = themeMode,
                    modifier = Modifier.fillMaxSize()
                )
                ProtocolType.TERMS_OF_SERVICE -> TermsOfServiceScreen(
                    onBackClick = onDismiss,
                    themeMode = themeMode,
                    modifier = Modifier.fillMaxSize()
                )
                else -> {}
            }
        }
    }
}
