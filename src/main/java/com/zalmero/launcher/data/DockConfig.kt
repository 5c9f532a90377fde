/*
 * Keeps an ordered, capped list of pinned package names; every edit returns a copy, or this same
 * instance when the edit is rejected.
 */
package com.zalmero.launcher.data

/**
 * Configuration for the dock bar - pinned apps that always appear
 */
data class DockConfig(
    val pinnedApps: List<String> = emptyList(), // Package names in order
    val maxApps: Int = 5
) {
    fun addApp(packageName: String): DockConfig {
        // A full dock or an already pinned name leaves the list unchanged.
        if (pinnedApps.size >= maxApps) return this
        if (packageName in pinnedApps) return this
        return copy(pinnedApps = pinnedApps + packageName)
    }

    fun removeApp(packageName: String): DockConfig {
        return copy(pinnedApps = pinnedApps.filter { it != packageName })
    }

    fun moveApp(fromIndex: Int, toIndex: Int): DockConfig {
        if (fromIndex !in pinnedApps.indices || toIndex !in pinnedApps.indices) return this
        val mutable = pinnedApps.toMutableList()
        // toIndex counts positions after the removal, so moving 0 to 2 in [a,b,c] gives [b,c] and
        // then [b,c,a].
        val item = mutable.removeAt(fromIndex)
        mutable.add(toIndex, item)
        return copy(pinnedApps = mutable)
    }
}
