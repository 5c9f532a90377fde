/*
 * Pairs a string id with a composable lambda that draws the content when it is invoked.
 */
package com.zalmero.launcher.ui.components

import androidx.compose.runtime.Composable

data class StackedWidget(
    val id: String,
    val content: @Composable () -> Unit
)
