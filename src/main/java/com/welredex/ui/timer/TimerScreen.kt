/*
 * Renders a countdown timer screen driven by a TimerViewModel's uiState flow, plus a "time is up"
 * card and a pulsing stop button. TimerScreen turns the current TimerState, total minutes and
 * remaining seconds into three values: an arc angle, a large minute number and an optional seconds
 * line. It animates an arrow toward that angle and draws it on a Canvas layered over a TimerDial.
 * User actions go back to the view model as calls: setTime from the dial, and startTimer,
 * pauseTimer or stopTimer from the capsule buttons, which are chosen per state. The landscape and
 * portrait layouts repeat the same dial stack and differ only in where the header and buttons go.
 * Every size is multiplied by rememberScreenScale, so proportions stay the same across screen
 * sizes.
 */
package com.welredex.ui.timer

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.StartOffsetType
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.welredex.R
import com.welredex.ui.components.CapsuleButton
import com.welredex.ui.components.CapsuleButtonType
import com.welredex.ui.components.TimerDial
import com.welredex.ui.theme.DarkBackground
import com.welredex.ui.theme.LightBackground
import com.welredex.ui.theme.LightOnSurface
import com.welredex.ui.theme.LightOnSurfaceVariant
import com.welredex.ui.util.rememberScreenScale
import com.welredex.viewmodel.TimerState
import com.welredex.viewmodel.TimerViewModel
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * Draws the whole timer UI from the latest uiState value. Pass a viewModel to share an existing
 * instance; otherwise one is fetched from the current ViewModelStoreOwner through a factory.
 * Passing isLandscape = true forces the landscape layout, but a screen wider than it is tall also
 * selects landscape, so passing false does not force portrait.
 */
