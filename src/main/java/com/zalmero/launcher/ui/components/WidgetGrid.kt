/*
 * Draws a paged grid of widgets and widget stacks, turning each item's cell position and span into
 * a pixel offset and size on its page. WidgetGrid keeps a HorizontalPager in step with the given
 * WidgetGridState in both directions. Page swipes are reported through onPageChange, and changes
 * to currentPageIndex or to the number of pages move the pager. A nested scroll connection and a
 * snapshot flow work together to notice a drag past the start of the first page, and fire
 * onLeftEdgeSwipe once per gesture. WidgetPageContent draws each page, and edits such as resizes
 * or stack changes come back only as a new state passed to onStateChange, built with withPage.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.WidgetGridState
import com.zalmero.launcher.data.WidgetPage
import com.zalmero.launcher.data.WidgetPosition
import com.zalmero.launcher.data.WidgetStack
import com.zalmero.launcher.data.WidgetType
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Scrollable grid of widgets with pagination support.
 *
 * @param state Current grid state
 * @param onStateChange Callback when grid state changes
 * @param onWidgetClick Callback when widget is clicked
 * @param onWidgetLongPress Callback when widget is long-pressed
 * @param onEmptySpaceLongPress Callback when empty space is long-pressed
 * @param onPageChange Callback when page changes
 * @param onLeftEdgeSwipe Callback when swiping past the left edge of the first page
 * @param modifier Modifier
 * @param clockWidgetContent Clock widget composable content
 * @param screenTimeWidgetContent Screen time widget composable content
 * @param shortcutsWidgetContent Shortcuts widget composable content
 * @param weatherWidgetContent Weather widget composable content
 * @param quickActionsWidgetContent Quick actions widget composable content
 * @param calendarWidgetContent Calendar widget composable content
 * @param contactsWidgetContent Contacts widget composable content
 * @param atAGlanceWidgetContent At a Glance widget composable content
 * @param musicControlWidgetContent Music control widget composable content
 * @param musicButtonsWidgetContent Music buttons widget composable content
 * @param gameMusicPlaylistWidgetContent Game music playlist widget composable content
 * @param miniGamesWidgetContent Mini games widget composable content
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun WidgetGrid(
    state: WidgetGridState,
    onStateChange: (WidgetGridState) -> Unit,
    onWidgetClick: (GridWidget) -> Unit,
    onWidgetLongPress: (GridWidget) -> Unit,
    onEmptySpaceLongPress: (position: WidgetPosition, pageIndex: Int) -> Unit,
    onPageChange: (Int) -> Unit,
    onLeftEdgeSwipe: () -> Unit = {},
    modifier: Modifier = Modifier,
    clockWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = WidgetGridDefaults.clockWidgetContent,
    screenTimeWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = WidgetGridDefaults.screenTimeWidgetContent,
    shortcutsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = WidgetGridDefaults.shortcutsWidgetContent,
    weatherWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = WidgetGridDefaults.weatherWidgetContent,
    quickActionsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = WidgetGridDefaults.quickActionsWidgetContent,
    calendarWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = WidgetGridDefaults.calendarWidgetContent,
    contactsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = WidgetGridDefaults.contactsWidgetContent,
    atAGlanceWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = WidgetGridDefaults.atAGlanceWidgetContent,
    musicControlWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = WidgetGridDefaults.musicControlWidgetContent,
    musicButtonsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = WidgetGridDefaults.musicButtonsWidgetContent,
    gameMusicPlaylistWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = WidgetGridDefaults.gameMusicPlaylistWidgetContent,
    miniGamesWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit = WidgetGridDefaults.miniGamesWidgetContent
) {
    val colors = LocalLauncherColors.current
    val coroutineScope = rememberCoroutineScope()

    // Initialize pager state
    val pagerState = rememberPagerState(
        initialPage = state.currentPageIndex,
        pageCount = { state.pages.size.coerceAtLeast(1) }
    )

    // The collector below outlives this composition, so it reads the state and the callback
    // through these holders
    val currentState = rememberUpdatedState(state)
    val currentOnPageChange by rememberUpdatedState(onPageChange)
    val currentOnLeftEdgeSwipe by rememberUpdatedState(onLeftEdgeSwipe)

    // Sync pager with state changes
    LaunchedEffect(pagerState) {
        // snapshotFlow emits each distinct current page, starting with the initial one. Each value
        // goes to WidgetGridPageChangeCollector, together with the state holder and a lambda that
        // always calls the newest onPageChange. Because this effect is keyed only on pagerState,
        // it is not restarted when the parent passes new callbacks.
        snapshotFlow { pagerState.currentPage }.collect(WidgetGridPageChangeCollector(currentState) { currentOnPageChange(it) })
    }

    // Handle page count changes (beyond bounds)
    LaunchedEffect(state.pages.size) {
        // Runs when the number of pages changes. If the pager is left beyond the last page, it is
        // pulled back to the last page. For example, with 3 pages while showing page 2, deleting
        // one page leaves a size of 2, so the pager scrolls to page 1. When the page list becomes
        // empty nothing is done, because the pager still reports one page.
        if (pagerState.currentPage >= state.pages.size && state.pages.isNotEmpty()) {
            val targetPage = (state.pages.size - 1).coerceAtLeast(0)
            pagerState.scrollToPage(targetPage)
        }
    }

    // Scroll to new page when state changes
    LaunchedEffect(state.currentPageIndex) {
        // Clamps the requested index into the existing pages before comparing it with the pager.
        // An index of 5 with 3 pages gives 2, and an empty page list gives 0.
        val safeIndex = state.currentPageIndex.coerceIn(0, (state.pages.size - 1).coerceAtLeast(0))
        if (pagerState.currentPage != safeIndex) {
            // The scroll is launched in the composition's scope rather than in this effect. So
            // when currentPageIndex changes again and restarts the effect, a scroll that is
            // already running is not cancelled.
            coroutineScope.launch {
                try {
                    pagerState.scrollToPage(safeIndex)
                } catch (e: Exception) {
                    // If the instant scroll throws, an animated scroll to the same page is tried
                    // once. A second failure is swallowed, so the pager just stays where it is.
                    try {
                        pagerState.animateScrollToPage(safeIndex)
                    } catch (e2: Exception) {
                        // Ignore
                    }
                }
            }
        }
    }

    // Track if we've already triggered the left edge callback for this gesture
    var hasTriggeredLeftEdge by remember { mutableStateOf(false) }
    // The pager cannot scroll before page 0, so the drag it leaves unconsumed there is kept here,
    // in pages, and read with the pager's own offset below.
    var leftEdgePull by remember { mutableFloatStateOf(0f) }
    // Remembered per pagerState, so the same connection object stays attached to the pager across
    // recompositions. It writes only to leftEdgePull and consumes nothing itself.
    val leftEdgeConnection = remember(pagerState) {
        object : NestedScrollConnection {
            /**
             * Receives the drag delta that the pager did not use. On page 0 that is the part of a
             * drag toward the previous page.
             */
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                val pageSize = pagerState.layoutInfo.pageSize
                // Converts the leftover pixels into a fraction of a page and subtracts it, so a
                // pull before page 0 shows up as a negative value. For example, 250 px left over
                // on a 1000 px page adds -0.25. The pageSize check skips the division before the
                // pager has been laid out. Only direct user input counts, not other scroll
                // sources.
                if (source == NestedScrollSource.UserInput && pageSize > 0) leftEdgePull -= available.x / pageSize
                // Returning zero leaves the whole leftover delta for any scroll handler further
                // up.
                return Offset.Zero
            }
        }
    }

    // Detect swipe at left edge (page 0) - trigger left edge callback
    LaunchedEffect(pagerState) {
        // Combines the pager's own offset with the accumulated edge pull, so the threshold below
        // works in pages whether or not the pager itself moved. The flow emits only when one of
        // the three values changes.
        snapshotFlow {
            Triple(
                pagerState.currentPage,
                pagerState.currentPageOffsetFraction + leftEdgePull,
                pagerState.isScrollInProgress
            )
        }.collect { (currentPage, offsetFraction, isScrolling) ->
            if (isScrolling) {
                // User is swiping - check if at left edge
                if (currentPage == 0 && offsetFraction < -0.2f && !hasTriggeredLeftEdge) {
                    // Swiping from first page towards left - trigger callback immediately
                    hasTriggeredLeftEdge = true
                    // Fires once, the first time the combined offset on page 0 drops below -0.2
                    // while a scroll is in progress. On a 1000 px page, that means more than 200
                    // px of unused drag toward the previous page. The flag blocks further calls
                    // until the scroll ends.
                    currentOnLeftEdgeSwipe()
                }
            } else {
                // Reset trigger when gesture ends
                hasTriggeredLeftEdge = false
                // When the scroll stops, the flag is re-armed and the pull is cleared, so the next
                // gesture starts again from zero.
                leftEdgePull = 0f
            }
        }
    }

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Page content
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.weight(1f).nestedScroll(leftEdgeConnection)
        ) { pageIndex ->
            val page = state.pages.getOrNull(pageIndex) ?: WidgetPage(pageIndex)
            // A page index without a matching entry in state.pages is drawn from a page built from
            // the index alone. This happens on the single page the pager shows when the list is
            // empty. Every callback below closes over pageIndex, so an edit is written back into
            // the page it came from.
            WidgetPageContent(
                page = page,
                columns = state.columns,
                rows = state.rows,
                isEditMode = state.isEditMode,
                editingWidgetId = state.editingWidgetId,
                onWidgetClick = onWidgetClick,
                onWidgetLongPress = onWidgetLongPress,
                onEmptySpaceLongPress = { position ->
                    onEmptySpaceLongPress(position, pageIndex)
                },
                onStackChange = { newStack ->
                    onStateChange(state.withPage(pageIndex) { p ->
                        p.copy(stacks = p.stacks.map { if (it.id == newStack.id) newStack else it })
                    })
                },
                onResize = { widget, columnSpan, rowSpan ->
                    // The type's span limits apply first; the new size must stay on the grid and
                    // off the other widgets.
                    val resized = widget.resize(columnSpan, rowSpan)
                    val fits = resized.position.column + resized.position.columnSpan <= state.columns &&
                        resized.position.row + resized.position.rowSpan <= state.rows &&
                        page.isPositionAvailable(resized.position, excludeWidgetId = widget.id)
                    if (fits && resized != widget) {
                        // A resize is committed only when three things hold after the widget's own
                        // resize rules apply: the result stays inside the grid, it overlaps no
                        // other widget on this page, and it actually differs from the current
                        // widget. For example, on a 4-column grid, a widget at column 2 grown to a
                        // span of 3 reaches column 5, so it is rejected.
                        onStateChange(state.withPage(pageIndex) { it.updateWidget(resized) })
                    }
                },
                clockWidgetContent = clockWidgetContent,
                screenTimeWidgetContent = screenTimeWidgetContent,
                shortcutsWidgetContent = shortcutsWidgetContent,
                weatherWidgetContent = weatherWidgetContent,
                quickActionsWidgetContent = quickActionsWidgetContent,
                calendarWidgetContent = calendarWidgetContent,
                contactsWidgetContent = contactsWidgetContent,
                atAGlanceWidgetContent = atAGlanceWidgetContent,
                musicControlWidgetContent = musicControlWidgetContent,
                musicButtonsWidgetContent = musicButtonsWidgetContent,
                gameMusicPlaylistWidgetContent = gameMusicPlaylistWidgetContent,
                miniGamesWidgetContent = miniGamesWidgetContent
            )
        }
    }
}

