/*
 * Enumerates four home-screen header arrangements, each carrying a display label and a description
 * that sketches the order of header elements in brackets.
 */
package com.zalmero.launcher.data

/**
 * Header layout options for the home screen.
 */
enum class HeaderLayout(val displayName: String, val description: String) {
    DEFAULT("Default", "[Gear] [Title] ... [Battery] [Clock/Date]"),
    CLOCK_LEFT("Clock Left", "[Gear] [Clock/Date] ... [Title] [Battery]"),
    MINIMAL("Minimal", "[Gear] ... [Clock/Date] (hides title & battery)"),
    CENTERED("Centered", "[Gear] ... [Title centered] ... [Clock/Date]")
}
