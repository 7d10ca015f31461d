/*
 * Draws the white-noise screen with a record that spins while a sound plays, a tonearm that swings
 * between two angles, a bottom row of sound cards, and a right swipe that goes back. Everything
 * reads one state object from the ViewModel: the play state drives the record and tonearm, and the
 * sound list and current sound drive the cards. Taps on the record and the cards go to the
 * ViewModel. The list's scroll position is written back to the ViewModel and restored from it, so
 * a newly created screen reopens where the list was left. SoundCard draws one card and reports
 * taps through the callback it is given.
 */
package com.welredex.ui.whitenoise

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.welredex.R
import com.welredex.data.model.WhiteNoiseSound
import com.welredex.ui.theme.ThemeMode
import com.welredex.ui.util.rememberScreenScale
import com.welredex.viewmodel.WhiteNoisePlayState
import com.welredex.viewmodel.WhiteNoiseUiState
import com.welredex.viewmodel.WhiteNoiseViewModel
import kotlinx.coroutines.delay

/**
 * 白噪音主界面（完整动画效果）
 * - 黑胶唱片旋转动画
 * 仅在播放时旋转，暂停时静止
 * - 唱臂动画
 * 播放时落下，暂停时抬起
 * 通过 graphicsLayer 设置正确的旋转中心点
 * - 向右滑动返回
 */
@Composable
fun WhiteNoiseScreen(
    onBackClick: () -> Unit,
    themeMode: ThemeMode,
    modifier: Modifier = Modifier
) {
    // The context is read only to give the ViewModel its application context, so the ViewModel
    // never holds the Activity-level context of the composition.
    val context = LocalContext.current
    // The factory's initializer runs only when the owner's store has no WhiteNoiseViewModel yet;
    // later recompositions and configuration changes get the same instance back.
    val viewModel: WhiteNoiseViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                WhiteNoiseViewModel(context.applicationContext)
            }
        }
    )
    // collectAsState recomposes this screen each time the ViewModel emits a new state, and every
    // derived value below is recomputed from it.
    val uiState by viewModel.uiState.collectAsState()

    val scale = rememberScreenScale()                    // 界面布局缩放比例
    // screenWidthDp is an integer count of dp; it is turned into a Float so it can be mixed with
    // the scaled sizes for centring.
    val screenWidthDp = LocalConfiguration.current.screenWidthDp.toFloat()  // 逻辑像素宽度
    
    // 在作用域外计算尺寸和位置（用于唱臂居中对齐唱片）
    val recordSize = 348f * scale            // 唱片尺寸：348 * 缩放
    // Example: with a 392 dp screen and scale 1, recordSize is 348 and recordX is (392 - 348) / 2
    // = 22 dp.
    val recordX = (screenWidthDp - recordSize) / 2  // 居中：(可用宽度 - 尺寸) / 2

    // Only ThemeMode.Dark picks the dark palette; every other mode falls through to the light
    // colours and icons.
    val isDark = themeMode == ThemeMode.Dark
    val bgColor = Color(if (isDark) 0xFF191919 else 0xFFF5F5F5)
    val titleColor = Color(if (isDark) 0xFFE0E0E0 else 0xFF2D2D2D)
    val cardBorderColor = Color(if (isDark) 0xFFB0B0B0 else 0xFF666666)
    val cardBgColor = if (isDark) Color(0xFF2A2A2A) else Color.White
    val cardImageBgColor = Color(if (isDark) 0xFF424242 else 0xFFF5F5F5)
    val cardTextColor = Color(if (isDark) 0xFFA6A6A6 else 0xFF4D4D4D)
    val backIcon = if (isDark) R.drawable.ic_back_darkmode else R.drawable.ic_back

    // 水平拖动的累计距离，用于右滑返回
    var dragOffset by remember { mutableFloatStateOf(0f) }
    val navBarPadding = WindowInsets.navigationBars.asPaddingValues()
    // Any play state other than PLAYING counts as stopped, so the record stays still and the
    // tonearm rests at -25 degrees.
    val isPlaying = uiState.playState == WhiteNoisePlayState.PLAYING

    // ========== 黑胶唱片旋转动画（每帧手动累加角度，120°/s）==========
    var rotationAngle by remember { mutableFloatStateOf(0f) }
    // Keyed on isPlaying, so each change cancels the previous loop at its delay and starts a new
    // one. Because rotationAngle is remembered, a pause freezes the record at its current angle,
    // and playing again continues from there.
    LaunchedEffect(isPlaying) {
        if (!isPlaying) return@LaunchedEffect
        while (true) {
            delay(16)
            // Each tick adds 120 * 16 / 1000 = 1.92 degrees, so one turn takes 187.5 ticks. The
            // modulo keeps the angle in [0, 360). The speed comes from counting ticks, not from
            // measuring time, so any delay longer than 16 ms slows the turn.
            rotationAngle = (rotationAngle + 120f * 16 / 1000f) % 360f
        }
    }

    // ========== 唱臂动画 ==========
    val tonearmAngle by animateFloatAsState(
        targetValue = if (isPlaying) 0f else -25f,  // 播放时落下(0度)，暂停时抬起(-25度)
        animationSpec = tween(durationMillis = 500, easing = FastOutSlowInEasing),  // 定义唱臂旋转过程
        label = "tonearm"
    )

