/*
 * Drives LauncherActivity through the Compose test rule and checks the home screen. It covers the
 * header, clock and battery text on start, a battery broadcast, a double tap that locks the
 * device, and a back press that is swallowed.
 */
package com.zalmero.launcher

import android.content.Intent
import android.os.BatteryManager
import android.view.KeyEvent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.assertIsDisplayed
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.app.KeyguardManager
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.performTouchInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HomeScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<LauncherActivity>()

    @Test
    fun homeShowsHeaderAndDockAndStarterClock() {
        rule.onNodeWithText("LAUNCHER", substring = true).assertExists()
        rule.onNodeWithContentDescription("Analog clock", substring = true).assertExists()
        rule.onNodeWithText("100%", substring = true).assertExists()
    }

    @Test
    fun batteryBroadcastShowsPercentAndCharging() {
        // Level 37 on a scale of 50 is 74 percent, and the charging status adds the plus sign that
        // the assertion looks for.
        rule.activity.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).apply {
            putExtra(BatteryManager.EXTRA_LEVEL, 37)
            putExtra(BatteryManager.EXTRA_SCALE, 50)
            putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
        })
        rule.waitForIdle()
        rule.onNodeWithText("74%+", substring = true).assertExists()
    }

    @Test
    fun doubleTapOnHeaderLocksTheScreen() {
        rule.onNodeWithText("LAUNCHER", substring = true).performTouchInput { doubleClick() }
        rule.waitForIdle()
        // The double tap is judged only by the keyguard state afterwards, not by anything drawn on
        // screen.
        assertTrue(rule.activity.getSystemService(KeyguardManager::class.java)!!.isKeyguardLocked)
    }

    @Test
    fun backLeavesActivityRunning() {
        rule.activityRule.scenario.onActivity {
            // Both down and up are sent, so the back press is complete, yet the activity must
            // still not be finishing.
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        rule.waitForIdle()
        assertFalse(rule.activity.isFinishing)
    }
}