/**
 * Content area for a single page of widgets
 */
@Composable
private fun WidgetPageContent(
    page: WidgetPage,
    columns: Int,
    rows: Int,
    isEditMode: Boolean,
    editingWidgetId: String?,
    onWidgetClick: (GridWidget) -> Unit,
    onWidgetLongPress: (GridWidget) -> Unit,
    onEmptySpaceLongPress: (WidgetPosition) -> Unit,
    onStackChange: (WidgetStack) -> Unit,
    onResize: (GridWidget, Int, Int) -> Unit,
    clockWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    screenTimeWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    shortcutsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    weatherWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    quickActionsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    calendarWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    contactsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    atAGlanceWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    musicControlWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    musicButtonsWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    gameMusicPlaylistWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit,
    miniGamesWidgetContent: @Composable (GridWidget, Dp, Dp) -> Unit
) {
    val colors = LocalLauncherColors.current
    // Density turns cell offsets into whole pixels for the offset modifiers, and it is also passed
    // to the empty-space gesture detector.
    val density = LocalDensity.current
    // The long-press detector below outlives this composition, so it calls the latest callback
    val currentOnEmptySpaceLongPress by rememberUpdatedState(onEmptySpaceLongPress)
    // A widget's content, alone or in a stack, comes from the slot for its type
    val slotContent: @Composable (GridWidget, Dp, Dp) -> Unit = { widget, width, height ->
        WidgetContentLambda(
            widget, clockWidgetContent, width, height, screenTimeWidgetContent,
            shortcutsWidgetContent, weatherWidgetContent, quickActionsWidgetContent,
            calendarWidgetContent, contactsWidgetContent, atAGlanceWidgetContent,
            musicControlWidgetContent, musicButtonsWidgetContent,
            gameMusicPlaylistWidgetContent, miniGamesWidgetContent
        )()
    }

    // BoxWithConstraints supplies maxWidth and maxHeight. The cell size is derived from these
    // after the 8 dp horizontal padding has been taken off.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 8.dp)
    ) {
        // Cells share the space left after a further 16 dp margin. For example, a 400 dp screen
        // gives a maxWidth of 384 dp, which with 4 columns makes cells (384 - 16) / 4 = 92 dp
        // wide. The height is derived the same way from maxHeight and rows.
        val cellWidth = (maxWidth - 16.dp) / columns
        val cellHeight = (maxHeight - 16.dp) / rows

        // Grid overlay (visible in edit mode)
        if (isEditMode) {
            // Drawn first, so the widgets and stacks that come later are drawn on top of the cell
            // outlines.
            GridOverlay(
                columns = columns,
                rows = rows,
                cellWidth = cellWidth,
                cellHeight = cellHeight
            )
        }

        // Empty space long-press detection
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(columns, rows, page, cellWidth, cellHeight) {
                    // Long-presses on occupied cells are left to the widgets there.
                    WidgetPageTapGestures(
                        density, columns, rows, page, { currentOnEmptySpaceLongPress(it) }, cellWidth, cellHeight
                    ).detect(this)
                }
        )

        // Widgets (only those on current page)
        page.widgets.forEach { widget ->
            val isEditing = editingWidgetId == widget.id

            // Calculate position
            val widgetWidth = cellWidth * widget.position.columnSpan
            val widgetHeight = cellHeight * widget.position.rowSpan
            // The top-left corner is the cell index times the cell size, converted to pixels once
            // here. For example, column 2 with 92 dp cells at density 2.75 gives 184 dp, which is
            // 506 px. The value is rounded to an integer inside the offset lambda.
            val offsetX = with(density) { (cellWidth * widget.position.column).toPx() }
            val offsetY = with(density) { (cellHeight * widget.position.row).toPx() }
            
            // For a resize, the drag in pixels is divided by the cell size in pixels and rounded
            // to whole cells, then added to the current span. For example, a 150 px drag with 253
            // px cells is 0.59, which rounds to 1, so the span grows by one column. A drag shorter
            // than half a cell changes nothing.
            WidgetCell(
                widget = widget,
                width = widgetWidth,
                height = widgetHeight,
                isEditMode = isEditMode,
                isEditing = isEditing,
                onClick = { onWidgetClick(widget) },
                onLongPress = { onWidgetLongPress(widget) },
                onResizeBy = { dxPx, dyPx ->
                    val (dc, dr) = with(density) { (dxPx / cellWidth.toPx()).roundToInt() to (dyPx / cellHeight.toPx()).roundToInt() }
                    onResize(widget, widget.position.columnSpan + dc, widget.position.rowSpan + dr)
                },
                modifier = Modifier.offset {
                    IntOffset(offsetX.roundToInt(), offsetY.roundToInt())
                }
            ) {
                // Dispatch to the content slot matching the widget type
                slotContent(widget, widgetWidth, widgetHeight)
            }
        }

        // Stacks: one widget shown at a time, cycled by a vertical swipe
        page.stacks.forEach { stack ->
            val stackWidth = cellWidth * stack.position.columnSpan
            // A stack is placed like a single widget. Its whole span is taken from the stack's own
            // position, and every widget it holds is drawn at that size.
            val stackHeight = cellHeight * stack.position.rowSpan
            val offsetX = with(density) { (cellWidth * stack.position.column).toPx() }
            val offsetY = with(density) { (cellHeight * stack.position.row).toPx() }
            // A long-press on a stack is passed on as a long-press on the widget it is currently
            // showing. If it is showing none, nothing is reported. A click is handed straight to
            // onWidgetClick.
            WidgetStackCell(
                stack = stack,
                width = stackWidth,
                height = stackHeight,
                isEditMode = isEditMode,
                onStackChange = onStackChange,
                onClick = onWidgetClick,
                onLongPress = { it.getCurrentWidget()?.let(onWidgetLongPress) },
                modifier = Modifier.offset { IntOffset(offsetX.roundToInt(), offsetY.roundToInt()) }
            ) { widget ->
                slotContent(widget, stackWidth, stackHeight)
            }
        }

        // Show placeholder if empty
        if (page.widgets.isEmpty() && page.stacks.isEmpty()) {
            // Shown only when the page has neither widgets nor stacks. It is drawn last, so it
            // sits above the gesture layer.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = "No widgets",
                        color = colors.textSecondary,
                        fontSize = 16.sp,
                        fontFamily = FontFamily.Monospace
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "Long-press to add",
                        color = colors.textSecondary.copy(alpha = 0.7f),
                        fontSize = 12.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            }
        }
    }
}