// ========== 布局参数计算 ==========
    val backSize = 32f * scale         // 返回按钮尺寸：32 * 缩放

    // Used as padding on the title Column, so they move the title from the top-left corner rather
    // than setting an absolute offset.
    val titleLeft = 28f * scale         // 标题水平位置：28 * 缩放
    val titleTop = 114f * scale         // 标题垂直位置：114 * 缩放

    // This is the same vertical offset used by the record's Box, so the tonearm values below are
    // placed against this record position.
    val recordTop = scale * 228.5f      // 唱片垂直位置：228.5 * 缩放

    /**
     * 唱臂基准点X坐标 = recordX + 259 * scale
     *
     * rotationZ 只影响绘制，不影响布局位置；
     * transformOrigin.pivotFractionY 决定旋转的支点。
     */
    val tonearmBaseX = recordX + 259f * scale

    /**
     * 旋转支点在控件内部的垂直比例。
     */
    val pivotFractionY = 0.1295f

    /**
     * 唱臂垂直位置：98 * 缩放
     */
    val tonearmBaseY = 98f * scale

    /**
     * 唱臂宽度：88 * 缩放
     */
    val tonearmWidth = 88f * scale

    // The bottom navigation bar inset is applied before the gesture detector and content, so the
    // card row sits above the navigation bar. The whole padded area still takes part in the swipe.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(bgColor)
            .padding(bottom = navBarPadding.calculateBottomPadding())
            .pointerInput(Unit) {
                // dragAmount is in pixels and is positive to the right. Example: dragging 200 px
                // right and then 60 px back gives 140, which is not more than 150, so nothing
                // happens. The threshold is in raw pixels, so the distance needed in dp shrinks on
                // denser screens. A cancelled drag and every finished drag reset the total to
                // zero.
                detectHorizontalDragGestures(
                    onDragStart = { _ -> dragOffset = 0f },
                    onDragEnd = {
                        if (dragOffset > 150f) onBackClick()
                        dragOffset = 0f
                    },
                    onDragCancel = { dragOffset = 0f },
                    onHorizontalDrag = { _, dragAmount -> dragOffset += dragAmount }
                )
            }
    ) {
        // 内容容器
        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // ── 返回按钮（顶部左侧）──
            Box(
                modifier = Modifier.padding(start = 24.dp, top = 60.dp)
            ) {
                // indication = null removes the ripple, so a tap gives no visual feedback before
                // onBackClick runs.
                Image(
                    painter = painterResource(backIcon),
                    contentDescription = stringResource(R.string.back_description),
                    modifier = Modifier
                        .size(backSize.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = onBackClick
                        )
                )
            }
            
            // ── 标题区（顶部左侧）──
            Column(
                modifier = Modifier.padding(start = titleLeft.dp, top = titleTop.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Setting the line height equal to the font size stacks the two words tightly,
                // each 36 * scale sp high.
                Text(
                    text = "Ambient",
                    color = titleColor,
                    fontSize = (36f * scale).sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = (36f * scale).sp
                )
                Text(
                    text = "Sounds",
                    color = titleColor,
                    fontSize = (36f * scale).sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = (36f * scale).sp
                )
            }
            
            // ── 黑胶唱片（手动旋转角度、动画可控）──
            Box(
                modifier = Modifier
                    .size(recordSize.dp)
                    .offset(x = recordX.dp, y = recordTop.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        // Only the ViewModel handles the tap here; the rotation and the tonearm
                        // change only when it publishes a new playState.
                        viewModel.onVinylRecordClick()
                    }
            ) {
                // Only this layer is rotated. The glare image is drawn after it, on top and
                // unrotated, so its highlight stays still while the record turns.
                Image(
                    painter = painterResource(
                        if (isDark) R.drawable.vinyl_record_darkmode 
                        else R.drawable.vinyl_record
                    ),
                    contentDescription = stringResource(R.string.white_noise_title),
                    modifier = Modifier
                        .fillMaxSize()
                        .rotate(rotationAngle),
                    contentScale = ContentScale.Fit
                )

                // ── 唱片光泽叠加层（覆盖全片）──
                Image(
                    painter = painterResource(R.drawable.vinyl_record_glare),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
            }
            
            // ── 唱臂（通过graphicsLayer设置旋转中心点）──
            Image(
                painter = painterResource(R.drawable.tonearm),
                contentDescription = null,
                modifier = Modifier
                    .width(tonearmWidth.dp)
                    .offset(
                        x = tonearmBaseX.dp,
                        y = tonearmBaseY.dp
                    )
                    .graphicsLayer {
                        // rotationZ changes only drawing, not layout. Positive values turn
                        // clockwise, so the -25 degree rest angle turns the arm 25 degrees
                        // anticlockwise. The angle is read inside the layer block, so animation
                        // frames update the layer without a new layout pass.
                        rotationZ = tonearmAngle
                        // The pivot is at the horizontal centre, 12.95% down the image height. The
                        // drawn height is set by ContentScale.FillWidth from the 88 * scale dp
                        // width, so the pivot moves with the image's aspect ratio.
                        transformOrigin = TransformOrigin(
                            pivotFractionX = 0.5f,
                            pivotFractionY = pivotFractionY
                        )
                    },
                contentScale = ContentScale.FillWidth
            )
            
            // ── 音效卡片横向滚动列表（底部）──
            val listState = rememberLazyListState(
                initialFirstVisibleItemIndex = uiState.scrollIndex,
                initialFirstVisibleItemScrollOffset = uiState.scrollOffset
            )
            // A new ViewModel reads the saved position in the background, after the list's first
            // frame; the list moves there once it arrives.
            LaunchedEffect(uiState.scrollRestored) {
                // scrollToItem jumps without animating. If scrollRestored is already true in the
                // first composition, this only reapplies the position the list started at.
                if (uiState.scrollRestored) listState.scrollToItem(uiState.scrollIndex, uiState.scrollOffset)
            }

            // 监听滚动状态，实时保存到 ViewModel
            LaunchedEffect(listState.firstVisibleItemIndex, listState.firstVisibleItemScrollOffset) {
                // Runs after every scroll change, so the ViewModel always holds the latest
                // position for the next time the screen is created. Until the saved position is
                // restored, the list's start would overwrite it, so nothing is saved.
                if (uiState.scrollRestored) viewModel.saveScrollPosition(
                    listState.firstVisibleItemIndex,
                    listState.firstVisibleItemScrollOffset
                )
            }

            // Example at scale 1: 17 dp at each end and 14 dp between 140 dp cards, so the first
            // card starts 17 dp from the left edge.
            val contentPadding = PaddingValues(start = (17f * scale).dp, end = (17f * scale).dp)
            LazyRow(
                state = listState,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(bottom = backSize.dp),
                contentPadding = contentPadding,
                horizontalArrangement = Arrangement.spacedBy((14f * scale).dp)
            ) {
                // Items are not keyed, so the saved scrollIndex refers to a position in
                // uiState.sounds, not to a particular sound.
                items(uiState.sounds) { sound ->
                    // Selection compares ids; with no current sound, no card is selected.
                    val isSelected = uiState.currentSound?.id == sound.id
                    // A new onClick object is built on each composition of the item. The card only
                    // calls it and does not look inside it.
                    SoundCard(
                        sound = sound,
                        isSelected = isSelected,
                        onClick = SoundSelectHandler(viewModel, sound),
                        cardBackgroundColor = cardBgColor,
                        innerBackgroundColor = cardImageBgColor,
                        textColor = cardTextColor,
                        scale = scale
                    )
                }
            }
        }
    }
}

