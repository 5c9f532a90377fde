/*
 * Draws a full-screen picker for moving one grid widget. It asks the page which cells the widget
 * may move to and paints every cell as part of the widget's current footprint, available or
 * blocked. A tapped available cell is reported through onMoveToPosition. WidgetMoveOverlay works
 * out the valid cells and per-cell flags, GridCell turns those flags into colours and
 * clickability, and LegendItem repeats the colours as a key. The overlay changes no widget or page
 * state itself and only calls onMoveToPosition or onDismiss.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.WidgetPage
import com.zalmero.launcher.ui.theme.LocalLauncherColors

/**
 * Move mode overlay that allows users to move a widget to a new position within the grid.
 * 
 * When move mode is activated:
 * 1. All valid target positions are highlighted in green
 * 2. Invalid/occupied positions are shown dimmed
 * 3. User taps a green position to move the widget there
 */
@Composable
fun WidgetMoveOverlay(
    widget: GridWidget,
    page: WidgetPage,
    gridColumns: Int,
    gridRows: Int,
    onMoveToPosition: (column: Int, row: Int) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The launcher palette comes from a composition local, so the overlay takes the colours of
    // whatever theme provider encloses it.
    val colors = LocalLauncherColors.current
    
    // Calculate valid positions
    val validPositions = remember(widget, page, gridColumns, gridRows) {
        // Because of the remember keys, the set is rebuilt only when the widget, page or grid size
        // changes. Every cell is tested, so a 4 by 6 grid costs 24 canMoveWidget calls per
        // rebuild.
        val positions = mutableSetOf<Pair<Int, Int>>()
        for (row in 0 until gridRows) {
            for (col in 0 until gridColumns) {
                // Each cell is offered as the target column and row, together with the grid size.
                // Whatever canMoveWidget returns for that pair is the only availability test in
                // this overlay.
                if (page.canMoveWidget(widget, col, row, gridColumns, gridRows)) {
                    positions.add(col to row)
                }
            }
        }
        positions
    }
    
    // The dark backdrop at 0.7 alpha dims, but does not hide, whatever is drawn beneath the
    // overlay.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(colors.backgroundDark.copy(alpha = 0.7f)),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // Title
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "MOVE ${widget.type.displayName.uppercase()}",
                    color = colors.highlight,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 2.sp
                )
            }
            
            Text(
                text = "Tap a green cell to move widget",
                color = colors.textSecondary,
                fontSize = 12.sp,
                fontFamily = FontFamily.Monospace,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
            )
            
            Spacer(modifier = Modifier.height(16.dp))
            
            // Grid with move visualization
            BoxWithConstraints(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
            ) {
                // maxWidth is measured inside the 16dp horizontal padding. On a 392dp-wide screen
                // with 4 columns, that is 360dp / 4 = 90dp per cell.
                val cellWidth = maxWidth / gridColumns
                val cellHeight = maxHeight / gridRows
                
                // There are gridRows rows of cellHeight each, so together they fill exactly the
                // height the weighted box received.
                Column(
                    modifier = Modifier.fillMaxSize()
                ) {
                    for (row in 0 until gridRows) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(cellHeight)
                        ) {
                            for (col in 0 until gridColumns) {
                                // Only the widget's top-left anchor cell counts as the current
                                // position. The other cells it spans are caught by
                                // isPartOfCurrentWidget instead.
                                val isCurrentPosition = col == widget.position.column && row == widget.position.row
                                val isValidTarget = validPositions.contains(col to row)
                                // The span end is exclusive. A widget at column 1, row 0 with a 2
                                // by 2 span covers columns 1–2 and rows 0–1, so (3,0) is outside
                                // it.
                                val isPartOfCurrentWidget = col >= widget.position.column && 
                                    col < widget.position.column + widget.position.columnSpan &&
                                    row >= widget.position.row && 
                                    row < widget.position.row + widget.position.rowSpan
                                
                                GridCell(
                                    isCurrentPosition = isCurrentPosition,
                                    isPartOfCurrentWidget = isPartOfCurrentWidget,
                                    isValidTarget = isValidTarget,
                                    cellWidth = cellWidth,
                                    cellHeight = cellHeight,
                                    onClick = {
                                        if (isValidTarget && !isCurrentPosition) {
                                            // The tapped cell's column and row are passed
                                            // unchanged. This guard repeats the clickable
                                            // condition in GridCell, so a disabled cell cannot
                                            // trigger a move either way.
                                            onMoveToPosition(col, row)
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            }
            
            // Legend
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                LegendItem(color = colors.accent, label = "Current")
                // This literal green is the same one GridCell uses for available cells, so the
                // legend and the grid agree.
                LegendItem(color = Color(0xFF4CAF50), label = "Available")
                LegendItem(color = colors.gridBorder.copy(alpha = 0.3f), label = "Blocked")
            }
            
            // Cancel button
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(colors.backgroundMedium)
                    .border(2.dp, colors.gridBorder, RoundedCornerShape(8.dp))
                    .clickable { onDismiss() }
                    .padding(vertical = 14.dp),
                contentAlignment = Alignment.Center
            ) {
                // The button's outer 16dp padding comes before the clip and clickable, so it acts
                // as a margin outside the touch area. The 14dp vertical padding after clickable
                // lies inside the touch area.
                Text(
                    text = "CANCEL",
                    color = colors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }
        }
    }
}

/**
 * GridCell is purely presentational. It receives precomputed flags and a callback and holds no
 * state of its own.
 */
@Composable
private fun GridCell(
    isCurrentPosition: Boolean,
    isPartOfCurrentWidget: Boolean,
    isValidTarget: Boolean,
    cellWidth: Dp,
    cellHeight: Dp,
    onClick: () -> Unit
) {
    val colors = LocalLauncherColors.current
    
    // The footprint check wins over availability. A cell inside the widget's own span keeps the
    // accent tint even when it is also a valid target.
    val backgroundColor = when {
        isPartOfCurrentWidget -> colors.accent.copy(alpha = 0.4f)
        isValidTarget -> Color(0xFF4CAF50).copy(alpha = 0.3f)
        else -> colors.gridBorder.copy(alpha = 0.15f)
    }
    
    // The border uses a different order from the fill. Only the anchor gets the accent border,
    // while a valid cell inside the footprint gets a green border over its accent fill.
    val borderColor = when {
        isCurrentPosition -> colors.accent
        isValidTarget -> Color(0xFF4CAF50).copy(alpha = 0.6f)
        else -> colors.gridBorder.copy(alpha = 0.3f)
    }
    
    // The thicker 2dp border, together with the HERE label, marks the anchor cell.
    val borderWidth = if (isCurrentPosition) 2.dp else 1.dp
    
    // Padding comes before the clip, background and clickable, so each cell leaves a 2dp margin on
    // every side. Adjacent cells are therefore 4dp apart, and that margin is not touchable.
    Box(
        modifier = Modifier
            .size(cellWidth, cellHeight)
            .padding(2.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(backgroundColor)
            .border(borderWidth, borderColor, RoundedCornerShape(4.dp))
            .clickable(enabled = isValidTarget && !isCurrentPosition) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // The label appears only on the anchor cell, never on the other cells the widget spans.
        if (isCurrentPosition) {
            Text(
                text = "HERE",
                color = colors.accent,
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}

/**
 * LegendItem shows a small swatch with its label to explain the cell colours.
 */
@Composable
private fun LegendItem(color: Color, label: String) {
    val colors = LocalLauncherColors.current
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The swatch is filled at half alpha with a full-strength border, whatever alpha the
        // passed colour already has. So it approximates, rather than exactly matches, the cell
        // tints.
        Box(
            modifier = Modifier
                .size(12.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(color.copy(alpha = 0.5f))
                .border(1.dp, color, RoundedCornerShape(2.dp))
        )
        Text(
            text = label,
            color = colors.textSecondary,
            fontSize = 10.sp,
            fontFamily = FontFamily.Monospace
        )
    }
}
