/*
 * Date layouts for the clock: pattern is a date-format pattern string, and displayName shows what
 * that pattern renders.
 */
package com.zalmero.launcher.data

/**
 * Date format options for the clock.
 */
enum class DateFormatOption(val pattern: String, val displayName: String) {
    WEEKDAY_MONTH_DAY("EEE, MMM d", "Wed, Jan 15"),
    MONTH_DAY_YEAR("MMM d, yyyy", "Jan 15, 2026"),
    DAY_MONTH_YEAR("d MMM yyyy", "15 Jan 2026"),
    NUMERIC_US("MM/dd/yyyy", "01/15/2026"),
    NUMERIC_EU("dd/MM/yyyy", "15/01/2026"),
    ISO("yyyy-MM-dd", "2026-01-15")
}
