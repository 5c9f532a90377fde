/*
 * Draws an analog clock in a framed, shadowed box and lets the user drag it to a new position. The
 * position comes in as fractions of the free space. It is scaled to pixels for the offset, and
 * each drag turns the new pixel position back into fractions passed to onPositionChange. The clock
 * only moves if the caller feeds those values back in. One isDragging flag drives both the
 * animated shadow elevation and the border color.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import kotlin.math.roundToInt

/**
 * A draggable analog clock overlay that can be moved anywhere on screen.
 * 
 * Features:
 * - Drag to reposition anywhere on screen
 * - Framed with a shadow tinted by the accent color
 * - Animated elevation while dragging
 */
@Composable
fun DraggableClock(
    positionX: Float, // 0.0 to 1.0 normalized
    positionY: Float, // 0.0 to 1.0 normalized
    showSeconds: Boolean = true,
    onPositionChange: (x: Float, y: Float) -> Unit,
    clockSize: Dp = 100.dp,
    modifier: Modifier = Modifier
) {
    val colors = LocalLauncherColors.current
    // Density is used to convert the dp sizes below into the pixel units that offsets and drag
    // deltas use.
    val density = LocalDensity.current
    
    // Set true on drag start and false on drag end or cancel; remember keeps it across
    // recompositions.
    var isDragging by remember { mutableStateOf(false) }
    
    // Animated elevation for drag feedback
    val elevation by animateDpAsState(
        targetValue = if (isDragging) 16.dp else 8.dp,
        label = "shadowElevation"
    )
    
    // The constraints passed in by the parent bound how far the frame may travel.
    BoxWithConstraints(modifier = modifier) {
        // Example: width 400px, frame 100px, padding 16px gives maxX = 400 - 100 - 32 = 268.
        // positionX 0.5 then gives actualX = 134 + 16 = 150.
        val containerWidth = with(density) { maxWidth.toPx() }
        val containerHeight = with(density) { maxHeight.toPx() }
        // The frame is the clock plus its 12dp padding on each side.
        val clockSizePx = with(density) { (clockSize + 24.dp).toPx() }
        // Keeps a gap of this size between the frame and each container edge.
        val paddingPx = with(density) { 16.dp.toPx() }
        
        // Calculate actual pixel positions
        val maxX = containerWidth - clockSizePx - paddingPx * 2
        // When the container is smaller than the frame plus both margins, these come out zero or
        // negative.
        val maxY = containerHeight - clockSizePx - paddingPx * 2
        
        // A fraction of 0 puts the frame's edge at paddingPx; a fraction of 1 puts it at maxX +
        // paddingPx.
        val actualX = (positionX * maxX) + paddingPx
        val actualY = (positionY * maxY) + paddingPx
        // The drag detector below outlives this composition, so it reads the latest position here.
        val currentX by rememberUpdatedState(actualX)
        val currentY by rememberUpdatedState(actualY)
        // Wrapped like the positions so that the drag lambda always calls the newest callback.
        val currentOnPositionChange by rememberUpdatedState(onPositionChange)
        
        Box(
            modifier = Modifier
                .offset {
                    // The lambda form of offset reads the position at placement time, rounded to
                    // whole pixels.
                    IntOffset(
                        x = actualX.roundToInt(),
                        y = actualY.roundToInt()
                    )
                }
                .shadow(
                    elevation = elevation,
                    shape = RoundedCornerShape(16.dp),
                    spotColor = colors.accent.copy(alpha = 0.5f)
                )
                .background(
                    color = colors.backgroundMedium.copy(alpha = 0.95f),
                    shape = RoundedCornerShape(16.dp)
                )
                .border(
                    width = 2.dp,
                    color = if (isDragging) colors.highlight else colors.gridBorder,
                    shape = RoundedCornerShape(16.dp)
                )
                .pointerInput(Unit) {
                    // Each drag delta is added to the last composed pixel position, clamped to the
                    // padded range, and mapped back to a fraction. If the range is zero or less,
                    // the fraction is 0.5. Example: maxX 268, currentX 150, drag +200 gives 350,
                    // which is clamped to 284, so (284 - 16) / 268 = 1.0. Consuming the change
                    // keeps parent gesture handlers from also acting on it.
                    detectDragGestures(
                        onDragStart = { isDragging = true },
                        onDragEnd = { isDragging = false },
                        onDragCancel = { isDragging = false },
                        onDrag = { change, dragAmount ->
                            change.consume()
                            
                            val newActualX = (currentX + dragAmount.x).coerceIn(paddingPx, maxX + paddingPx)
                            val newActualY = (currentY + dragAmount.y).coerceIn(paddingPx, maxY + paddingPx)
                            
                            // Convert back to normalized coordinates
                            val newNormalizedX = if (maxX > 0) ((newActualX - paddingPx) / maxX).coerceIn(0f, 1f) else 0.5f
                            val newNormalizedY = if (maxY > 0) ((newActualY - paddingPx) / maxY).coerceIn(0f, 1f) else 0.5f
                            
                            currentOnPositionChange(newNormalizedX, newNormalizedY)
                        }
                    )
                }
                .padding(12.dp)
                .size(clockSize)
        ) {
            // The clock gets the same clockSize as its box, and the 12dp padding around it forms
            // the visible frame.
            AnalogClock(
                modifier = Modifier.size(clockSize),
                size = clockSize,
                showSeconds = showSeconds
            )
        }
    }
}
