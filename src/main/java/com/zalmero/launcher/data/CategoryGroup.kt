package com.zalmero.launcher.data

import com.zalmero.launcher.ui.components.AppItem

/**
 * Apps grouped under one category.
 */
data class CategoryGroup(
    val category: AppCategory,
    val apps: List<AppItem>,
    val isExpanded: Boolean = true
)
