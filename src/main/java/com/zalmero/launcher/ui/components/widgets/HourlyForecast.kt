/*
 * One hour's forecast entry; precipitation probability defaults to zero when not supplied.
 */
package com.zalmero.launcher.ui.components.widgets

data class HourlyForecast(val hour: String, val temp: Int, val icon: String, val precipProbability: Int = 0)
