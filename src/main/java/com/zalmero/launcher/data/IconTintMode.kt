/*
 * Enumerates six icon tinting choices, each carrying a display label and a one-line description;
 * NONE is the one described as leaving icons untinted.
 */
package com.zalmero.launcher.data

/**
 * Icon tinting options for applying color filters to app icons
 */
enum class IconTintMode(val displayName: String, val description: String) {
    NONE("None", "Original icons without tinting"),
    UI_THEME("Theme Colors", "Tint icons with UI accent colors"),
    NEON_BORDER("Neon Border", "Black silhouette with glowing neon border"),
    MONOCHROME("Monochrome", "Grayscale icons with theme overlay"),
    SILHOUETTE("Silhouette", "Solid black shape with crisp neon outline"),
    RETRO_CRT("Retro CRT", "Scanline effect like old monitors")
}
