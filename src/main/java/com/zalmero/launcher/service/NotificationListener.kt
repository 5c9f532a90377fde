/*
 * Keeps a per-package count of active notifications for the launcher's badges. On connect and on
 * every post or removal, it recounts all active notifications from scratch and publishes a new
 * map. The map lives in a companion StateFlow, so readers need no reference to the service. The
 * last map stays readable after the listener disconnects.
 */
package com.zalmero.launcher.service

import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Counts the active notifications of each package for the launcher's badges.
 */
class NotificationListener : NotificationListenerService() {

    /**
     * The first count is published on connect, so badges are right before any notification
     * changes.
     */
    override fun onListenerConnected() {
        super.onListenerConnected()
        publish()
    }

    /**
     * The posted notification itself is ignored, because publish recounts the whole active set.
     */
    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        publish()
    }

    /**
     * The same full recount as for a post, so a dismissed notification drops out of its package's
     * count.
     */
    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        publish()
    }

    /**
     * Rebuilding the map on every call keeps the counts equal to the system's active set, with no
     * running totals that could drift.
     */
    private fun publish() {
        // Any failure to read the active notifications publishes an empty map, which clears all
        // badges rather than leaving stale ones.
        val active = try {
            activeNotifications ?: emptyArray()
        } catch (e: SecurityException) {
            // activeNotifications can throw SecurityException when the listener is not connected.
            emptyArray()
        }
        // For example, two notifications from package a and one from b give {a=2, b=1}; a package
        // with no notifications has no key at all.
        counts.value = active.groupingBy { it.packageName }.eachCount()
    }

    /**
     * Shared by the whole process, so every service instance writes to the same flow.
     */
    companion object {
        /**
         * Starts empty, so badges stay blank until the listener first connects.
         */
        private val counts = MutableStateFlow<Map<String, Int>>(emptyMap())

        /** Package name to the number of its active notifications. */
        val notificationCounts: StateFlow<Map<String, Int>> = counts.asStateFlow()
    }
}
