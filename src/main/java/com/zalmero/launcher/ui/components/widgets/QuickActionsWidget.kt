/*
 * Renders a launcher grid widget of quick-setting buttons and connects each one to a system
 * action. QuickActionsWidget keeps one Compose state flag per action and polls Wi-Fi, Bluetooth,
 * airplane mode and auto-rotate every two seconds. It passes each flag to QuickActionButton, which
 * uses it only to pick colours and font weight. A 1x1 widget shows only a torch button, while
 * larger spans lay out up to six configured actions in rows. Taps either switch the torch or
 * rotation directly or open the matching Settings screen, and each state reader returns false on
 * any exception.
 */
package com.zalmero.launcher.ui.components.widgets

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.net.wifi.WifiManager
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalmero.launcher.data.GridWidget
import com.zalmero.launcher.data.QuickAction
import com.zalmero.launcher.data.WidgetConfig
import com.zalmero.launcher.ui.theme.LocalLauncherColors
import kotlinx.coroutines.delay

/**
 * Quick Actions Widget - 1x1 or larger
 * Phosphor button style
 */
@Composable
fun QuickActionsWidget(
    widget: GridWidget,
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier
) {
    // The colours are read here but the widget body never uses them; each QuickActionButton reads
    // its own copy from LocalLauncherColors.
    val colors = LocalLauncherColors.current
    // The same context is used for every state read and every action, including the startActivity
    // calls, which add FLAG_ACTIVITY_NEW_TASK.
    val context = LocalContext.current

    // Widget config
    val config = widget.config as? WidgetConfig.QuickActionsConfig
        ?: WidgetConfig.QuickActionsConfig()

    // State for toggles
    var torchEnabled by remember { mutableStateOf(false) }
    // These flags live only as long as this composition, so each starts as false until the first
    // poll pass fills it in.
    var wifiEnabled by remember { mutableStateOf(false) }
    var bluetoothEnabled by remember { mutableStateOf(false) }
    var airplaneEnabled by remember { mutableStateOf(false) }
    var dndEnabled by remember { mutableStateOf(false) }
    var rotationEnabled by remember { mutableStateOf(false) }

    // Update periodic states
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts this loop once when the widget enters composition and
        // cancels it when the widget leaves. The delay call is the suspension point where that
        // cancellation takes effect.
        while (true) {
            wifiEnabled = getWifiState(context)
            bluetoothEnabled = getBluetoothState()
            airplaneEnabled = getAirplaneState(context)
            rotationEnabled = getRotationState(context)
            // Changes made in the Settings screens reach the buttons only on the next pass, so
            // they can lag by up to two seconds.
            delay(2000)
        }
    }

    val columnSpan = widget.position.columnSpan
    val rowSpan = widget.position.rowSpan
    // Only a 1x1 span counts as compact; a 2x1 or 1x2 widget takes the multi-button branch.
    val isCompact = columnSpan == 1 && rowSpan == 1

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // In the compact case the button size is the smaller side minus 24 dp. For example, a
        // 96x80 dp cell gives 80 - 24 = 56 dp.
        if (isCompact) {
            // 1x1: Show just one large torch button
            QuickActionButton(
                action = QuickAction.TORCH,
                isEnabled = torchEnabled,
                onClick = {
                    torchEnabled = toggleTorch(context, !torchEnabled)
                },
                size = minOf(width, height) - 24.dp
            )
        } else {
            // Larger: Show up to six enabled actions in rows
            val actions = config.enabledActions.take(6)
            // A fixed 48 dp is always at or above QuickActionButton's 40 dp threshold, so every
            // button in the grid layout shows a text label.
            val buttonSize = 48.dp

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.SpaceEvenly
            ) {
                // Split into rows of two or three buttons
                val rows = actions.chunked(when {
                    // Rows hold three buttons when the widget spans two or more columns, otherwise
                    // two. For example, five actions in a 1x2 widget split into rows of 2, 2 and
                    // 1. An empty action list produces no rows.
                    columnSpan >= 2 -> 3
                    else -> 2
                })

                rows.forEach { rowActions ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The when over QuickAction below has no else branch. A new QuickAction
                        // value will not compile until it is given a flag here and a handler in
                        // onClick.
                        rowActions.forEach { action ->
                            val isEnabled = when (action) {
                                QuickAction.TORCH -> torchEnabled
                                QuickAction.WIFI -> wifiEnabled
                                QuickAction.BLUETOOTH -> bluetoothEnabled
                                QuickAction.AIRPLANE -> airplaneEnabled
                                QuickAction.DO_NOT_DISTURB -> dndEnabled
                                QuickAction.ROTATION -> rotationEnabled
                            }

                            // Each onClick lambda captures its own action value, so taps dispatch
                            // to the correct handler.
                            QuickActionButton(
                                action = action,
                                isEnabled = isEnabled,
                                onClick = {
                                    when (action) {
                                        // toggleTorch returns the torch's state after the tap. This
                                        // flag only follows taps made on this widget.
                                        QuickAction.TORCH -> {
                                            torchEnabled = toggleTorch(context, !torchEnabled)
                                        }
                                        // Wi-Fi, Bluetooth, airplane mode and DND only open a
                                        // Settings screen; none of these taps changes a flag here.
                                        QuickAction.WIFI -> openWifiSettings(context)
                                        QuickAction.BLUETOOTH -> openBluetoothSettings(context)
                                        QuickAction.AIRPLANE -> openAirplaneSettings(context)
                                        QuickAction.DO_NOT_DISTURB -> openDndSettings(context)
                                        // Rotation is written directly, but its flag is not set
                                        // here. The button shows the old state until the next poll
                                        // pass reads the new setting.
                                        QuickAction.ROTATION -> toggleRotation(context)
                                    }
                                },
                                size = buttonSize
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Individual quick action button (phosphor style)
 */
@Composable
private fun QuickActionButton(
    action: QuickAction,
    isEnabled: Boolean,
    onClick: () -> Unit,
    size: Dp
) {
    // QuickActionButton owns no state; isEnabled only switches between the accent colours and the
    // muted colours.
    val colors = LocalLauncherColors.current

    // The circle sits above an optional label. The icon text scales at 0.22 sp per dp, so a 48 dp
    // button gets 10.56 sp and a 56 dp button gets 12.32 sp.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Circular phosphor button with accent border when enabled
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(
                    if (isEnabled) colors.accent.copy(alpha = 0.3f)
                    else colors.dataBar
                )
                .border(
                    width = 3.dp,
                    color = if (isEnabled) colors.accent else colors.gridBorder,
                    shape = CircleShape
                )
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // Icon text
            Text(
                text = getActionLabel(action),
                color = if (isEnabled) colors.accent else colors.textSecondary,
                fontSize = (size.value * 0.22f).sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )
        }

        // Label (only for larger sizes)
        if (size >= 40.dp) {
            // This is reached only when size is at least 40 dp. The compact torch gets a label
            // only when the cell's smaller side is 64 dp or more.
            Spacer(modifier = Modifier.height(4.dp))
            // The display name is cut to its first eight characters so that it stays under the
            // circle.
            Text(
                text = action.displayName.take(8),
                color = if (isEnabled) colors.accent else colors.textSecondary,
                fontSize = 9.sp,
                fontWeight = if (isEnabled) FontWeight.Bold else FontWeight.Normal,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}

/**
 * These are the short strings drawn inside the circle, while displayName supplies the caption
 * underneath it.
 */
private fun getActionLabel(action: QuickAction): String = when (action) {
    QuickAction.TORCH -> "Torch"
    QuickAction.WIFI -> "WiFi"
    QuickAction.BLUETOOTH -> "BT"
    QuickAction.AIRPLANE -> "Flight"
    QuickAction.DO_NOT_DISTURB -> "DND"
    QuickAction.ROTATION -> "Rotate"
}

// Helper functions to get states
private fun getWifiState(context: Context): Boolean {
    return try {
        // If the service lookup returns null, the cast throws; the catch below turns that into
        // false.
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiManager.isWifiEnabled
    } catch (e: Exception) {
        false
    }
}

private fun getBluetoothState(): Boolean {
    return try {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // getDefaultAdapter returns null on devices without Bluetooth, and the safe call with ==
        // true maps that to false.
        bluetoothAdapter?.isEnabled == true
    } catch (e: Exception) {
        false
    }
}

private fun getAirplaneState(context: Context): Boolean {
    return try {
        // A missing setting defaults to 0, which reads as off; any nonzero value counts as on.
        Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
    } catch (e: Exception) {
        false
    }
}

private fun getRotationState(context: Context): Boolean {
    return try {
        // Only the exact value 1 counts as auto-rotate on. Like getAirplaneState, a missing
        // setting reads as 0.
        Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
    } catch (e: Exception) {
        false
    }
}

// Actions
private fun toggleTorch(context: Context, enable: Boolean): Boolean {
    try {
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // The torch is set on the first camera ID in cameraIdList, and the other cameras are
        // ignored.
        val cameraId = cameraManager.cameraIdList.firstOrNull()
        cameraId?.let {
            cameraManager.setTorchMode(it, enable)
        }
    } catch (e: Exception) {
        // The torch did not change, so its old state is returned
        return !enable
    }
    // The requested state is returned as the new state, and the caller stores it in torchEnabled.
    return enable
}

private fun openWifiSettings(context: Context) {
    try {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Any failure to start the activity, such as no handler for the intent, is swallowed, so
        // the tap does nothing.
        context.startActivity(intent)
    } catch (e: Exception) {}
}

private fun openBluetoothSettings(context: Context) {
    try {
        val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // This uses the same launch-and-ignore pattern as openWifiSettings, aimed at the Bluetooth
        // settings screen.
        context.startActivity(intent)
    } catch (e: Exception) {}
}

private fun openAirplaneSettings(context: Context) {
    try {
        val intent = Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // This uses the same pattern, aimed at the airplane mode settings screen.
        context.startActivity(intent)
    } catch (e: Exception) {}
}

private fun openDndSettings(context: Context) {
    try {
        // The intent action is written as a literal string instead of a Settings constant, and it
        // is launched the same way.
        val intent = Intent("android.settings.ZEN_MODE_PRIORITY_SETTINGS")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    } catch (e: Exception) {}
}

private fun toggleRotation(context: Context) {
    try {
        val current = Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
        // The setting flips from 1 to 0, and from any other value to 1. Writing system settings
        // needs the WRITE_SETTINGS permission, so without it this call throws and control goes to
        // the catch.
        Settings.System.putInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, if (current == 1) 0 else 1)
    } catch (e: Exception) {
        // Writing the setting failed; open display settings instead
        val intent = Intent(Settings.ACTION_DISPLAY_SETTINGS)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // This fallback launch sits outside any try, unlike the other settings launches in this
        // file.
        context.startActivity(intent)
    }
}
