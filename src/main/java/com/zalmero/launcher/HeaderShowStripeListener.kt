/*
 * Copies the new headerShowStripe flag into the activity field, then into settingsManager.
 */
package com.zalmero.launcher

internal class HeaderShowStripeListener(private val activity: LauncherActivity) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        activity.headerShowStripe = value
        activity.settingsManager.headerShowStripe = value
    }
}
