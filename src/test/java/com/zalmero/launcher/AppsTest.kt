/*
 * Robolectric UI tests that launch LauncherActivity and drive the app drawer, home shortcuts,
 * dock, draggable clock and notification badges through the semantics tree. A rule ordered before
 * the compose rule seeds installed apps, a saved layout and settings, so the activity sees them on
 * its first start. Tests that change data later call recreate so the activity loads it again.
 * Launches are checked through the shadow application's queue of started activities, and saved
 * results through the activity's settingsManager and widget grid state. Most lookups go by content
 * description, so the labels in the composables are part of what these tests fix in place.
 */
package com.zalmero.launcher

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.test.espresso.Espresso
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.zalmero.launcher.data.LauncherSettingsManager
import com.zalmero.launcher.data.WidgetType
import com.zalmero.launcher.service.NotificationListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import com.zalmero.stub.ZalmeRoStub
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction

@RunWith(AndroidJUnit4::class)
class AppsTest {

    @get:Rule(order = 0)
    val setup = Before {
        TestApps.install("com.example.notes", "Notes")
        TestApps.install("com.example.mail", "Mail")
        TestApps.install("com.example.maps", "Maps")
        TestApps.saveLayout(listOf(TestApps.widget(WidgetType.APP_SHORTCUTS, 0, 0, 4, 2)))
        LauncherSettingsManager(TestApps.context).enableSearchActions = true
        LauncherSettingsManager(TestApps.context).showDraggableClock = true
        ZalmeRoStub.install(TestApps.context)
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<LauncherActivity>()

    private fun openDrawer() {
        // The drawer counts as open once its APPS header exists.
        rule.onNodeWithContentDescription("App drawer").performClick()
        rule.onNodeWithText("APPS").assertExists()
    }

    /**
     * Opens an app's long-press menu in the drawer and picks the named action. waitForIdle lets
     * the resulting save and recomposition finish before the caller asserts.
     */
    private fun drawerMenu(label: String, action: String) {
        openDrawer()
        rule.onNodeWithContentDescription(label).performTouchInput { longClick() }
        rule.onNodeWithText(action).performClick()
        rule.waitForIdle()
    }

    @Test
    fun drawerListsAppsAndTapLaunches() {
        openDrawer()
        rule.onNodeWithText("Mail").assertExists()
        rule.onNodeWithText("Maps").assertExists()
        rule.onNodeWithText("Notes").performClick()
        // The tap must start the notes Main component with FLAG_ACTIVITY_NEW_TASK, and launching
        // an app must close the drawer.
        val started = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(ComponentName("com.example.notes", "com.example.notes.Main"), started.component)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        rule.onNodeWithText("APPS").assertDoesNotExist()

        openDrawer()
        // The drawer's play button must start an activity in the com.zalmero package.
        rule.onNodeWithContentDescription("Play ZalmeRo").performClick()
        assertEquals("com.zalmero", shadowOf(rule.activity.application).nextStartedActivity.component?.packageName)
    }

    /** The rows of drawer icons whose labels are fully on screen. */
    private fun fullyVisibleRows(): Int {
        // Finds the labels App 00 to App 39 by substring, in the unmerged tree, where each label
        // is its own node.
        val labels = rule.onAllNodesWithText("App ", substring = true, useUnmergedTree = true).fetchSemanticsNodes()
        // Walking the parents up to the root gives the screen height in pixels.
        val screen = generateSequence(labels.first()) { it.parent }.last().size.height
        // A row counts once, by its y position, and only if its labels end within the screen, so a
        // row that is partly hidden is not counted.
        return labels.filter { it.positionInRoot.y + it.size.height <= screen }.map { it.positionInRoot.y }.distinct().size
    }

    /** Checks that the drawer sheet rises from the bottom edge: its top is the screen less its height. */
    private fun assertSheetRisesFromTheBottom(fillsTheScreen: Boolean = false) {
        // The drawer sheet is the node that carries a pane title.
        val sheet = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.PaneTitle)).fetchSemanticsNode()
        val screen = generateSequence(sheet) { it.parent }.last().size.height
        // The sheet's top must equal the screen height minus the sheet's height, meaning it sits
        // on the bottom edge, with one pixel allowed for rounding.
        assertEquals(screen - sheet.size.height.toFloat(), sheet.positionInRoot.y, 1f)
        // A top within one pixel of zero means the sheet fills the screen. The caller states which
        // case it expects.
        assertEquals(fillsTheScreen, sheet.positionInRoot.y < 1f)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // labels measured with real fonts
    fun drawerOpensFromTheBottomShowingTheVisibleRows() {
        // Forty apps make more rows than can fit on screen, and recreate makes the activity load
        // them.
        repeat(40) { TestApps.install("com.example.app$it", "App %02d".format(it)) }
        rule.activityRule.scenario.recreate()
        openDrawer()
        // Six rows are fully visible by default. The two taps on Decrease below bring this down to
        // four.
        assertEquals(6, fullyVisibleRows())
        assertSheetRisesFromTheBottom()
        Espresso.pressBack()
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithContentDescription("Decrease Visible rows (phone)").performScrollTo().performClick().performClick()
        rule.onNodeWithContentDescription("Close settings").performClick()
        openDrawer()
        assertEquals(4, fullyVisibleRows())
        assertSheetRisesFromTheBottom()
        // Swiping the sheet down must dismiss the drawer.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.PaneTitle)).performTouchInput { swipeDown() }
        rule.onNodeWithText("APPS").assertDoesNotExist()

        rule.onNodeWithContentDescription("Settings").performClick()
        // With full expand turned on, the sheet still rises from the bottom but now reaches the
        // top of the screen.
        rule.onNodeWithText("Drawer full expand").performScrollTo().performClick()
        rule.onNodeWithContentDescription("Close settings").performClick()
        openDrawer()
        assertSheetRisesFromTheBottom(fillsTheScreen = true)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the glow's blur is made for real
    fun neonBorderAtZeroIntensityStillDrawsTheIcons() {
        rule.onNodeWithContentDescription("Settings").performClick()
        rule.onNodeWithContentDescription("Choose Icon tint").performScrollTo().performClick()
        rule.onNodeWithText("Neon Border").performClick()
        // SetProgress sets the intensity slider straight to 0 without a drag. The test then checks
        // that the icons still render and keep their descriptions.
        rule.onNodeWithContentDescription("Tint intensity").performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(0f) }
        rule.onNodeWithContentDescription("Close settings").performClick()
        openDrawer()
        rule.onNodeWithContentDescription("Notes").assertExists()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // labels measured with real fonts
    fun shortcutsKeepTheirIconSizeAndOneLineLabelsInA1x1Widget() {
        val labels = listOf("Notes", "Mail", "Maps")
        // Adds three home shortcuts through the activity's settings manager, saves a layout
        // holding one APP_SHORTCUTS widget at 0,0 with default size arguments, and recreates so
        // both are loaded.
        labels.forEach { rule.activity.settingsManager.addShortcut("com.example.${it.lowercase()}", "com.example.${it.lowercase()}.Main") }
        TestApps.saveLayout(listOf(TestApps.widget(WidgetType.APP_SHORTCUTS, 0, 0)))
        rule.activityRule.scenario.recreate()
        // 48dp in pixels at the test density. Every shortcut icon must be exactly this size, not
        // shrunk to fit the small widget.
        val iconSize = with(rule.density) { 48.dp.roundToPx() }
        val icons = labels.flatMap { rule.onAllNodesWithContentDescription(it, useUnmergedTree = true).fetchSemanticsNodes() }
        assertTrue(icons.isNotEmpty())
        icons.forEach { assertEquals(IntSize(iconSize, iconSize), it.size) }
        // Side by side only where a row has room for them
        val rects = icons.map { Rect(it.positionInRoot, it.size.toSize()) }
        // Each pair of icon rectangles is compared once, and no two may overlap.
        rects.forEachIndexed { i, a -> rects.drop(i + 1).forEach { b -> assertFalse(a.overlaps(b)) } }
        labels.forEach { label ->
            rule.onAllNodesWithText(label, useUnmergedTree = true).fetchSemanticsNodes().forEach {
                val layouts = mutableListOf<TextLayoutResult>()
                // GetTextLayoutResult fills the list with the label's layout, and that layout must
                // have exactly one line.
                it.config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
                assertEquals(1, layouts.single().lineCount)
            }
        }
    }

    @Test
    fun draggableClockSavesItsPosition() {
        val clock = rule.onNodeWithContentDescription("Analog clock", substring = true, useUnmergedTree = true)
        val start = clock.fetchSemanticsNode().positionInRoot.x
        // Two drags of 60 by 30 pixels, each over 300 ms and each starting from the clock's
        // current centre.
        repeat(2) { clock.performTouchInput { swipe(center, center + Offset(60f, 30f), 300) } }
        rule.waitForIdle()
        // Each drag moves it on from where the last one left it
        assertTrue(clock.fetchSemanticsNode().positionInRoot.x - start > 60f)
        // The drags must also be saved: the stored X and Y must end up above 0.5 and 0.3.
        assertTrue(rule.activity.settingsManager.clockPositionX > 0.5f)
        assertTrue(rule.activity.settingsManager.clockPositionY > 0.3f)
    }

    @Test
    fun searchFiltersWithActionsOffAndWebSearchWithActionsOn() {
        // With actions off, typed text only filters the list, so "ma" keeps Maps and hides Notes.
        rule.activity.settingsManager.enableSearchActions = false
        rule.activityRule.scenario.recreate()
        openDrawer()
        rule.onNode(hasSetTextAction()).performTextInput("ma")
        rule.onNodeWithText("Maps").assertExists()
        rule.onNodeWithText("Notes").assertDoesNotExist()

        rule.activity.settingsManager.enableSearchActions = true
        rule.activityRule.scenario.recreate()
        openDrawer()
        // With actions on, a leading question mark offers Web Search. It opens an ACTION_VIEW
        // intent whose data ends in q=news, without the question mark.
        rule.onNode(hasSetTextAction()).performTextInput("?news")
        rule.onNodeWithText("Web Search").performClick()
        val started = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertTrue(started.dataString!!.endsWith("q=news"))
    }

    @Test
    fun addToHomeShowsShortcutUntilLongPressRemovesIt() {
        // Adding Maps to home must replace the empty-shortcuts placeholder and survive recreate. A
        // long press on the home shortcut then removes it from the screen and from the saved list.
        drawerMenu("Maps", "Add to home")
        rule.onNodeWithText("No shortcuts yet").assertDoesNotExist()
        rule.activityRule.scenario.recreate()
        rule.onNodeWithContentDescription("Maps").performTouchInput { longClick() }
        rule.waitForIdle()
        rule.onNodeWithText("No shortcuts yet").assertExists()
        assertTrue(rule.activity.settingsManager.homeShortcuts.isEmpty())
    }

    @Test
    fun aSlowSwipeOpensTheDrawerAndPinningFillsTheDockToThePhoneMaximum() {
        (1..3).forEach { TestApps.install("com.example.d$it", "Dock $it") }
        // The saved dock starts with five apps: Mail, Maps and the three dock apps.
        TestApps.saveLayout(emptyList(), dock = listOf("com.example.mail", "com.example.maps") + (1..3).map { "com.example.d$it" })
        rule.activityRule.scenario.recreate()
        // A slow upward swipe of 150 pixels over 1500 ms on the drawer button must still open the
        // drawer.
        rule.onNodeWithContentDescription("App drawer").performTouchInput { swipe(center, center - Offset(0f, 150f), 1500) }
        rule.onNodeWithText("APPS").assertExists()
        Espresso.pressBack()

        rule.onNodeWithContentDescription("Settings").performClick()
        // Raising the phone dock limit once lets Notes become the sixth pinned app, the count
        // asserted below.
        rule.onNodeWithContentDescription("Increase Dock apps (phone)").performScrollTo().performClick()
        rule.onNodeWithContentDescription("Close settings").performClick()
        drawerMenu("Notes", "Pin to dock")
        assertEquals(6, rule.activity.widgetGridState!!.dockConfig.pinnedApps.size)
        Espresso.pressBack()
        // Once back closes the drawer, Notes must be visible in the dock.
        rule.onNodeWithContentDescription("Notes").assertExists()
    }

    @Test
    fun pinToDockAndNotificationBadge() {
        drawerMenu("Mail", "Pin to dock")
        rule.activityRule.scenario.recreate()
        rule.onNodeWithContentDescription("Mail").assertExists()
        assertEquals(listOf("com.example.mail"), rule.activity.widgetGridState!!.dockConfig.pinnedApps)

        // Builds the real listener service under Robolectric and adds two active notifications for
        // Mail through its shadow.
        val listener = Robolectric.buildService(NotificationListener::class.java).create().get()
        val notification = Notification.Builder(rule.activity, "c").setContentTitle("x").build()
        val key1 = shadowOf(listener).addActiveNotification("com.example.mail", 1, notification)
        shadowOf(listener).addActiveNotification("com.example.mail", 2, notification)
        // The notification passed in is null, so the badge count of 2 can only come from the
        // listener's list of active notifications.
        listener.onNotificationPosted(null)
        rule.onNodeWithText("2").assertExists()

        listener.cancelAllNotifications()
        // After every notification is cancelled, a removal callback must clear the badge.
        listener.onNotificationRemoved(null)
        rule.onNodeWithText("2").assertDoesNotExist()
        // addActiveNotification must have returned a key that is not empty.
        assertTrue(key1.isNotEmpty())
    }
}
