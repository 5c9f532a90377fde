/*
 * When invoked with a web-search result, opens a Google search for its query in a new task, then
 * clears the query. Other result kinds do nothing.
 */
package com.zalmero.launcher.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri

private class WebSearchClickHandler(
    private val result: SearchActionResult,
    private val context: Context,
    private val onQueryChange: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (result is SearchActionResult.WebSearch) {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                // Percent-encoding keeps spaces and symbols in the query from breaking the URL.
                data = Uri.parse(
                    "https://www.google.com/search?q=${Uri.encode(result.query)}"
                )
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
            onQueryChange("")
        }
    }
}