/**
 * 音效卡片
 */
@Composable
internal fun SoundCard(
    sound: WhiteNoiseSound,
    isSelected: Boolean,
    onClick: () -> Unit,
    cardBackgroundColor: Color,
    innerBackgroundColor: Color,
    textColor: Color,
    scale: Float,
    modifier: Modifier = Modifier
) {
    // All card measurements are design values multiplied by the screen scale and used as dp, so
    // the card keeps its proportions on any screen.
    val cardWidth = 140f * scale           // 卡片宽度：140 * 缩放
    val cardHeight = 180f * scale          // 卡片高度：180 * 缩放
    val cardRadius = 20f * scale           // 卡片圆角：20 * 缩放
    val imageRadius = 16f * scale           // 图片圆角：16 * 缩放
    val imageWidth = 130f * scale           // 图片宽度：130 * 缩放
    val imageHeight = 170f * scale          // 图片高度：170 * 缩放
    // A 5 dp inset on every side fits exactly: 5 + 130 + 5 = 140 wide and 5 + 170 + 5 = 180 tall.
    val imageOffset = 5f * scale            // 图片偏移：5 * 缩放
    // This is equal to imageWidth, so the square cover fills the full inner width and leaves a 170
    // - 130 = 40 unit band below it for the name.
    val imageContent = 130f * scale         // 图片内容尺寸：130 * 缩放
    val textStartPadding = 8f * scale       // 文字水平偏移：8 * 缩放
    // At 138 the name starts 8 units below the cover's bottom edge at 130, inside the 40 unit
    // band.
    val textTopOffset = 138f * scale        // 文字垂直偏移：138 * 缩放
    // The selection colour is the same in light and dark themes.
    val selectedBorderColor = Color(0xFFFF5252)  // 选中边框颜色
    val selectedBorderWidth = scale * 2.5f   // 选中边框宽度：2.5 * 缩放
    val shadowElevation = 8f * scale        // 阴影高度：8 * 缩放

    // Modifier order matters here. The shadow is drawn first with the rounded shape, then content
    // is clipped, then the background is painted, and the border comes last so it lies on top of
    // the background. An unselected card adds an empty Modifier in place of the border.
    val cardModifier = modifier
        .size(width = cardWidth.dp, height = cardHeight.dp)
        .shadow(
            elevation = shadowElevation.dp,
            shape = RoundedCornerShape(cardRadius.dp),
            ambientColor = Color(0x281B2129),
            spotColor = Color(0x3E1B2129)
        )
        .clip(RoundedCornerShape(cardRadius.dp))
        .background(cardBackgroundColor)
        .then(
            if (isSelected) Modifier.border(
                width = selectedBorderWidth.dp,
                color = selectedBorderColor,
                shape = RoundedCornerShape(cardRadius.dp)
            ) else Modifier
        )

    // clickable wraps the whole card, so any point in the 140 x 180 area selects the sound, with
    // no ripple.
    Box(
        modifier = cardModifier
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            )
    ) {
        // 图片区域背景
        Box(
            modifier = Modifier
                .size(width = imageWidth.dp, height = imageHeight.dp)
                .offset(x = imageOffset.dp, y = imageOffset.dp)
                .clip(RoundedCornerShape(imageRadius.dp))
                .background(innerBackgroundColor)
        ) {
            // ContentScale.Crop fills the square and cuts off any overflow. Only the top corners
            // are rounded here; the bottom corners are rounded by the clip on the inner Box.
            Image(
                painter = painterResource(sound.coverRes),
                contentDescription = stringResource(sound.nameRes),
                modifier = Modifier
                    .size(imageContent.dp)
                    .align(Alignment.TopStart)
                    .clip(RoundedCornerShape(topStart = imageRadius.dp, topEnd = imageRadius.dp)),
                contentScale = ContentScale.Crop
            )
            
            // 音效名称文字
            Text(
                text = stringResource(sound.nameRes),
                modifier = Modifier.offset(x = textStartPadding.dp, y = textTopOffset.dp),
                color = textColor,
                fontSize = (18f * scale).sp,  // 文字大小：18 * 缩放
                fontWeight = FontWeight.Normal,
                maxLines = 1
            )
        }
    }
}
