package com.zalmero.launcher.data

/**
 * Icon shape options for applying shape backgrounds to app icons
 */
enum class IconShapeMode(val displayName: String, val description: String) {
    /**
     * Reordering these constants changes their ordinal values and the order values() returns.
     */
    NONE("None", "Plain icons without backgrounds"),
    ROUNDED_SQUARE("Rounded Square", "Rounded corners with gradient fill"),
    CIRCLE("Circle", "Circular background"),
    SQUIRCLE("Squircle", "iOS-style superellipse shape"),
    TEARDROP("Teardrop", "Rounded top with pointed bottom"),
    HEXAGON("Hexagon", "Six-sided honeycomb shape")
}