@Composable
fun TimerScreen(
    modifier: Modifier = Modifier,
    viewModel: TimerViewModel? = null,
    isLandscape: Boolean = false,
    isDarkMode: Boolean = false
) {
    // The context is captured into the factory lambda below and handed to the TimerViewModel
    // constructor.
    val context = LocalContext.current
    // The factory only runs when the owner holds no TimerViewModel yet. Later recompositions get
    // the same instance back, so the view model keeps the context from the composition that
    // created it.
    val timerViewModel = viewModel ?: viewModel<TimerViewModel>(
        factory = viewModelFactory {
            initializer { TimerViewModel(context) }
        }
    )

    // Each new value emitted by uiState triggers recomposition, and the dial values, animation
    // spec and button set below are all recomputed from it.
    val uiState by timerViewModel.uiState.collectAsState()

    // Scale factor for responsive sizing
    val scale = rememberScreenScale()

    // Screen dimensions for orientation detection
    val configuration = LocalConfiguration.current

    // This local val shadows the parameter, so the rest of the function sees the combined
    // decision: forced by the caller, or picked by screen shape.
    val isLandscape = isLandscape || configuration.screenWidthDp > configuration.screenHeightDp

    // Calculate dial values based on timer state
    val dialState = when (uiState.state) {
        // Idle and finished both show 0 minutes with a 1-degree arc. The non-zero angle keeps the
        // arrow condition (dialAngle > 0) true, so the arrow sits just clockwise of 12 o'clock
        // instead of disappearing.
        TimerState.INITIAL, TimerState.FINISHED -> Triple(1.0f, 0, null)
        // While setting, the arc reflects the chosen minutes and there is no seconds line, so the
        // center shows the minutes label.
        TimerState.SETTING -> {
            // Six degrees per minute. For 25 minutes, 360 * 25 / 60 = 150, which after the -90
            // shift below points the arrow at roughly 5 o'clock. Sixty or more minutes gives 360
            // or more, which fails the arrow's < 360 check and hides it. Zero minutes falls back
            // to 1 degree, as in the idle case.
            val arc = if (uiState.totalMinutes == 0) 1.0f else 360.0f * (uiState.totalMinutes / 60.0f)
            Triple(arc, uiState.totalMinutes, null)
        }
        // Running and paused share one calculation, so a paused dial freezes at the same angle the
        // running dial last showed.
        TimerState.RUNNING, TimerState.PAUSED -> {
            // This guard keeps totalSeconds from being 0 in the division below; the zero case then
            // becomes 1 degree through the max at the end.
            val arc = if (uiState.totalMinutes == 0) {
                0.0f
            } else {
                val totalSeconds = uiState.totalMinutes * 60
                // Float divided by an Int is float division, so partial minutes survive. For
                // example, 750 of 1500 seconds gives 0.5.
                val remainingRatio = uiState.remainingSeconds.toFloat() / totalSeconds
                // Multiplying totalMinutes by remaining / (totalMinutes * 60) reduces to
                // remainingSeconds / 60, so the arc depends only on the remaining time: 0.1 degree
                // per second left.
                val currentMinutes = uiState.totalMinutes * remainingRatio
                // Continuing the example: 25 * 0.5 = 12.5 minutes, and 12.5 / 60 * 360 = 75
                // degrees of arc.
                currentMinutes / 60.0f * 360.0f
            }
            // Integer division and remainder split the seconds for display. For 750 seconds that
            // gives 12 and 30, and the non-null seconds value switches the second text line from
            // the label to the seconds.
            val remainingMinutes = uiState.remainingSeconds / 60
            val remainingSecondsInMinute = uiState.remainingSeconds % 60
            // When the remaining time reaches 0, the arc would be 0 and fail the arrow's > 0
            // check. Clamping to 1 degree keeps the arrow visible through the final second.
            Triple(max(arc, 1.0f), remainingMinutes, remainingSecondsInMinute)
        }
    }

    // This is the arc in degrees clockwise from 12 o'clock. It drives both the arrow target and
    // whether the arrow is drawn at all.
    val dialAngle = dialState.first
    val currentMinute = dialState.second
    // This is null outside RUNNING and PAUSED. The center text uses that null to show the minutes
    // label and its smaller font instead of the seconds.
    val remainingSeconds = dialState.third

    // Arrow angle calculation with animation (0 degrees points to 12 o'clock)
    val targetAngle = dialAngle - 90.0f
    
    // Animation duration based on timer state
    val animationSpec = when (uiState.state) {
        // The spec is picked per state, so the same target change animates with 150, 1000 or 400
        // ms depending on the current TimerState. All three use the same FastOutSlowIn easing.
        TimerState.SETTING -> tween<Float>(durationMillis = 150, easing = FastOutSlowInEasing)  // Fast response for user interaction
        TimerState.RUNNING -> tween<Float>(durationMillis = 1000, easing = FastOutSlowInEasing) // Smooth continuous movement
        else -> tween<Float>(durationMillis = 400, easing = FastOutSlowInEasing) // Quick transition for state changes
    }
    
    // Animate the arrow angle changes
    val arrowAngle by animateFloatAsState(
        targetValue = targetAngle,
        animationSpec = animationSpec,
        label = "arrowAngle"
    )

    // Color scheme
    val background = if (isDarkMode) DarkBackground else LightBackground
    // Light mode draws on theme colors for text, while dark mode uses fixed ARGB literals. The
    // inner circle and control center colors below are literals in both modes.
    val textColor = if (isDarkMode) Color(0xFFFFFFFF) else LightOnSurface
    val secondaryTextColor = if (isDarkMode) Color(0xFF7C7C7C) else LightOnSurfaceVariant
    val innerCircleColor = if (isDarkMode) Color(0xFF2A2A2A) else Color(0xFFF5F5F5)
    val controlCenterColor = if (isDarkMode) Color(0xFF343434) else Color(0xFFE8E8E8)
    
    // Calculate sizes based on screen scale
    val dialSize = (400 * scale).dp
    // The three nested circles are the 400 dp dial, a 235 dp shaded disc and the 180 dp control
    // center. The control center's 90 dp radius equals the arrow radius used in the Canvas.
    val innerCircleSize = (235 * scale).dp
    val controlCenterSize = (180 * scale).dp
    // This top padding applies only in portrait, pushing the header and dial down from the top
    // edge.
    val headerPadding = (103 * scale).dp
    val headerFontSize = (20 * scale).sp
    // This is reused for two things: the gap under the portrait header and the end padding of the
    // landscape button column.
    val centerSpacing = (30 * scale).dp
    val minuteFontSize = (64 * scale).sp
    val labelFontSize = (14 * scale).sp
    // The seconds text is drawn larger than the minutes label it replaces, so the second line
    // changes size when running starts or stops.
    val secondsFontSize = (21 * scale).sp
    val buttonTopPadding = (57 * scale).dp
    // This spacing is negative, so neighbouring buttons in the running and paused states are
    // pulled 8 dp (scaled) together instead of being spaced apart.
    val buttonSpacing = (-8 * scale).dp

    // The dial only accepts touches while the time can be set
    val allowsHitTesting = uiState.state == TimerState.INITIAL || uiState.state == TimerState.SETTING

    // The root fills the screen with the mode background. Its two branches are exclusive, chosen
    // on each recomposition from isLandscape.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(background),
        contentAlignment = Alignment.TopStart
    ) {
        // Landscape when isLandscape is true OR screen width > height
        if (isLandscape) {
            // Landscape: center the dial in middle
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Children of this Box draw in declaration order, so the layers stack as dial,
                // shaded disc, arrow, then control center on top. That order is what lets the
                // control center cover the inner end of the arrow. The landscape layout has no
                // header text.
                Box(
                    modifier = Modifier.size(dialSize),
                    contentAlignment = Alignment.Center
                ) {
                    // Timer Dial
                    TimerDial(
                        timerState = uiState.state,
                        totalMinutes = uiState.totalMinutes,
                        remainingSeconds = uiState.remainingSeconds,
                        onTimeChanged = { minutes ->
                            timerViewModel.setTime(minutes)
                        },
                        modifier = Modifier.fillMaxSize(),
                        enabled = allowsHitTesting,
                        isDarkMode = isDarkMode
                    )

                    // Soft inner background
                    Box(
                        modifier = Modifier.size(innerCircleSize),
                        contentAlignment = Alignment.Center
                    ) {
                        // Because elevation is positive, shadow clips to CircleShape by default,
                        // so the background that follows fills only the circle and casts a soft
                        // circular shadow.
                        Box(
                            modifier = Modifier
                                .size(innerCircleSize)
                                .shadow(
                                    elevation = (8 * scale).dp,
                                    shape = CircleShape,
                                    spotColor = Color.Black.copy(alpha = 0.1f)
                                )
                                .background(
                                    color = innerCircleColor,
                                    shape = CircleShape
                                )
                        )
                    }

                    // Center arrow
                    if (dialAngle > 0f && dialAngle < 360f) {
                        // Custom arrow drawing using Canvas
                        Canvas(
                            modifier = Modifier
                                .size(dialSize) // Same size as the dial
                                .fillMaxSize()
                        ) {
                            // The Canvas is sized to the dial, so its center is the dial center
                            // and matches the center of the control circle.
                            val centerX = size.width / 2
                            val centerY = size.height / 2
                            // This radius equals the control center radius (180 / 2), so the
                            // untrimmed tip point lies exactly on that circle's edge.
                            val radius = (90 * scale).dp.toPx() // Circle radius

                            // Convert angle to radians
                            val angleInRadians = arrowAngle * Math.PI.toFloat() / 180.0f

                            // Calculate the tip position on the circle's edge
                            val tipX = centerX + cos(angleInRadians) * radius
                            // Canvas y grows downward. With arrowAngle = dialAngle - 90, an angle
                            // of -90 puts the tip straight above center and larger angles move it
                            // clockwise. For dialAngle 150, arrowAngle 60 gives cos 0.5 and sin
                            // 0.87: a tip down and to the right.
                            val tipY = centerY + sin(angleInRadians) * radius

                            // Calculate the angle of the arrow line (from center to tip)
                            val arrowAngleRadians = atan2(
                                tipY - centerY,
                                tipX - centerX
                            )

                            // Arrow dimensions (scaled proportionally)
                            val arrowLength = (15 * scale).dp.toPx()      // Length from tip to base, also the base width
                            // The atan2 above recovers the same direction as angleInRadians,
                            // normalised to the range -π to π. Every offset below therefore runs
                            // along the radius through the tip.
                            val trimLengthOffset = (12 * scale).dp.toPx() // Offset of the tip beyond the circle

                            // Calculate the trimmed end point (allow arrow to intersect with border)
                            val trimX = tipX + cos(arrowAngleRadians) * trimLengthOffset
                            // At scale 1 the trimmed tip sits 90 + 12 = 102 dp from center, so it
                            // pokes 12 dp past the control circle.
                            val trimY = tipY + sin(arrowAngleRadians) * trimLengthOffset

                            // Calculate the arrow's wide end points (right angle from the line)
                            val baseX = trimX - cos(arrowAngleRadians) * arrowLength
                            // Stepping back 15 dp along the radius puts the base at 87 dp, 3 dp
                            // inside the control circle edge. The control center, drawn after this
                            // Canvas, covers that sliver, so the arrow appears to grow out of the
                            // circle.
                            val baseY = trimY - sin(arrowAngleRadians) * arrowLength

                            // Calculate the perpendicular offset for arrow width
                            val perpAngle = arrowAngleRadians + (Math.PI / 2).toFloat()
                            // A quarter turn from the radius gives the base direction. Half of
                            // arrowLength on each side makes the base 15 dp wide, as wide as the
                            // arrow is long.
                            val offsetX = cos(perpAngle) * arrowLength / 2
                            val offsetY = sin(perpAngle) * arrowLength / 2

                            // Left and right points of the arrow's wide base
                            val leftX = baseX + offsetX
                            // The two base corners are mirrored about the radius, so the triangle
                            // is isosceles with its point facing outward.
                            val leftY = baseY + offsetY
                            val rightX = baseX - offsetX
                            val rightY = baseY - offsetY

                            // Create the arrow path (triangle)
                            val arrowPath = Path().apply {
                                // Move to the trimmed tip position
                                moveTo(trimX, trimY)

                                // Draw to left point
                                lineTo(leftX, leftY)

                                // Draw to right point
                                lineTo(rightX, rightY)

                                // Close the triangle back to the tip
                                close()
                            }

                            // Draw the arrow
                            drawPath(
                                path = arrowPath,
                                color = Color(if (isDarkMode) 0xFF7C7C7C else 0xFF4D4D4D)
                            )
                        }
                    }

                    // Center content - changes based on timer state
                    Box(
                        modifier = Modifier
                            .size(controlCenterSize)
                            .background(
                                color = controlCenterColor,
                                shape = CircleShape
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // The top number is whole minutes: 0 when idle or finished, the set
                        // minutes while setting, and the remaining whole minutes while running or
                        // paused.
                        Column(
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = currentMinute.toString(),
                                style = TextStyle(
                                    color = textColor,
                                    fontSize = minuteFontSize,
                                    fontWeight = FontWeight.Normal,
                                    letterSpacing = (3 * scale).sp
                                )
                            )

                            // This small fixed gap separates the minute number from the line
                            // below, which is either the seconds or the minutes label.
                            Spacer(modifier = Modifier.height((4 * scale).dp))

                            // Seconds while running or paused, otherwise the minutes label
                            Text(
                                text = remainingSeconds?.toString() ?: stringResource(R.string.min),
                                style = TextStyle(
                                    color = secondaryTextColor,
                                    fontSize = if (remainingSeconds != null) secondsFontSize else labelFontSize,
                                    fontWeight = FontWeight.Normal,
                                    letterSpacing = (scale * 0.64f).sp
                                )
                            )
                        }
                    }
                }

                // Buttons at the right edge of the screen
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = centerSpacing),

                    contentAlignment = Alignment.Center
                ) {
                    // Buttons section
                    when (uiState.state) {
                        // With no time chosen yet, Start is shown but passed enabled = false.
                        TimerState.INITIAL -> {
                            // Show disabled start button when not active
                            CapsuleButton(
                                type = CapsuleButtonType.START,
                                onClick = {
                                    timerViewModel.startTimer()
                                },
                                enabled = false,
                                isDarkMode = isDarkMode
                            )
                        }
                        // Start is enabled only when at least one minute is set, so a dial dragged
                        // back to zero leaves the button shown but disabled.
                        TimerState.SETTING -> {
                            CapsuleButton(
                                type = CapsuleButtonType.START,
                                onClick = {
                                    timerViewModel.startTimer()
                                },
                                isDarkMode = isDarkMode,
                                enabled = uiState.totalMinutes > 0
                            )
                        }
                        // Running offers Stop and Pause, stacked vertically at the right edge with
                        // the negative spacing.
                        TimerState.RUNNING -> {
                            // Show stop and pause buttons vertically
                            Column(
                                verticalArrangement = Arrangement.spacedBy(buttonSpacing),
                                horizontalAlignment = Alignment.Start
                            ) {
                                CapsuleButton(
                                    type = CapsuleButtonType.STOP,
                                    onClick = {
                                        timerViewModel.stopTimer()
                                    },
                                    isDarkMode = isDarkMode
                                )

                                CapsuleButton(
                                    type = CapsuleButtonType.PAUSE,
                                    onClick = {
                                        timerViewModel.pauseTimer()
                                    },
                                    isDarkMode = isDarkMode
                                )
                            }
                        }
                        // Paused replaces Pause with Start. It calls startTimer, the same call
                        // that begins a timer from SETTING.
                        TimerState.PAUSED -> {
                            Column(
                                verticalArrangement = Arrangement.spacedBy(buttonSpacing),
                                horizontalAlignment = Alignment.Start
                            ) {
                                // Stop comes first in every two-button state, so it keeps the same
                                // slot when Pause and Start swap.
                                CapsuleButton(
                                    type = CapsuleButtonType.STOP,
                                    onClick = {
                                        timerViewModel.stopTimer()
                                    },
                                    isDarkMode = isDarkMode
                                )

                                CapsuleButton(
                                    type = CapsuleButtonType.START,
                                    onClick = {
                                        timerViewModel.startTimer()
                                    },
                                    isDarkMode = isDarkMode
                                )
                            }
                        }
                        // Finished shows only Stop, wrapped in the pulsing ripple drawn by
                        // CapsuleButtonWithRipple below.
                        TimerState.FINISHED -> {
                            // Show stop button with ripple effect when finished
                            CapsuleButtonWithRipple(
                                type = CapsuleButtonType.STOP,
                                onClick = {
                                    timerViewModel.stopTimer()
                                },
                                isDarkMode = isDarkMode
                            )
                        }
                    }
                }
            }
        } else {
            // Portrait: vertical layout
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = headerPadding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Header
                Text(
                    text = stringResource(R.string.pomodoro_timer),
                    modifier = Modifier
                        .padding(bottom = centerSpacing),
                    style = TextStyle(
                        color = textColor,
                        fontSize = headerFontSize,
                        fontWeight = FontWeight.Normal,
                        letterSpacing = (scale * 0.64f).sp
                    )
                )

                // Timer Dial with center content
                Box(
                    modifier = Modifier.size(dialSize),
                    contentAlignment = Alignment.Center
                ) {
                    // Timer Dial
                    TimerDial(
                        timerState = uiState.state,
                        totalMinutes = uiState.totalMinutes,
                        remainingSeconds = uiState.remainingSeconds,
                        onTimeChanged = { minutes ->
                            timerViewModel.setTime(minutes)
                        },
                        modifier = Modifier.fillMaxSize(),
                        enabled = allowsHitTesting,
                        isDarkMode = isDarkMode
                    )

                    // Soft inner background
                    Box(
                        modifier = Modifier.size(innerCircleSize),
                        contentAlignment = Alignment.Center
                    ) {
                        // This is the same clipped, shadowed disc as in landscape. It sits between
                        // the dial and the arrow layer.
                        Box(
                            modifier = Modifier
                                .size(innerCircleSize)
                                .shadow(
                                    elevation = (8 * scale).dp,
                                    shape = CircleShape,
                                    spotColor = Color.Black.copy(alpha = 0.1f)
                                )
                                .background(
                                    color = innerCircleColor,
                                    shape = CircleShape
                                )
                        )
                    }

                    // Center arrow
                    if (dialAngle > 0f && dialAngle < 360f) {
                        // Custom arrow drawing using Canvas
                        Canvas(
                            modifier = Modifier
                                .size(dialSize) // Same size as the dial
                                .fillMaxSize()
                        ) {
                            // This uses the same arrow geometry as the landscape Canvas, with the
                            // Canvas center equal to the dial center.
                            val centerX = size.width / 2
                            val centerY = size.height / 2
                            // As in landscape, this radius matches the 90 dp control circle, so
                            // the tip is anchored to its edge.
                            val radius = (90 * scale).dp.toPx() // Circle radius

                            // Convert angle to radians
                            val angleInRadians = arrowAngle * Math.PI.toFloat() / 180.0f

                            // Calculate the tip position on the circle's edge
                            val tipX = centerX + cos(angleInRadians) * radius
                            // The -90 offset applied to dialAngle makes 12 o'clock the zero
                            // direction, and angles grow clockwise in screen coordinates.
                            val tipY = centerY + sin(angleInRadians) * radius

                            // Calculate the angle of the arrow line (from center to tip)
                            val arrowAngleRadians = atan2(
                                tipY - centerY,
                                tipX - centerX
                            )

                            // Arrow dimensions (scaled proportionally)
                            val arrowLength = (15 * scale).dp.toPx()      // Length from tip to base, also the base width
                            // The tip extends 12 dp past the circle while the base stays 3 dp
                            // inside it, hidden by the control center drawn afterwards.
                            val trimLengthOffset = (12 * scale).dp.toPx() // Offset of the tip beyond the circle

                            // Calculate the trimmed end point (allow arrow to intersect with border)
                            val trimX = tipX + cos(arrowAngleRadians) * trimLengthOffset
                            val trimY = tipY + sin(arrowAngleRadians) * trimLengthOffset

                            // Calculate the arrow's wide end points (right angle from the line)
                            val baseX = trimX - cos(arrowAngleRadians) * arrowLength
                            // The base point lies on the same radius, 15 dp back from the trimmed
                            // tip.
                            val baseY = trimY - sin(arrowAngleRadians) * arrowLength

                            // Calculate the perpendicular offset for arrow width
                            val perpAngle = arrowAngleRadians + (Math.PI / 2).toFloat()
                            val offsetX = cos(perpAngle) * arrowLength / 2
                            // Half-width offsets along the perpendicular, giving a 15 dp wide base
                            // centred on the radius.
                            val offsetY = sin(perpAngle) * arrowLength / 2

                            // Left and right points of the arrow's wide base
                            val leftX = baseX + offsetX
                            val leftY = baseY + offsetY
                            val rightX = baseX - offsetX
                            val rightY = baseY - offsetY

                            // Create the arrow path (triangle)
                            val arrowPath = Path().apply {
                                // Move to the trimmed tip position
                                moveTo(trimX, trimY)

                                // Draw to left point
                                lineTo(leftX, leftY)

                                // Draw to right point
                                lineTo(rightX, rightY)

                                // Close the triangle back to the tip
                                close()
                            }

                            // Draw the arrow
                            drawPath(
                                path = arrowPath,
                                color = Color(if (isDarkMode) 0xFF7C7C7C else 0xFF4D4D4D)
                            )
                        }
                    }

                     // Center content - changes based on timer state
                     Box(
                         modifier = Modifier
                             .size(controlCenterSize)
                             .background(
                                 color = controlCenterColor,
                                 shape = CircleShape
                             ),
                         contentAlignment = Alignment.Center
                     ) {
                         // Center text matches landscape: whole minutes on top, then seconds or
                         // the minutes label depending on whether remainingSeconds is null.
                         Column(
                             verticalArrangement = Arrangement.Center,
                             horizontalAlignment = Alignment.CenterHorizontally
                         ) {
                             Text(
                                 text = currentMinute.toString(),
                                 style = TextStyle(
                                     color = textColor,
                                     fontSize = minuteFontSize,
                                     fontWeight = FontWeight.Normal,
                                     letterSpacing = (3 * scale).sp
                                 )
                             )

                             // This is the same scaled gap between the two text lines as in
                             // landscape.
                             Spacer(modifier = Modifier.height((4 * scale).dp))

                             // Seconds while running or paused, otherwise the minutes label
                             Text(
                                 text = remainingSeconds?.toString() ?: stringResource(R.string.min),
                                 style = TextStyle(
                                     color = secondaryTextColor,
                                     fontSize = if (remainingSeconds != null) secondsFontSize else labelFontSize,
                                     fontWeight = FontWeight.Normal,
                                     letterSpacing = (scale * 0.64f).sp
                                 )
                             )
                         }
                     }
                }

                // In portrait the buttons sit below the dial, separated by this fixed scaled gap,
                // instead of at the right edge.
                Spacer(modifier = Modifier.height(buttonTopPadding))

                // Buttons section
                when (uiState.state) {
                    // Here too Start is visible but disabled until the dial is moved into SETTING.
                    TimerState.INITIAL -> {
                        // Show disabled start button when not active
                        CapsuleButton(
                            type = CapsuleButtonType.START,
                            onClick = {
                                timerViewModel.startTimer()
                            },
                            enabled = false,
                            isDarkMode = isDarkMode
                        )
                    }
                    // enabled again follows totalMinutes > 0, so a zero setting cannot be started
                    // from this button.
                    TimerState.SETTING -> {
                        CapsuleButton(
                            type = CapsuleButtonType.START,
                            onClick = {
                                timerViewModel.startTimer()
                            },
                            isDarkMode = isDarkMode,
                            enabled = uiState.totalMinutes > 0
                        )
                    }
                    // Portrait lays out Stop and Pause side by side in a top-aligned Row with the
                    // same negative spacing used vertically in landscape.
                    TimerState.RUNNING -> {
                        // Show stop and pause buttons horizontally
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(buttonSpacing),
                            verticalAlignment = Alignment.Top
                        ) {
                            CapsuleButton(
                                type = CapsuleButtonType.STOP,
                                onClick = {
                                    timerViewModel.stopTimer()
                                },
                                isDarkMode = isDarkMode
                            )

                            CapsuleButton(
                                type = CapsuleButtonType.PAUSE,
                                onClick = {
                                    timerViewModel.pauseTimer()
                                },
                                isDarkMode = isDarkMode
                            )
                        }
                    }
                    // Paused keeps Stop on the left and puts a resume Start where Pause was.
                    TimerState.PAUSED -> {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(buttonSpacing),
                            verticalAlignment = Alignment.Top
                        ) {
                            CapsuleButton(
                                type = CapsuleButtonType.STOP,
                                onClick = {
                                    timerViewModel.stopTimer()
                                },
                                isDarkMode = isDarkMode
                            )

                            CapsuleButton(
                                type = CapsuleButtonType.START,
                                onClick = {
                                    timerViewModel.startTimer()
                                },
                                isDarkMode = isDarkMode
                            )
                        }
                    }
                    // This is the same pulsing Stop as in landscape. Its ripple can extend well
                    // past the button's size.
                    TimerState.FINISHED -> {
                        // Show stop button with ripple effect when finished
                        CapsuleButtonWithRipple(
                            type = CapsuleButtonType.STOP,
                            onClick = {
                                timerViewModel.stopTimer()
                            },
                            isDarkMode = isDarkMode
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a rounded card with an alarm icon, a time-is-up message and an OK button. onDismiss is the
 * button's only action, and the composable keeps no visibility state, so the caller hides the card
 * by no longer composing it.
 */
@Composable
fun TimerFinishedDialog(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    isDarkMode: Boolean = false
) {
    val configuration = LocalConfiguration.current
    // Unlike TimerScreen, this has no override parameter; orientation here comes only from the
    // screen dimensions.
    val isLandscape = configuration.screenWidthDp > configuration.screenHeightDp

    // Scale factor for responsive sizing
    val scale = rememberScreenScale()

    val dialogWidth = if (isLandscape) {
        (480 * scale).dp
    } else {
        // Portrait width is the screen width less 40 dp scaled. At scale 1 on a 400 dp wide
        // screen, that gives 360 dp.
        configuration.screenWidthDp.dp - (40 * scale).dp
    }
    val dialogHeight = (100 * scale).dp
    // The card, the shadow and the OK button all use this one corner radius.
    val cornerRadius = (20 * scale).dp

    // Shadow color as ARGB
    val shadowColor = Color(0x261B2129)

    // Background color: white for light mode, dark background for dark mode
    val backgroundColor = if (isDarkMode) Color(0xFF2A2A2A) else Color(0xFFFFFFFF)

    // Button border color
    val buttonBorderColor = Color(0xFFABABA7)

    // Button gradient colors based on dark mode
    val buttonGradientTop = if (isDarkMode) {
        // In dark mode the OK button runs from a lighter grey at the top to a darker grey at the
        // bottom. Light mode uses its own pair below.
        Color(0xFF4D4D4D)
    } else {
        Color(0xFFDADADA)
    }
    val buttonGradientBottom = if (isDarkMode) {
        Color(0xFF343434)
    } else {
        Color(0xFFEAEAE8)
    }

    // The caller's modifier comes first, then size and offset, then shadow and background.
    // Landscape shifts the card down 20 dp and portrait 60 dp, both scaled. Because elevation is
    // positive, the shadow clips to the rounded shape before the background fills it.
    Box(
        modifier = modifier
            // Positioning: offset down less in landscape than in portrait
            .then(
                if (isLandscape) {
                    // In landscape the card has a fixed scaled width and height and only a small
                    // downward offset.
                    Modifier.width(dialogWidth).height(dialogHeight).offset(y = (20 * scale).dp)
                } else {
                    // In portrait the offset is larger and the width follows the screen; the
                    // height stays the same 100 dp scaled.
                    Modifier.offset(y = (60 * scale).dp).width(dialogWidth).height(dialogHeight)
                }
            )
            .shadow(
                elevation = (30 * scale).dp,
                shape = RoundedCornerShape(cornerRadius),
                ambientColor = shadowColor,
                spotColor = shadowColor
            )
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(cornerRadius)
            ),
        contentAlignment = Alignment.Center
    ) {
        // Content has 28 dp of side padding and 16 dp between icon, text and button. The text's
        // weight(1f) takes all the leftover width, which pushes the OK button to the end of the
        // row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = (28 * scale).dp),
            horizontalArrangement = Arrangement.spacedBy((16 * scale).dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Icon: alarm icon with 32x32 size
            Image(
                painter = painterResource(id = if (isDarkMode) R.drawable.ic_alarm_darkmode else R.drawable.ic_alarm),
                contentDescription = stringResource(R.string.alarm_description),
                modifier = Modifier
                    .size((32 * scale).dp)
            )

            // The message gets whatever width the icon and button leave, so longer translations
            // wrap or compress inside the card rather than pushing the button out.
            Text(
                text = stringResource(R.string.time_is_up),
                modifier = Modifier.weight(1f),
                style = TextStyle(
                    color = if (isDarkMode) Color.White else LightOnSurface,
                    fontSize = (20 * scale).sp,
                    fontWeight = FontWeight.Normal
                )
            )

            // Button: 50x48
            // Add interaction source for press detection
            val interactionSource = remember { MutableInteractionSource() }
            val isPressed by interactionSource.collectIsPressedAsState()

            // Padding comes before border and background, so both are drawn inside a 1 dp inset of
            // the 50 x 48 dp box. The remembered interactionSource is handed to clickable, so the
            // presses it records come from this button.
            Box(
                modifier = Modifier
                    .width((50 * scale).dp)
                    .height((48 * scale).dp)
                    .padding((1 * scale).dp)
                    .shadow(
                        elevation = 0.dp,
                        shape = RoundedCornerShape(cornerRadius),
                        ambientColor = Color(0x99FFFFFF),
                        spotColor = Color(0x99FFFFFF)
                    )
                    .border(
                        width = (1 * scale).dp,
                        color = buttonBorderColor,
                        shape = RoundedCornerShape(cornerRadius)
                    )
                    // Background gradient from top to bottom
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(buttonGradientTop, buttonGradientBottom)
                        ),
                        shape = RoundedCornerShape(cornerRadius)
                    )
                    // Button clickable interaction
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null, // This removes the default click effects
                        onClick = onDismiss
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The OK label uses the same mode-dependent text color as the message, at a
                // smaller scaled size.
                Text(
                    text = stringResource(R.string.ok),
                    style = TextStyle(
                        color = if (isDarkMode) Color.White else LightOnSurface,
                        fontSize = (14 * scale).sp,
                        fontWeight = FontWeight.Normal
                    )
                )
            }
        }
    }
}

