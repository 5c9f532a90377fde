/*
 * Lists the quick actions with their labels; declaration order is the order in which they are
 * shown.
 */
package com.zalmero.launcher.data

/**
 * Actions offered by the quick actions widget, in the order they are shown.
 */
enum class QuickAction(val displayName: String) {
    TORCH("Torch"),
    WIFI("Wi-Fi"),
    BLUETOOTH("Bluetooth"),
    AIRPLANE("Airplane mode"),
    DO_NOT_DISTURB("Do not disturb"),
    ROTATION("Auto-rotate")
}
