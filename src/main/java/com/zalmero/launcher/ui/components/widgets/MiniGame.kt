package com.zalmero.launcher.ui.components.widgets

/**
 * Mini Game Data
 */
data class MiniGame(
    val id: String,
    val name: String,
    val emoji: String,
    val description: String
)
