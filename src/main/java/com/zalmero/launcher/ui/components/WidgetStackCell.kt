/*
 * Draws a rounded card that shows the stack's current widget and lets a vertical drag swap it for
 * the next or previous one. Drag callbacks write the raw pixel distance into offsetY, which a
 * spring animates into a slide and a slight shrink of the widget. On release, a drag past 30% of
 * the pointer area's height builds a new stack with next() or previous() and passes it to
 * onStackChange. Taps send the current widget to onClick, and long presses send the whole stack to
 * onLongPress. Stacks with more than one widget also get position dots and, outside edit mode, a
 * count badge.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.WidgetStack
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import kotlin.math.roundToInt

/**
 * A grid cell that can contain multiple stacked widgets.
 * Swipe up/down to cycle through widgets in the stack.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun WidgetStackCell(
    stack: WidgetStack,
    width: Dp,
    height: Dp,
    isEditMode: Boolean,
    onStackChange: (WidgetStack) -> Unit,
    onClick: (GridWidget) -> Unit,
    onLongPress: (WidgetStack) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (GridWidget) -> Unit
) {
    val colors = LocalLauncherColors.current
    // The drag detector outlives this composition, so it calls the latest callback
    val currentOnStackChange by rememberUpdatedState(onStackChange)
    // Raw drag distance in pixels, negative when dragging up. The drag handlers write it directly
    // and reset it to 0 on end or cancel, so animatedOffset springs the widget back to rest.
    var offsetY by remember { mutableFloatStateOf(0f) }
    // Keyed on stack.currentIndex, so a stack that arrives with a different index recreates this
    // state from it. The swipe handler also writes it, so the dots follow the index of the stack
    // it just reported.
    var currentIndex by remember(stack.currentIndex) { mutableIntStateOf(stack.currentIndex) }

    // Smooth animation for offset
    val animatedOffset by animateFloatAsState(
        targetValue = offsetY,
        animationSpec = spring(),
        label = "stackDragOffset"
    )

    // The box is shrunk by the full inset and then padded by half of it on each side. For example,
    // an 80dp cell gives a 76dp box with a 72dp area inside the padding.
    val cellInset = 4.dp

    // Clip comes before background so the fill takes the rounded shape. The border is then drawn
    // on that same 12dp shape.
    Box(
        modifier = modifier
            .size(
                width = width - cellInset,
                height = height - cellInset
            )
            .padding(cellInset / 2)
            .clip(RoundedCornerShape(12.dp))
            .background(colors.backgroundMedium.copy(alpha = 0.85f))
            .border(
                width = 3.dp,
                color = if (isEditMode) colors.accent.copy(alpha = 0.7f) else colors.gridBorder.copy(alpha = 0.5f),
                shape = RoundedCornerShape(12.dp)
            )
            .pointerInput(stack) {
                // The drag detector is only installed for more than one widget. The block restarts
                // when the stack changes, so next() and previous() start from its current index.
                if (stack.widgets.size > 1) {
                    // Example with a 300px pointer area: the threshold is 90px and the drag is
                    // clamped to ±150px. A release at -100px moves to the next widget, a release
                    // at +60px only springs back.
                    detectVerticalDragGestures(
                        onDragStart = { },
                        onDragEnd = {
                            // Determine which direction to snap based on drag distance
                            val threshold = size.height * 0.3f
                            if (offsetY < -threshold) {
                                // Swiped up - go to next widget
                                val newStack = stack.next()
                                // Mirrors the new index locally so the dots can change before the
                                // parent hands back an updated stack.
                                currentIndex = newStack.currentIndex
                                // next() and previous() are called on the stack captured when this
                                // pointer block started. The block restarts on every new stack, so
                                // each swipe starts from the latest index.
                                currentOnStackChange(newStack)
                            } else if (offsetY > threshold) {
                                // Swiped down - go to previous widget
                                val newStack = stack.previous()
                                currentIndex = newStack.currentIndex
                                currentOnStackChange(newStack)
                            }
                            // Reset offset
                            offsetY = 0f
                        },
                        onDragCancel = {
                            offsetY = 0f
                        },
                        onVerticalDrag = { _, dragAmount ->
                            offsetY += dragAmount
                            // Limit the drag range
                            offsetY = offsetY.coerceIn(-size.height * 0.5f, size.height * 0.5f)
                        }
                    )
                }
            }
            .combinedClickable(
                onClick = {
                    stack.getCurrentWidget()?.let { onClick(it) }
                },
                onLongClick = {
                    onLongPress(stack)
                }
            )
    ) {
        // Current widget in the stack
        stack.getCurrentWidget()?.let { widget ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .offset { IntOffset(0, animatedOffset.roundToInt()) }
                    .graphicsLayer {
                        // Slight scale effect based on drag
                        val scale = 1f - (kotlin.math.abs(animatedOffset) / (height.toPx() * 2))
                        // The divisor uses the cell's full height rather than the pointer area.
                        // For example, a 600px height and a 150px offset give 1 - 150/1200 =
                        // 0.875, which is raised to the 0.9 floor.
                        scaleX = scale.coerceIn(0.9f, 1f)
                        scaleY = scale.coerceIn(0.9f, 1f)
                    }
                    .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                // Rendering is left to the caller. This runs only when getCurrentWidget() returns
                // a widget, so an empty result leaves the card blank apart from its indicators.
                content(widget)
            }
        }

        // Stack indicator (dots)
        if (stack.widgets.size > 1) {
            // Reads the local currentIndex rather than stack.currentIndex, so the highlight
            // follows the index set by the swipe handler.
            StackIndicator(
                count = stack.widgets.size,
                currentIndex = currentIndex,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 8.dp)
            )
        }

        // Stack count badge (top-right)
        if (stack.widgets.size > 1 && !isEditMode) {
            // The badge is hidden in edit mode, but the dots stay visible.
            StackCountBadge(
                count = stack.widgets.size,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp)
            )
        }
    }
}

/**
 * Small dots showing which widget in the stack is currently active.
 */