/**
 * Grid overlay showing cell boundaries (visible during edit mode)
 */
@Composable
private fun GridOverlay(
    columns: Int,
    rows: Int,
    cellWidth: Dp,
    cellHeight: Dp
) {
    val colors = LocalLauncherColors.current
    val density = LocalDensity.current

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Draws one outlined box per cell, row by row, so 4 columns by 6 rows gives 24 boxes. Each
        // box is 2 dp smaller than its cell, which leaves a visible gap between the outlines.
        for (row in 0 until rows) {
            for (col in 0 until columns) {
                val offsetX = with(density) { (cellWidth * col).toPx() }
                val offsetY = with(density) { (cellHeight * row).toPx() }
                Box(
                    modifier = Modifier
                        .offset { IntOffset(offsetX.roundToInt(), offsetY.roundToInt()) }
                        .size(cellWidth - 2.dp, cellHeight - 2.dp)
                        .border(
                            width = 2.dp,
                            color = colors.gridBorder.copy(alpha = 0.3f),
                            shape = RoundedCornerShape(4.dp)
                        )
                )
            }
        }
    }
}

/**
 * Page indicator dots
 */
@Composable
fun WidgetPageIndicator(
    pageCount: Int,
    currentPage: Int,
    modifier: Modifier = Modifier
) {
    val colors = LocalLauncherColors.current

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // One dot per page. The current page gets a larger dot in the accent color. A currentPage
        // outside 0 until pageCount marks no dot, and a pageCount of 0 draws nothing.
        repeat(pageCount) { index ->
            val isSelected = index == currentPage
            Box(
                modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .size(if (isSelected) 8.dp else 6.dp)
                    .clip(CircleShape)
                    .background(
                        if (isSelected) colors.accent
                        else colors.textSecondary.copy(alpha = 0.5f)
                    )
            )
        }
    }
}

