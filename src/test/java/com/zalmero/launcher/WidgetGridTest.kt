/*
 * Drives the home widget grid of LauncherActivity with touch input: adding from the picker,
 * moving, resizing, removing, configuring, stacking and paging. Each result is checked against
 * widgetGridState after a recreate, or against what WidgetLayoutManager has saved. A setup rule
 * saves a 4x6 layout before launch. cell turns grid coordinates into screen points so gestures
 * land on exact cells.
 */
package com.zalmero.launcher

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.click
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.unit.dp
import androidx.activity.compose.setContent
import com.zalmero.launcher.ui.components.WidgetGrid
import com.zalmero.launcher.ui.theme.LauncherTheme
import com.zalmero.launcher.ui.theme.LauncherThemeType
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.zalmero.launcher.data.WidgetConfig
import com.zalmero.launcher.data.WidgetLayoutManager
import com.zalmero.launcher.data.WidgetPosition
import com.zalmero.launcher.data.WidgetStack
import com.zalmero.launcher.data.WidgetType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class WidgetGridTest {
    /**
     * Clock and contacts take their types' minimum spans at columns 0 and 2 of row 0. The
     * calendar's own position is (0, 2, 2, 2), while the stack holding it sits at (0, 3, 2, 2).
     */
    private val clock = TestApps.widget(WidgetType.CLOCK, 0, 0)
    private val contacts = TestApps.widget(WidgetType.CONTACTS, 2, 0)
    private val calendar = TestApps.widget(WidgetType.CALENDAR, 0, 2, 2, 2)

    @get:Rule(order = 0)
    val setup = Before {
        // The stack holds the calendar first and the weather widget second, so index 0 shows the
        // calendar.
        TestApps.saveLayout(
            listOf(clock, contacts),
            listOf(WidgetStack(position = WidgetPosition(0, 3, 2, 2), widgets = listOf(calendar, TestApps.widget(WidgetType.WEATHER, 0, 3))))
        )
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<LauncherActivity>()

    /**
     * The pager is the one node with a horizontal scroll range; onNode fails if more than one node
     * matches.
     */
    private val pager = SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)
    /**
     * Read on each access, so after recreate it is the new activity's state.
     */
    private val page get() = rule.activity.widgetGridState!!.pages[0]

    /** The screen point in the middle of grid cell (column, row) of a 4x6 grid. */
    private fun cell(column: Int, row: Int): Offset {
        val b = rule.onNode(pager).fetchSemanticsNode().boundsInRoot
        val pad = with(rule.density) { 8.dp.toPx() }
        // Columns split the pager width less four 8 dp pads, and rows split the height less two; x
        // adds one left pad and y adds none. At 1 px per dp and a 400 px wide pager, w = (400 -
        // 32) / 4 = 92, so cell(3, 0).x = left + 8 + 3.5 * 92 = left + 330.
        val w = (b.width - 4 * pad) / 4
        val h = (b.height - 2 * pad) / 6
        return Offset(b.left + pad + (column + 0.5f) * w, b.top + (row + 0.5f) * h)
    }

    private fun recreate() {
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
    }

    private fun options(description: String, option: String) {
        // Long-clicking the node whose description contains [description] opens its menu, and
        // [option] is then picked from it.
        rule.onNodeWithContentDescription(description, substring = true).performTouchInput { longClick() }
        rule.onNodeWithText(option).performClick()
        rule.waitForIdle()
    }

    @Test
    fun pickerAddsWidgetsOnFreeCellsOnly() {
        // Cell (3, 0) is empty, so the long-click opens the picker. The scroll runs on the
        // dialog's list and brings Music Buttons into the composition before it is clicked.
        rule.onRoot().performTouchInput { longClick(cell(3, 0)) }
        rule.onNodeWithText("ADD WIDGET").assertExists()
        rule.onNode(hasScrollToIndexAction() and hasAnyAncestor(isDialog())).performScrollToNode(hasText("Music Buttons"))
        rule.onNodeWithText("Music Buttons").performClick()
        // A two-column widget at column 1 would cover the contacts widget at column 2
        rule.onRoot().performTouchInput { longClick(cell(1, 0)) }
        // Picking Screen Time must change nothing; after recreate, the only widget added is the
        // music buttons.
        rule.onNodeWithText("Screen Time").performClick()
        recreate()
        assertEquals(listOf(WidgetType.CLOCK, WidgetType.CONTACTS, WidgetType.MUSIC_BUTTONS), page.widgets.map { it.type })
        assertEquals(WidgetPosition(3, 0, 1, 1), page.widgets[2].position)
        // Its play button shows inside the new widget's frame
        assertEquals(2, rule.onAllNodes(hasClickAction(), useUnmergedTree = true).fetchSemanticsNodes().count { it.boundsInRoot.contains(cell(3, 0)) })
    }

    @Test
    fun everyChangeOfOneRunIsKept() {
        rule.onRoot().performTouchInput { longClick(cell(3, 0)) }
        rule.onNode(hasScrollToIndexAction() and hasAnyAncestor(isDialog())).performScrollToNode(hasText("Music Buttons"))
        rule.onNodeWithText("Music Buttons").performClick()
        // The page swipes must end on page 0, the stack swipe must save index 1, and the resize
        // must grow the clock; all three are checked after a single recreate.
        rule.onNode(pager).performTouchInput { swipeLeft() }
        rule.waitForIdle()
        rule.onNode(pager).performTouchInput { swipeRight() }
        rule.waitForIdle()
        rule.onNodeWithText("Tap to allow calendar access").performTouchInput { swipe(bottomCenter, topCenter, 300) }
        rule.waitForIdle()
        options("Analog clock", "Edit")
        // Each drag is one cell pitch: cell(1, 0).x - cell(0, 0).x across, then cell(0, 1).y -
        // cell(0, 0).y down. The assertion expects (0, 0, 2, 2) afterwards.
        val handle = rule.onAllNodesWithContentDescription("Resize handle", useUnmergedTree = true)[3]
        handle.performTouchInput { swipe(center, center + Offset(cell(1, 0).x - cell(0, 0).x, 0f), 300) }
        rule.waitForIdle()
        handle.performTouchInput { swipe(center, center + Offset(0f, cell(0, 1).y - cell(0, 0).y), 300) }
        rule.onNodeWithText("Done resizing").performClick()
        recreate()
        assertEquals(listOf(WidgetType.CLOCK, WidgetType.CONTACTS, WidgetType.MUSIC_BUTTONS), page.widgets.map { it.type })
        assertEquals(WidgetPosition(0, 0, 2, 2), page.widgets[0].position)
        assertEquals(1, page.stacks[0].currentIndex)
        assertEquals(0, rule.activity.widgetGridState!!.currentPageIndex)
    }

    @Test
    fun removeMoveAndResizeAreSaved() {
        options("Analog clock", "Move")
        rule.onNodeWithText("MOVE CLOCK").assertExists()
        val hint = rule.onNodeWithText("Tap a green cell", substring = true).fetchSemanticsNode().boundsInRoot
        val legend = rule.onNodeWithText("Current").fetchSemanticsNode().boundsInRoot
        val pad = with(rule.density) { 16.dp.toPx() }
        // The move screen's grid is rebuilt from the hint above it and the legend below it, inset
        // by 16 dp. Clicking at 1.5/4 of its width and 1.5/6 of its height hits the middle of
        // column 1, row 1, which is why the clock ends at (1, 1).
        val grid = Rect(pad, hint.bottom + pad, rule.onRoot().fetchSemanticsNode().boundsInRoot.right - pad, legend.top - pad)
        rule.onRoot().performTouchInput {
            click(Offset(grid.left + 1.5f * grid.width / 4, grid.top + 1.5f * grid.height / 6))
        }
        rule.waitForIdle()

        options("Analog clock", "Edit")
        val handles = rule.onAllNodesWithContentDescription("Resize handle", useUnmergedTree = true)
        // One cell pitch to the right widens the moved clock to two columns, giving the asserted
        // (1, 1, 2, 1).
        val step = cell(1, 0).x - cell(0, 0).x
        handles[3].performTouchInput { swipe(center, center + Offset(step, 0f), 300) }
        rule.onNodeWithText("Done resizing").performClick()

        // On the widget's frame, beside the permission prompt inside it
        val frame = cell(2, 0) - (cell(3, 1) - cell(2, 0)) / 2f + Offset(6f, 6f)
        rule.onRoot().performTouchInput { longClick(frame) }
        rule.onNodeWithText("Remove").performClick()
        recreate()
        assertEquals(listOf(WidgetType.CLOCK), page.widgets.map { it.type })
        assertEquals(WidgetPosition(1, 1, 2, 1), page.widgets[0].position)
    }

    @Test
    fun confirmAlertAsksBeforeRemoving() {
        rule.onNodeWithContentDescription("Settings").performClick()
        // With Confirm alert on, Remove must ask first; the state is checked live, without a
        // recreate.
        rule.onNodeWithText("Confirm alert").performScrollTo().performClick()
        rule.onNodeWithContentDescription("Close settings").performClick()
        options("Analog clock", "Remove")
        rule.onNodeWithText("Remove Clock?").assertExists()
        rule.onNodeWithText("Cancel").performClick()
        assertEquals(WidgetType.CLOCK, page.widgets[0].type)
        options("Analog clock", "Remove")
        rule.onNodeWithText("Remove").performClick()
        assertEquals(listOf(WidgetType.CONTACTS), page.widgets.map { it.type })
    }

    @Test
    fun configureAndUnstackAreSaved() {
        options("Analog clock", "Configure")
        rule.onNodeWithText("Show date").performClick()
        rule.onNodeWithText("Save").performClick()
        // The same corner arithmetic, aimed at cell (0, 3), the stack's top-left corner.
        val frame = cell(0, 3) - (cell(1, 4) - cell(0, 3)) / 2f + Offset(6f, 6f)
        rule.onRoot().performTouchInput { longClick(frame) }
        rule.onNodeWithText("Unstack").performClick()
        recreate()
        assertEquals(WidgetConfig.ClockConfig(showDate = true), page.widgets[0].config)
        assertTrue(page.stacks.isEmpty())
        // Unstacking appends the stack's widgets, in order, after the loose ones, and gives the
        // calendar the stack's position instead of its own (0, 2, 2, 2).
        assertEquals(listOf(WidgetType.CLOCK, WidgetType.CONTACTS, WidgetType.CALENDAR, WidgetType.WEATHER), page.widgets.map { it.type })
        assertEquals(WidgetPosition(0, 3, 2, 2), page.widgets[2].position)
    }

    @Test
    fun stackSwipeShowsNextWidgetAndIsSaved() {
        rule.onNodeWithText("Tap to allow calendar access").assertExists()
        // An upward swipe on the stack shows its next widget, and the new index is saved at once,
        // without a recreate; a second swipe wraps back to index 0.
        rule.onNodeWithText("Tap to allow calendar access").performTouchInput { swipe(bottomCenter, topCenter, 300) }
        rule.waitForIdle()
        rule.onNodeWithText("Local").assertExists()
        assertEquals(1, WidgetLayoutManager(rule.activity).loadWidgetGridState(4, 6).pages[0].stacks[0].currentIndex)
        rule.onNodeWithText("Local").performTouchInput { swipe(bottomCenter, topCenter, 300) }
        rule.waitForIdle()
        assertEquals(0, WidgetLayoutManager(rule.activity).loadWidgetGridState(4, 6).pages[0].stacks[0].currentIndex)
    }

    @Test
    fun pageSwipesAreSaved() {
        rule.onNode(pager).performTouchInput { swipeLeft() }
        rule.waitForIdle()
        recreate()
        // Recreate restores the second page, which holds no widgets.
        assertEquals(1, rule.activity.widgetGridState!!.currentPageIndex)
        rule.onNodeWithText("No widgets").assertExists()
        rule.onNode(pager).performTouchInput { swipeRight() }
        rule.waitForIdle()
        assertEquals(0, WidgetLayoutManager(rule.activity).loadWidgetGridState(4, 6).currentPageIndex)
        // Back to the page this run started on
        rule.onNode(pager).performTouchInput { swipeLeft() }
        rule.waitForIdle()
        assertEquals(1, WidgetLayoutManager(rule.activity).loadWidgetGridState(4, 6).currentPageIndex)
    }

    @Test
    fun aSwipeRightOnTheFirstPageReachesTheLeftEdge() {
        var leftEdgeSwipes = 0
        val state = rule.activity.widgetGridState!!
        // The content is replaced by a bare WidgetGrid with no-op callbacks, so only
        // onLeftEdgeSwipe is observed; a right swipe on page 0 must call it exactly once.
        rule.activity.setContent {
            LauncherTheme(LauncherThemeType.DEFAULT) {
                WidgetGrid(state, {}, {}, {}, { _, _ -> }, {}, onLeftEdgeSwipe = { leftEdgeSwipes++ })
            }
        }
        rule.onNode(pager).performTouchInput { swipeRight() }
        rule.waitForIdle()
        assertEquals(1, leftEdgeSwipes)
    }

    @Test
    fun homeGridColumnsSizeTheGrid() {
        val before = rule.onNodeWithContentDescription("Analog clock", substring = true).fetchSemanticsNode().boundsInRoot.width
        rule.onNodeWithContentDescription("Settings").performClick()
        // One press of Increase Home grid columns must leave the setting at 3 and the clock wider
        // than before.
        rule.onNodeWithContentDescription("Increase Home grid columns").performScrollTo().performClick()
        rule.onNodeWithContentDescription("Close settings").performClick()
        val after = rule.onNodeWithContentDescription("Analog clock", substring = true).fetchSemanticsNode().boundsInRoot.width
        assertEquals(3, rule.activity.settingsManager.homeGridColumns)
        assertTrue(after > before)
    }
}
