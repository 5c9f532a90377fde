/*
 * The set of actions a home-screen gesture can be assigned.
 */
package com.zalmero.launcher.ui.components

/**
 * What a home-screen gesture does.
 */
enum class GestureAction {
    NONE,
    LOCK_SCREEN,
    EXPAND_NOTIFICATIONS,
    OPEN_SETTINGS
}
