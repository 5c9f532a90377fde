/*
 * One playlist entry; its index is the lookup key and URI suffix.
 */
package com.zalmero.launcher.audio

data class LauncherTrackInfo(
    val index: Int,
    val displayName: String,
    val isHidden: Boolean = false,
    val isUnlocked: Boolean = true
)
