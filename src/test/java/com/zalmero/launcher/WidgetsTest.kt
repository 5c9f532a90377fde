/*
 * Checks each built-in widget against seeded platform state: a saved layout of eight widgets, two
 * installed apps with usage stats, a camera, and contacts and calendar providers backed by
 * TableProvider. Tests read text layouts to prove labels are not clipped, and pop started intents
 * to see what taps launch. They also deny and then grant permissions to reach each widget's
 * prompt. Event and usage times are offsets from now, taken when the class is constructed.
 */
package com.zalmero.launcher

import android.Manifest
import android.app.AppOpsManager
import android.app.Application
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.Process
import android.view.KeyEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.hasText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.zalmero.launcher.data.ClockSettings
import com.zalmero.launcher.data.WidgetConfig
import com.zalmero.launcher.data.WidgetType
import com.zalmero.stub.ZalmeRoStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import androidx.compose.ui.test.assertCountEquals
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import android.provider.Settings
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured with real fonts
class WidgetsTest {
    private val now = System.currentTimeMillis()
    private lateinit var calendar: TableProvider

    @get:Rule(order = 0)
    val setup = Before {
        val context = TestApps.context
        TestApps.install("com.example.mail", "Mail")
        TestApps.install("com.example.maps", "Maps")
        ZalmeRoStub.install(context)
        // The widgets tile rows 0 to 5 of the 4x6 grid, with the glance spanning the whole bottom
        // row.
        TestApps.saveLayout(listOf(
            TestApps.widget(WidgetType.CLOCK, 0, 0, 2, 2).copy(config = WidgetConfig.ClockConfig(showDigital = true)),
            TestApps.widget(WidgetType.SCREEN_TIME, 2, 0, 2, 2),
            TestApps.widget(WidgetType.QUICK_ACTIONS, 0, 2),
            TestApps.widget(WidgetType.MUSIC_BUTTONS, 1, 2),
            TestApps.widget(WidgetType.CONTACTS, 2, 2, 2, 1),
            TestApps.widget(WidgetType.CALENDAR, 0, 3, 2, 2),
            TestApps.widget(WidgetType.MINI_GAMES, 2, 3, 2, 2),
            TestApps.widget(WidgetType.AT_A_GLANCE, 0, 5, 4, 1)
        ))
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALENDAR)
        // Usage access starts allowed; screenTimeShowsTotalAndTopAppsOrPrompt later sets
        // MODE_IGNORED to reach the prompt.
        shadowOf(context.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, AppOpsManager.MODE_ALLOWED)
        val usage = shadowOf(context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager)
        // 7_200_000 ms is 2h for Mail and 1_800_000 ms is 30m for Maps, so the expected total is
        // 2h 30m, with Mail on top at 2h 0m. Each entry spans the last minute.
        listOf("com.example.mail" to 7_200_000L, "com.example.maps" to 1_800_000L).forEach { (pkg, millis) ->
            usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setTotalTimeInForeground(millis).setFirstTimeStamp(now - 60_000).setLastTimeStamp(now).build())
        }
        // Camera id "0" is the id the torch test later reads the torch mode back from.
        shadowOf(context.getSystemService(CameraManager::class.java)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        TableProvider.register("com.android.contacts").apply {
            // Two of the three contacts are starred, and only those two get phone rows in
            // data_phones, matched by contact_id.
            rows("contacts",
                mapOf("_id" to 1L, "display_name" to "Ada Lovelace", "photo_uri" to null, "has_phone_number" to 1, "starred" to 1),
                mapOf("_id" to 2L, "display_name" to "Bob Babbage", "photo_uri" to null, "has_phone_number" to 1, "starred" to 1),
                mapOf("_id" to 3L, "display_name" to "Carl Unstarred", "photo_uri" to null, "has_phone_number" to 1, "starred" to 0))
            rows("data_phones", mapOf("contact_id" to 1L, "data1" to "555-0101"), mapOf("contact_id" to 2L, "data1" to "555-0102"))
        }
        calendar = TableProvider.register("com.android.calendar").apply {
            // Rows are stored out of start order: Standup in one hour, Dentist in two, and Review
            // in two days (172_800_000 ms). Last year runs from 365 days ago up to construction
            // time, which has already passed when the widgets read it.
            rows("events",
                mapOf("_id" to 1L, "title" to "Dentist", "dtstart" to now + 7_200_000, "dtend" to now + 9_000_000, "eventLocation" to null, "displayColor" to 0, "allDay" to 0),
                mapOf("_id" to 2L, "title" to "Standup", "dtstart" to now + 3_600_000, "dtend" to now + 4_000_000, "eventLocation" to null, "displayColor" to 0, "allDay" to 0),
                mapOf("_id" to 3L, "title" to "Last year", "dtstart" to now - 31_536_000_000, "dtend" to now, "eventLocation" to null, "displayColor" to 0, "allDay" to 0),
                mapOf("_id" to 4L, "title" to "Review", "dtstart" to now + 172_800_000, "dtend" to now + 176_400_000, "eventLocation" to null, "displayColor" to 0, "allDay" to 0))
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<LauncherActivity>()

    /**
     * Pops the next intent the application was asked to start, so each call sees a later start.
     */
    private fun started(): Intent = shadowOf(rule.activity.application).nextStartedActivity

    private fun layoutOf(text: String): TextLayoutResult {
        val layouts = mutableListOf<TextLayoutResult>()
        // The action appends the node's layout to the list; single() fails unless exactly one
        // layout comes back.
        rule.onNodeWithText(text, useUnmergedTree = true).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        return layouts.single()
    }

    /** Whether the text node [text] is laid out on one line with nothing cut off. */
    private fun shownWhole(text: String): Boolean =
        layoutOf(text).let { it.lineCount == 1 && it.size.width >= it.multiParagraph.maxIntrinsicWidth }

    @Test
    fun clockTicksOnTheWallClockMinuteAndShowsItsTimeWhole() {
        // The header without seconds ticks on the minute too
        rule.activity.settingsManager.clockSettings = ClockSettings(showSeconds = false)
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
        // Waits in real time for the wall clock's next minute, then lets the widget's timers run
        rule.mainClock.autoAdvance = false
        // This is the time to the next wall-clock minute plus 300 ms: at 12:34:45.200 the
        // remainder is 45_200, so wait = 14_800 + 300 = 15_100. With autoAdvance off, the compose
        // clock is then pushed 5 s past the real wait, so timers scheduled on it have fired.
        val wait = 60_000 - System.currentTimeMillis() % 60_000 + 300
        Thread.sleep(wait)
        rule.mainClock.advanceTimeBy(wait + 5_000)
        // Formatted after the sleep, so it is the new minute the widget must show.
        val time = SimpleDateFormat("h:mm", Locale.getDefault()).format(Date())
        assertTrue(shownWhole(time))
        rule.onNodeWithContentDescription("Analog clock $time").assertExists()
        rule.onNodeWithText(SimpleDateFormat("h:mm a", Locale.getDefault()).format(Date())).assertExists()
    }

    @Test
    fun clockDateBreaksBetweenWordsClearOfTheFaceAndWideClockShowsTheNextEvent() {
        val date = SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(Date())
        val layout = layoutOf(date)
        (0 until layout.lineCount - 1).forEach { assertTrue(date[layout.getLineEnd(it) - 1].isWhitespace()) }
        val face = rule.onNodeWithContentDescription("Analog clock", substring = true, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
        assertTrue(rule.onNodeWithText(date, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot.left > face.right)

        // The wide 4x2 clock with showNextEvent must show Standup, the earliest future event.
        TestApps.saveLayout(listOf(TestApps.widget(WidgetType.CLOCK, 0, 0, 4, 2)
            .copy(config = WidgetConfig.ClockConfig(showDigital = true, showNextEvent = true))))
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Standup").assertExists()
        rule.onNodeWithText("No upcoming events").assertDoesNotExist()
    }

    @Test
    fun screenTimeShowsTotalAndTopAppsOrPrompt() {
        rule.onNodeWithText("2h 30m", substring = true).assertExists()
        rule.onNodeWithText("Mail", substring = true).assertExists()
        assertTrue(shownWhole("2h 30m"))
        // Mail's own time of 7_200_000 ms, shown as a separate text node.
        rule.onNodeWithText("2h 0m", useUnmergedTree = true).assertExists()
        shadowOf(rule.activity.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), rule.activity.packageName, AppOpsManager.MODE_IGNORED)
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("2h 30m", substring = true).assertDoesNotExist()
        rule.onNodeWithText("Tap to enable screen time").performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started().action)
    }

    @Test
    fun torchQuickActionTurnsTorchOn() {
        // Leaving out nodes that also have a long-click action leaves only the torch button, and
        // onNode needs exactly one match.
        rule.onNode(hasText("Torch") and !SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)).performClick()
        assertTrue(shadowOf(rule.activity.getSystemService(CameraManager::class.java)).getTorchMode("0"))
    }

    /** Without [permission] after a restart, taps [prompt] and grants the request it makes. */
    private fun grantThroughPrompt(permission: String, prompt: String) {
        shadowOf(rule.activity.application).denyPermissions(permission)
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText(prompt).performClick()
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(permission))
        // The grant comes before the result call, and 0 is PERMISSION_GRANTED, so the activity's
        // handler finds the permission held.
        shadowOf(rule.activity.application).grantPermissions(permission)
        rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
    }

    @Test
    fun starredContactsShowAndTapDials() {
        // Waits up to 5 s for the first starred contact's initials; the unstarred contact's
        // initials must not appear.
        rule.waitUntil(5000) { rule.onAllNodesWithText("AL").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("BB").assertExists()
        rule.onNodeWithText("CU").assertDoesNotExist()
        rule.onNodeWithText("AL").performClick()
        val dial = started()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The number comes from contact 1's row in data_phones.
        assertEquals("tel:555-0101", dial.dataString)

        grantThroughPrompt(Manifest.permission.READ_CONTACTS, "Tap to enable contacts")
        rule.waitUntil(5000) { rule.onAllNodesWithText("AL").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun calendarListsUpcomingEventsInOrderOrPrompts() {
        // The calendar widget's list; the glance below shows the next event too
        val standup = rule.onAllNodesWithText("Standup", useUnmergedTree = true)[0].fetchSemanticsNode().boundsInRoot
        val dentist = rule.onNodeWithText("Dentist", useUnmergedTree = true).fetchSemanticsNode().boundsInRoot
        assertTrue(standup.top < dentist.top)
        rule.onNodeWithText("Last year").assertDoesNotExist()

        grantThroughPrompt(Manifest.permission.READ_CALENDAR, "Tap to allow calendar access")
        // After the grant, Standup shows in both the calendar and the glance.
        rule.onAllNodesWithText("Standup").assertCountEquals(2)
    }

    @Test
    fun calendarWeekViewListsEventsUnderTheirDays() {
        rule.onNodeWithText("Dentist", useUnmergedTree = true).performTouchInput { longClick() }
        rule.onNodeWithText("Configure").performClick()
        rule.onNodeWithText("Show week view").performClick()
        rule.onNodeWithText("Save").performClick()
        val days = SimpleDateFormat("EEE d", Locale.getDefault())
        val times = SimpleDateFormat("HH:mm", Locale.getDefault())
        fun top(text: String) = rule.onNodeWithText(text, useUnmergedTree = true).fetchSemanticsNode().positionInRoot.y
        // Each event's "HH:mm title" row must sit below the header for its start day and above the
        // header for the next day, 86_400_000 ms later.
        listOf(now + 3_600_000 to "Standup", now + 172_800_000 to "Review").forEach { (start, title) ->
            val event = top("${times.format(Date(start))} $title")
            assertTrue(title, top(days.format(Date(start))) < event && event < top(days.format(Date(start + 86_400_000))))
        }
    }

    @Test
    fun miniGameAndMusicButton() {
        rule.onNodeWithText("🐍").performClick()
        val game = started()
        assertEquals("com.zalmero.MainActivity", game.component?.className)
        assertEquals("snake", game.getStringExtra("LAUNCH_GAME"))

        val audio = shadowOf(rule.activity.getSystemService(AudioManager::class.java))
        val grid = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)).fetchSemanticsNode().boundsInRoot
        val pad = with(rule.density) { 8.dp.toPx() }
        val cellW = (grid.width - 4 * pad) / 4
        val cellH = (grid.height - 2 * pad) / 6
        // This is the same arithmetic as WidgetGridTest.cell: 1.5 cell widths past the left pad is
        // column 1, and 2.5 cell heights down is row 2, where the music buttons widget sits.
        rule.onRoot().performTouchInput { click(Offset(grid.left + pad + 1.5f * cellW, grid.top + 2.5f * cellH)) }
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, audio.dispatchedMediaKeyEvents.first().keyCode)
    }
}
