/*
 * Answers three location questions for the weather, each returning null or a fallback instead of
 * failing. Both fix methods first check that fine or coarse permission is held.
 * getLastKnownLocation returns a cached fix at once. getCurrentLocation suspends until one fresh
 * fix arrives. getCityName turns coordinates from either fix into a place name.
 */
package com.zalmero.launcher.data

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Device location for the weather: the last known fix, one current fix, and the city name.
 */
class LocationProvider(private val context: Context) {

    /**
     * Shared by both fix methods, and by the listener that getCurrentLocation registers and later
     * removes.
     */
    private val locationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Built once with the context's default locale and used only by getCityName.
     */
    private val geocoder = Geocoder(context)

    /**
     * Either permission is enough, so a coarse-only grant still allows both fix methods.
     */
    fun hasLocationPermission(): Boolean =
        granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION)

    /** The freshest last known fix over all providers, or null. */
    @SuppressLint("MissingPermission")
    fun getLastKnownLocation(): Location? {
        // Returning early here keeps the @SuppressLint above true, because the manager is never
        // queried without a grant.
        if (!hasLocationPermission()) return null
        // Only enabled providers are asked. Each may have no cached fix and is then skipped, so
        // the newest fix by time wins; with no enabled provider or no cached fix the result is
        // null.
        return locationManager.getProviders(true)
            .mapNotNull { provider -> locationManager.getLastKnownLocation(provider) }
            .maxByOrNull { it.time }
    }

    /** One current fix from the first enabled provider, or null when none is enabled. */
    @SuppressLint("MissingPermission")
    suspend fun getCurrentLocation(): Location? {
        // The same permission guard as getLastKnownLocation, for the same reason.
        if (!hasLocationPermission()) return null
        // GPS is preferred and network is the fallback; with both off there is nothing to wait
        // for, so the method returns null without suspending.
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { locationManager.isProviderEnabled(it) } ?: return null
        // There is no timeout, so the caller stays suspended until a fix arrives or its coroutine
        // is cancelled.
        return suspendCancellableCoroutine { continuation ->
            val listener = object : LocationListener {
                // This runs on the main looper, because that is the looper passed to
                // requestLocationUpdates.
                override fun onLocationChanged(location: Location) {
                    // The listener unregisters itself on the first fix, so at most one location is
                    // ever delivered per call.
                    locationManager.removeUpdates(this)
                    // The isActive check skips resuming a continuation that has already been
                    // cancelled.
                    if (continuation.isActive) continuation.resume(location)
                }
            }
            // Registered before the request, so a cancelled caller never leaves the listener
            // subscribed to updates.
            continuation.invokeOnCancellation { locationManager.removeUpdates(listener) }
            // A zero minimum time and zero minimum distance ask for the first fix as soon as the
            // provider has one.
            locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
        }
    }

    /** The locality at these coordinates, or a plain fallback when the geocoder has none. */
    fun getCityName(latitude: Double, longitude: Double): String = try {
        // The synchronous geocoder overload blocks the calling thread while it looks up the
        // address. Locality is tried first, then subAdminArea, then adminArea. An empty result, a
        // null list or any exception all give the same "Current Location" text.
        @Suppress("DEPRECATION")
        geocoder.getFromLocation(latitude, longitude, 1)
            ?.firstOrNull()
            ?.let { it.locality ?: it.subAdminArea ?: it.adminArea }
            ?: "Current Location"
    } catch (e: Exception) {
        "Current Location"
    }

    /**
     * Compares against PERMISSION_GRANTED, so a denied or never-requested permission both count as
     * not granted.
     */
    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
