/*
 * One day's forecast entry; precipitation probability defaults to zero when omitted.
 */
package com.zalmero.launcher.ui.components.widgets

data class DailyForecast(val day: String, val high: Int, val low: Int, val icon: String, val precipProbability: Int = 0)