@Composable
private fun StackIndicator(
    count: Int,
    currentIndex: Int,
    modifier: Modifier = Modifier
) {
    val colors = LocalLauncherColors.current

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Show max 5 dots
        val displayCount = count.coerceAtMost(5)
        // Dot i is drawn as active when it equals currentIndex. The active dot is 6dp, the others
        // are 4dp.
        repeat(displayCount) { index ->
            val isActive = index == currentIndex
            Box(
                modifier = Modifier
                    .size(if (isActive) 6.dp else 4.dp)
                    .clip(CircleShape)
                    .background(
                        if (isActive) colors.accent
                        else colors.textSecondary.copy(alpha = 0.5f)
                    )
            )
        }

        // Show overflow indicator if more than 5
        if (count > 5) {
            // Appended as a fainter 4dp dot whenever the stack holds more widgets than the five
            // dots can show.
            Box(
                modifier = Modifier
                    .size(4.dp)
                    .clip(CircleShape)
                    .background(colors.textSecondary.copy(alpha = 0.3f))
            )
        }
    }
}

/**
 * Badge showing the number of widgets in the stack.
 */
@Composable
private fun StackCountBadge(
    count: Int,
    modifier: Modifier = Modifier
) {
    val colors = LocalLauncherColors.current

    // A fixed 20dp circle, so the 10sp monospace digits stay centred inside it.
    Box(
        modifier = modifier
            .size(20.dp)
            .clip(CircleShape)
            .background(colors.dataBar.copy(alpha = 0.9f))
            .border(1.dp, colors.gridBorder, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = count.toString(),
            color = colors.textSecondary,
            fontSize = 10.sp,
            fontFamily = FontFamily.Monospace
        )
    }
}
