/*
 * Reads and writes music settings that belong to another installed app, through content provider
 * call() methods on a single authority. Each read first checks that the package is installed, then
 * calls the provider and parses a JSON-array string taken from the reply Bundle under a fixed key.
 * Each write encodes its collection as a JSON string in the extras and returns the reply's
 * "success" flag. Every failure becomes an empty collection or false, so callers cannot tell a
 * missing app from a provider error. No state is kept between calls, so each getter makes its own
 * round trip to the provider.
 */
package com.zalmero.launcher

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.zalmero.launcher.audio.LauncherTrackInfo
import org.json.JSONArray

/**
 * Uses ContentProvider to communicate with ZalmeRo app.
 */
class MusicSync(private val context: Context) {

    companion object {
        private const val AUTHORITY = "com.zalmero.themes"
        private val PROVIDER_URI = Uri.parse("content://$AUTHORITY")
    }

    /**
     * Check if ZalmeRo is installed
     */
    fun isZalmeRoInstalled(): Boolean {
        // getPackageInfo throws when the package is absent, and the catch turns that into false.
        return try {
            context.packageManager.getPackageInfo("com.zalmero", 0)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Get all available tracks from ZalmeRo via ContentProvider
     */
    fun getAvailableTracks(): List<LauncherTrackInfo> {
        if (!isZalmeRoInstalled()) return emptyList()

        return try {
            // Null means the provider gave no reply.
            val reply = context.contentResolver.call(PROVIDER_URI, "getMusicData", null, null)
            if (reply == null) return emptyList()

            // A missing "tracks" key ends the read with an empty list before any parsing starts.
            val tracksJson = reply.getString("tracks") ?: return emptyList()
            val jsonArray = JSONArray(tracksJson)
            val result = mutableListOf<LauncherTrackInfo>()
            // A bad entry, or a missing field such as "index", throws and sends control to the
            // catch. In that case the whole list is dropped, not just the one entry.
            for (i in 0 until jsonArray.length()) {
                val json = jsonArray.getJSONObject(i)
                result.add(
                    LauncherTrackInfo(
                        index = json.getInt("index"),
                        displayName = json.getString("displayName"),
                        isHidden = json.getBoolean("isHidden"),
                        isUnlocked = json.getBoolean("isUnlocked")
                    )
                )
            }
            result
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Get current playlist from ZalmeRo via ContentProvider
     */
    fun getPlaylist(): List<Int> {
        // This calls "getMusicData" again, separately from getAvailableTracks, and keeps only the
        // "playlist" array.
        if (!isZalmeRoInstalled()) return emptyList()

        return try {
            val reply = context.contentResolver.call(PROVIDER_URI, "getMusicData", null, null)
            if (reply == null) return emptyList()

            val playlistJson = reply.getString("playlist") ?: return emptyList()
            val jsonArray = JSONArray(playlistJson)
            val result = mutableListOf<Int>()
            for (i in 0 until jsonArray.length()) {
                result.add(jsonArray.getInt(i))
            }
            result
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Get current enabled tracks from ZalmeRo via ContentProvider
     */
    fun getEnabledTracks(): Set<Int> {
        if (!isZalmeRoInstalled()) return emptySet()

        return try {
            val reply = context.contentResolver.call(PROVIDER_URI, "getMusicData", null, null)
            if (reply == null) return emptySet()

            val enabledJson = reply.getString("enabledTracks") ?: return emptySet()
            val jsonArray = JSONArray(enabledJson)
            // Collecting into a set removes duplicates, so an array of [2, 2, 5] gives {2, 5}.
            val result = mutableSetOf<Int>()
            for (i in 0 until jsonArray.length()) {
                result.add(jsonArray.getInt(i))
            }
            result
        } catch (e: Exception) {
            emptySet()
        }
    }

    /**
     * Set the full playlist in ZalmeRo via ContentProvider
     */
    fun setPlaylist(trackIndices: List<Int>): Boolean {
        if (!isZalmeRoInstalled()) return false

        return try {
            // JSONArray(List) keeps the list's order, so [4, 1] is sent as the string "[4,1]".
            val jsonArray = JSONArray(trackIndices)
            val extras = Bundle().apply {
                putString("playlist", jsonArray.toString())
            }
            val reply = context.contentResolver.call(PROVIDER_URI, "setPlaylist", null, extras)
            if (reply == null) return false
            // Bundle.getBoolean returns false when "success" is absent, so a reply without it
            // counts as failure.
            reply.getBoolean("success")
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Set enabled tracks in ZalmeRo via ContentProvider
     */
    fun setEnabledTracks(trackIndices: Set<Int>): Boolean {
        if (!isZalmeRoInstalled()) return false

        return try {
            val jsonArray = JSONArray(trackIndices.toList())
            val extras = Bundle().apply {
                putString("enabledTracks", jsonArray.toString())
            }
            val reply = context.contentResolver.call(PROVIDER_URI, "setPlaylist", null, extras)
            if (reply == null) return false
            reply.getBoolean("success")
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Get the URI for a specific track (via ContentProvider)
     */
    fun getTrackUri(trackIndex: Int): Uri {
        return Uri.parse("${PROVIDER_URI}/music/$trackIndex")
    }

    /**
     * Get list of unlocked tracks
     */
    fun getUnlockedTracks(): List<LauncherTrackInfo> {
        // Each filter helper calls getAvailableTracks, so each one makes a fresh provider call.
        return getAvailableTracks().filter { it.isUnlocked }
    }

    /**
     * Get list of hidden but unlocked tracks.
     */
    fun getHiddenUnlockedTracks(): List<LauncherTrackInfo> {
        return getAvailableTracks().filter { it.isHidden && it.isUnlocked }
    }

    /**
     * Check if music sync is enabled via ContentProvider
     */
    fun isMusicSyncEnabled(): Boolean {
        if (!isZalmeRoInstalled()) return false

        return try {
            val reply = context.contentResolver.call(PROVIDER_URI, "getTheme", null, null)
            if (reply == null) return false
            // The false default covers replies that leave out "musicSync".
            reply.getBoolean("musicSync", false)
        } catch (e: Exception) {
            false
        }
    }
}