/**
 * Individual widget cell
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun WidgetCell(
    widget: GridWidget,
    width: Dp,
    height: Dp,
    isEditMode: Boolean,
    isEditing: Boolean,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    onResizeBy: (Float, Float) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    val colors = LocalLauncherColors.current

    // The modifier order sets the layers. The outer size is the span minus 4 dp, and the 2 dp
    // padding then insets the clip, background and border. For a two-column span of 92 dp cells,
    // that is a 180 dp box with a 176 dp card. The click area covers the card, and the inner 8 dp
    // padding applies only to the content.
    Box(
        modifier = modifier
            .size(width - 4.dp, height - 4.dp)
            .padding(2.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(
                colors.backgroundMedium.copy(
                    alpha = if (isEditing) 0.95f else 0.85f
                )
            )
            .border(
                width = 3.dp,
                color = when {
                    // The editing check comes first, so the widget being edited gets the highlight
                    // color even though edit mode is also on.
                    isEditing -> colors.highlight
                    isEditMode -> colors.accent.copy(alpha = 0.5f)
                    else -> colors.gridBorder.copy(alpha = 0.5f)
                },
                shape = RoundedCornerShape(12.dp)
            )
            .combinedClickable(
                onClick = onClick,
                onLongClick = onLongPress
            )
            .padding(8.dp),
        contentAlignment = Alignment.Center
    ) {
        // Content is drawn before the handles, so the handles stay on top of it. Handles appear
        // only on the widget being edited, not on every widget in edit mode.
        content()

        // Resize handles in edit mode
        if (isEditing) {
            ResizeHandles(onResizeBy)
        }
    }
}

/**
 * Resize handles for widget in edit mode
 */