/**
 * Wraps a CapsuleButton and paints three expanding, fading rounded rectangles behind it. The waves
 * restart every 2000 ms and are staggered so that a new wave begins about every 667 ms. The
 * caller's modifier goes on the outer Box, not on the button.
 */
@Composable
fun CapsuleButtonWithRipple(
    type: CapsuleButtonType,
    onClick: () -> Unit,
    isDarkMode: Boolean,
    modifier: Modifier = Modifier
) {
    // Scale factor for responsive sizing
    val scale = rememberScreenScale()

    // Animation for ripple effect
    val infiniteTransition = rememberInfiniteTransition(label = "ripple")

    // Three ripple waves, each a third of a cycle behind the previous one
    val progress1 by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "ripple1"
    )

    // Runs from 0 to 1 with the same 2000 ms and easing as the first wave. Fast-forwarded by 1333
    // ms, it restarts 667 ms after the first, and each wave fades out fully before it restarts.
    val progress2 by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Restart,
            initialStartOffset = StartOffset(1333, StartOffsetType.FastForward)
        ),
        label = "ripple2"
    )

    // Fast-forwarded by 667 ms, it restarts 1333 ms after the first, a third of a cycle after the
    // second.
    val progress3 by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Restart,
            initialStartOffset = StartOffset(667, StartOffsetType.FastForward)
        ),
        label = "ripple3"
    )

    // The ripple is drawn from the inner button's drawBehind, so its starting size is the area
    // that modifier receives inside CapsuleButton, not the outer Box.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // Regular capsule button
        CapsuleButton(
            type = type,
            onClick = onClick,
            modifier = Modifier.drawBehind {
                // Draw ripple effect behind the button
                val centerX = size.width / 2
                val centerY = size.height / 2
                // The ripple starts from the button's own width and height, so at progress 0 a
                // wave exactly covers the button area.
                val baseWidth = size.width
                val baseHeight = size.height

                // All three waves share this red; only their size and alpha change with progress.
                val rippleColor = Color(0xFFFF5252)

                // Draw multiple ripple waves with different timing
                val progresses = listOf(progress1, progress2, progress3)

                // Waves are drawn in list order, so where they overlap, wave 3 paints over wave 2
                // and wave 2 over wave 1.
                for (progress in progresses) {
                    // A wave whose progress is still negative is not drawn yet
                    if (progress < 0f) continue

                    // Expand by 54dp outward at full progress
                    val expandSize = (54 * scale).dp.toPx()

                    // Ripple size: base size + expansion based on progress
                    val rippleWidth = baseWidth + expandSize * progress * 2
                    // At progress 0.5 and scale 1, each side grows by 54 * 0.5 = 27 dp, making the
                    // rect 54 dp wider and taller than the button. At progress 1 it is 108 dp
                    // larger in both directions.
                    val rippleHeight = baseHeight + expandSize * progress * 2
                    val rippleCornerRadius = 40 * scale
                    // The corner radius starts at 40 dp and grows by the same amount as each side,
                    // so the rounded ends keep pace with the expansion instead of flattening.
                    val rippleCornerRadiusPx = rippleCornerRadius.dp.toPx() + expandSize * progress

                    // Calculate ripple position (centered on button)
                    val rippleLeft = centerX - rippleWidth / 2
                    // Placing the top-left half the ripple size back from the center keeps the
                    // growth even on all four sides. For example, a 108 dp wider wave starts 54 dp
                    // left of the button.
                    val rippleTop = centerY - rippleHeight / 2

                    // Fade out based on progress
                    val alpha = (1 - progress) * 0.3f // Max opacity 0.3 at start

                    // Draw the ripple
                    drawRoundRect(
                        color = rippleColor.copy(alpha = alpha),
                        topLeft = Offset(x = rippleLeft, y = rippleTop),
                        size = Size(rippleWidth, rippleHeight),
                        cornerRadius = CornerRadius(rippleCornerRadiusPx, rippleCornerRadiusPx)
                    )
                }
            },
            isDarkMode = isDarkMode
        )
    }
}
