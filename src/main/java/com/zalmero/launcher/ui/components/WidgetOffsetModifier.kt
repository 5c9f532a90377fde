/*
 * Turns a fixed pixel offset into an IntOffset by rounding each axis and ignoring the density it
 * receives, so 2.6 and -1.4 give 3 and -1.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

import kotlin.math.roundToInt

private class WidgetOffsetModifier(
    private val offsetX: Float,
    private val offsetY: Float
) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset = IntOffset(
        x = offsetX.roundToInt(),
        y = offsetY.roundToInt()
    )
}
