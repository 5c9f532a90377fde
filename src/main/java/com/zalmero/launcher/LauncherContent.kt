/*
 * Builds one LauncherContentLambda per activity and invokes it, handing it the counts through a
 * State so it always reads the newest map.
 */
package com.zalmero.launcher

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

/**
 * The activity's content: LauncherContentLambda over the latest notification counts.
 */
@Composable
internal fun LauncherContent(activity: LauncherActivity, notificationCounts: Map<String, Int>) {
    // The State object stays the same across recompositions, and only its value is replaced by
    // each new map.
    val counts = rememberUpdatedState(notificationCounts)
    // Keyed on the activity alone, so new counts never rebuild the lambda; it reads them through
    // counts instead.
    val content = remember(activity) { LauncherContentLambda(activity, counts) }
    content()
}
