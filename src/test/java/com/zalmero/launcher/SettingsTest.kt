/*
 * Drives the settings panel of LauncherActivity and the sync between launcher settings and the
 * ZalmeRo state, which ZalmeRoRule sets up before the activity starts. refresh pauses and resumes
 * the activity so that work done on resume runs again, and several tests change the shared state
 * and then call it. Results are read from the activity's fields, the shared state, the score
 * widget's views and the on-screen layout.
 */
package com.zalmero.launcher

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.zalmero.launcher.data.HeaderLayout
import com.zalmero.launcher.data.IconTintMode
import com.zalmero.launcher.ui.theme.LauncherThemeType
import com.zalmero.stub.ZalmeRoRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowAlertDialog
import android.appwidget.AppWidgetManager
import android.widget.TextView
import androidx.compose.ui.graphics.toArgb
import com.zalmero.launcher.ui.theme.winterLauncherColors
import com.zalmero.launcher.widget.ScoreWidgetProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule(order = 0)
    val zalmeRo = ZalmeRoRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<LauncherActivity>()

    private fun openPanel() {
        rule.onNodeWithContentDescription("Settings").performClick()
        // The panel heading shows that the panel opened, and gearOpensAndClosesPanel checks that
        // it is gone after closing.
        rule.onNodeWithText("SETTINGS").assertExists()
    }

    private fun refresh() {
        // STARTED then RESUMED leaves and re-enters the resumed state without recreating the
        // activity.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitForIdle()
    }

    @Test
    fun gearOpensAndClosesPanel() {
        openPanel()
        rule.onNodeWithContentDescription("Close settings").performClick()
        rule.onNodeWithText("SETTINGS").assertDoesNotExist()
    }

    @Test
    fun panelChangesShowAndSurviveRecreate() {
        openPanel()
        // Two increases are expected to reach a dock icon size of 50. Only the first needs
        // scrolling, because the button is then in view.
        rule.onNodeWithContentDescription("Increase Dock icon size").performScrollTo().performClick()
        rule.onNodeWithContentDescription("Increase Dock icon size").performClick()
        rule.onNodeWithContentDescription("Choose Header layout").performScrollTo().performClick()
        rule.onNodeWithText("Clock Left").performClick()
        rule.onNodeWithContentDescription("Choose Icon tint").performScrollTo().performClick()
        rule.onNodeWithText("Monochrome").performClick()
        rule.onNodeWithText("Clock Left").assertExists()
        rule.onNodeWithText("50").assertExists()

        // Recreating checks that all three choices were stored, not just held by the panel.
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
        assertEquals(50, rule.activity.dockIconSize)
        assertEquals(HeaderLayout.CLOCK_LEFT, rule.activity.headerLayout)
        assertEquals(IconTintMode.MONOCHROME, rule.activity.iconTintMode)
        // Clock Left puts the clock before the title
        val title = rule.onNodeWithText("LAUNCHER", substring = true).fetchSemanticsNode().boundsInRoot
        // The clock is the first node whose text contains a colon, and its left edge must lie
        // before the title's.
        val clock = rule.onAllNodesWithText(":", substring = true)[0].fetchSemanticsNode().boundsInRoot
        assertTrue(clock.left < title.left)
    }

    @Test
    fun themeSyncFollowsZalmeRoUnlocks() {
        zalmeRo.state.theme = "purple"
        zalmeRo.state.unlocked += "purple"
        // A theme that is set in the shared state and unlocked there is applied on resume.
        refresh()
        assertEquals(LauncherThemeType.PURPLE, rule.activity.currentTheme)

        zalmeRo.state.unlocked -= "purple"
        refresh()
        assertEquals(LauncherThemeType.DEFAULT, rule.activity.currentTheme)
        // Once purple is no longer unlocked, the launcher falls back to DEFAULT and also clears
        // the theme in the shared state.
        assertNull(zalmeRo.state.theme)
    }

    @Test
    fun themeSyncOffUsesLocalTheme() {
        zalmeRo.state.unlocked += "winter"
        refresh()
        openPanel()
        // Clicking the toggle turns theme sync off. After that, the chosen theme is stored as the
        // local theme and nothing is written to the shared state.
        rule.onNodeWithText("Theme sync with ZalmeRo").performClick()
        rule.onNodeWithContentDescription("Choose Theme").performClick()
        rule.onNodeWithText("WINTER").performClick()
        assertEquals("WINTER", rule.activity.settingsManager.localTheme)
        assertNull(zalmeRo.state.theme)
        refresh()
        assertEquals(LauncherThemeType.WINTER, rule.activity.currentTheme)
    }

    @Test
    fun choosingAThemeRecoloursTheScoreWidget() {
        zalmeRo.state.unlocked += "winter"
        refresh()
        val widgets = shadowOf(AppWidgetManager.getInstance(rule.activity))
        val id = widgets.createWidget(ScoreWidgetProvider::class.java, R.layout.widget_score)
        openPanel()
        rule.onNodeWithContentDescription("Choose Theme").performClick()
        rule.onNodeWithText("WINTER").performClick()
        // Picking a theme recolours existing score widgets, and the main looper is idled before
        // the view is read.
        ShadowLooper.idleMainLooper()
        assertEquals(winterLauncherColors.highlight.toArgb(), widgets.getViewFor(id).findViewById<TextView>(R.id.widget_title)!!.currentTextColor)
    }

    @Test
    fun snowToggleShowsOverlayAndDialog() {
        openPanel()
        // One click turns snow on in both the activity and the shared state, and it shows an alert
        // dialog titled Snow.
        rule.onNodeWithText("Snow").performScrollTo().performClick()
        assertTrue(rule.activity.isSnowEnabled)
        assertTrue(zalmeRo.state.snow)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Snow", org.robolectric.Shadows.shadowOf(dialog).title)
    }
}
