/*
 * Wraps launcher content in gesture detectors that turn a double tap or a downward swipe into a
 * GestureAction, carried out by the lock-screen and notification-panel helpers or the settings
 * callback. SwipeUpDetector is a separate wrapper that fires its callback after an upward drag.
 * Both track drag distance in remembered state during a drag, then check it and reset it when the
 * drag ends.
 */
package com.zalmero.launcher.ui.components

import android.app.admin.DevicePolicyManager
import android.content.Context
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext

/**
 * Each detector is keyed on its own action, so changing doubleTapAction or swipeDownAction
 * restarts only that detector. Actions without a branch here do nothing.
 */
@Composable
fun GestureHandler(
    doubleTapAction: GestureAction = GestureAction.LOCK_SCREEN,
    swipeDownAction: GestureAction = GestureAction.EXPAND_NOTIFICATIONS,
    onOpenSettings: () -> Unit = {},
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    // The detectors outlive this composition, so they call the latest callback
    val currentOnOpenSettings by rememberUpdatedState(onOpenSettings)
    val lastTapTime = remember { mutableLongStateOf(0L) }
    // Holds the downward drag in pixels summed over one gesture. Upward movement is ignored rather
    // than subtracted, so dragging down 200 then up 100 still totals 200 and passes the 150
    // threshold.
    val swipeOffset = remember { mutableFloatStateOf(0f) }

    Box(
        modifier = modifier
            .fillMaxSize()
            .pointerInput(doubleTapAction) {
                detectTapGestures(
                    onDoubleTap = {
                        when (doubleTapAction) {
                            GestureAction.LOCK_SCREEN -> lockScreen(context)
                            GestureAction.OPEN_SETTINGS -> currentOnOpenSettings()
                            else -> {}
                        }
                    }
                )
            }
            .pointerInput(swipeDownAction) {
                detectVerticalDragGestures(
                    onDragEnd = {
                        if (swipeOffset.floatValue > 150f) {
                            // Reached only when the downward total exceeds 150 px. The offset is
                            // reset afterward whether or not an action ran, so each drag starts
                            // from zero.
                            when (swipeDownAction) {
                                GestureAction.EXPAND_NOTIFICATIONS -> expandNotifications(context)
                                GestureAction.OPEN_SETTINGS -> currentOnOpenSettings()
                                else -> {}
                            }
                        }
                        swipeOffset.floatValue = 0f
                    },
                    onVerticalDrag = { _, dragAmount ->
                        if (dragAmount > 0) {
                            swipeOffset.floatValue += dragAmount
                        }
                    }
                )
            }
    ) {
        content()
    }
}

private fun lockScreen(context: Context) {
    try {
        // lockNow throws SecurityException unless the app is an active device admin with the
        // force-lock policy. That exception is caught, so the double tap then does nothing.
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        dpm.lockNow()
    } catch (e: SecurityException) {
        // Silently fail
    } catch (e: Exception) {
        // Silently fail
    }
}

private fun expandNotifications(context: Context) {
    try {
        // Looks up the status bar manager class by reflection and invokes its no-argument
        // expandNotificationsPanel on the service. Any lookup, access or invocation failure is
        // caught and ignored.
        val statusBarService = context.getSystemService("statusbar")
        val statusBarManager = Class.forName("android.app.StatusBarManager")
        val expandMethod = statusBarManager.getMethod("expandNotificationsPanel")
        expandMethod.invoke(statusBarService)
    } catch (e: Exception) {
        // Silently fail
    }
}

@Composable
fun SwipeUpDetector(
    onSwipeUp: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Holds a signed sum of drag deltas, where negative means upward. A net rise of more than 80
    // px at drag end calls onSwipeUp, so moving up 120 and down 30 gives -90 and fires.
    val swipeOffset = remember { mutableFloatStateOf(0f) }

    Box(
        modifier = modifier
            .pointerInput(Unit) {
                detectVerticalDragGestures(
                    onDragEnd = {
                        if (swipeOffset.floatValue < -80f) {
                            onSwipeUp()
                        }
                        swipeOffset.floatValue = 0f
                    },
                    onVerticalDrag = { _, dragAmount ->
                        swipeOffset.floatValue += dragAmount
                    }
                )
            }
    ) {
        content()
    }
}
