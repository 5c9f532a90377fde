package com.zalmero.launcher

/**
 * Represents the unlock state for themes.
 */
data class ThemeUnlockState(
    val invertedUnlocked: Boolean = true,
    val purpleUnlocked: Boolean = false,
    val zombieUnlocked: Boolean = false,
    val codeFallUnlocked: Boolean = false,
    val winterUnlocked: Boolean = false,
    val codeRedUnlocked: Boolean = false
)