@Composable
private fun ResizeHandles(onResizeBy: (Float, Float) -> Unit) {
    val colors = LocalLauncherColors.current
    // The drag handlers outlive this composition, so they call the latest callback
    val currentOnResizeBy by rememberUpdatedState(onResizeBy)
    val handleSize = 12.dp

    Box(modifier = Modifier.fillMaxSize()) {
        // Corner handles
        val alignments = listOf(
            Alignment.TopStart,
            Alignment.TopEnd,
            Alignment.BottomStart,
            Alignment.BottomEnd
        )

        // One handle for each corner. The offsets below push each handle 4 dp outward from its
        // corner, along both axes.
        alignments.forEach { alignment ->
            Box(
                modifier = Modifier
                    .align(alignment)
                    .offset(
                        x = when (alignment) {
                            Alignment.TopStart, Alignment.BottomStart -> (-4).dp
                            else -> 4.dp
                        },
                        y = when (alignment) {
                            Alignment.TopStart, Alignment.TopEnd -> (-4).dp
                            else -> 4.dp
                        }
                    )
                    .size(handleSize)
                    .semantics { contentDescription = "Resize handle" }
                    .pointerInput(alignment) {
                        // A handle on the start or top side grows the widget when dragged outward,
                        // so its drag counts reversed on that axis.
                        var total = Offset.Zero
                        // The drag is summed while it moves and reported once, when it ends. For
                        // example, dragging the top-start handle 100 px to the left gives a total
                        // x of -100, which the sign turns into +100 so the widget widens. Because
                        // the total is reset at each drag start, a new drag never carries over the
                        // previous one.
                        detectDragGestures(
                            onDragStart = { total = Offset.Zero },
                            onDragEnd = {
                                val sx = if (alignment == Alignment.TopStart || alignment == Alignment.BottomStart) -1 else 1
                                val sy = if (alignment == Alignment.TopStart || alignment == Alignment.TopEnd) -1 else 1
                                currentOnResizeBy(total.x * sx, total.y * sy)
                            }
                        ) { change, drag ->
                            change.consume()
                            // Marking each change as consumed keeps other detectors that check
                            // consumption from also acting on this drag.
                            total += drag
                        }
                    }
                    .clip(CircleShape)
                    .background(colors.highlight)
                    .border(2.dp, colors.backgroundDark, CircleShape)
            )
        }
    }
}

/**
 * Placeholder widget content (shown when widget type is not registered)
 */
@Composable
fun DefaultWidgetContent(
    widget: GridWidget,
    @Suppress("UNUSED_PARAMETER") width: Dp,
    @Suppress("UNUSED_PARAMETER") height: Dp
) {
    val colors = LocalLauncherColors.current

    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Shows the type's display name, followed by the span in columns by rows, for example
        // "2x3" for a widget two columns wide and three rows tall.
        Text(
            text = widget.type.displayName,
            color = colors.textPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = "${widget.position.columnSpan}x${widget.position.rowSpan}",
            color = colors.textSecondary,
            fontSize = 10.sp,
            fontFamily = FontFamily.Monospace
        )
    }
}

/** The state with the page at [index] replaced by [transform]'s result. */
fun WidgetGridState.withPage(index: Int, transform: (WidgetPage) -> WidgetPage): WidgetGridState =
    copy(pages = pages.mapIndexed { i, page -> if (i == index) transform(page) else page })
