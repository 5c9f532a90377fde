// Stand-in for the ZalmeRo game app (package com.zalmero), which can't be had here: its theme and
// music provider (authority com.zalmero.themes) keeping its own state, and its MainActivity as an
// installed launchable package. Registered under Robolectric by ZalmeRoStub.install.
package com.zalmero.stub

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class ZalmeRoProvider : ContentProvider() {

    /** One music track of the app's catalogue. */
    data class Track(val index: Int, val displayName: String, val isHidden: Boolean = false, var isUnlocked: Boolean = true)

    override fun onCreate() = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = synchronized(state) {
        when (method) {
            "getTheme" -> Bundle().apply {
                THEME_KEYS.forEach { putBoolean(it, state.theme == it) }
                putBoolean("drizzleEnabled", state.drizzle)
                putBoolean("snowEnabled", state.snow)
                putBoolean("musicSync", state.musicSync)
            }
            "setTheme" -> {
                val extras = extras ?: Bundle()
                // A bundle naming any theme flag replaces the theme; no true flag means the default.
                if (THEME_KEYS.any { extras.containsKey(it) }) state.theme = THEME_KEYS.firstOrNull { extras.getBoolean(it) }
                if (extras.containsKey("drizzleEnabled")) state.drizzle = extras.getBoolean("drizzleEnabled")
                if (extras.containsKey("snowEnabled")) state.snow = extras.getBoolean("snowEnabled")
                Bundle().apply { putBoolean("success", true) }
            }
            "getUnlocks" -> Bundle().apply {
                THEME_KEYS.forEach { putBoolean("${it.lowercase()}_unlocked", it in state.unlocked) }
            }
            "getMusicData" -> Bundle().apply {
                putString("tracks", JSONArray(state.tracks.map {
                    JSONObject().put("index", it.index).put("displayName", it.displayName)
                        .put("isHidden", it.isHidden).put("isUnlocked", it.isUnlocked)
                }).toString())
                putString("playlist", JSONArray(state.playlist).toString())
                putString("enabledTracks", JSONArray(state.enabledTracks.toList()).toString())
            }
            "setPlaylist" -> {
                extras?.getString("playlist")?.let { json -> state.playlist = JSONArray(json).let { a -> List(a.length()) { a.getInt(it) } } }
                extras?.getString("enabledTracks")?.let { json -> state.enabledTracks = JSONArray(json).let { a -> List(a.length()) { a.getInt(it) }.toSet() } }
                Bundle().apply { putBoolean("success", true) }
            }
            else -> null
        }
    }

    /** music/<index>: the track as a WAV file of silence, one second per index plus one. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val index = uri.pathSegments.takeIf { it.firstOrNull() == "music" }?.getOrNull(1)?.toIntOrNull() ?: return null
        if (state.tracks.none { it.index == index }) return null
        val file = File(context!!.cacheDir, "zalmero-track-$index.wav")
        file.writeBytes(silentWav(seconds = index + 1))
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = if (uri.pathSegments.firstOrNull() == "music") "audio/wav" else null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

    /** The app's state; it starts with the default theme, everything off and nothing unlocked. */
    class State {
        var theme: String? = null
        var drizzle = false
        var snow = false
        var musicSync = false
        val unlocked = mutableSetOf<String>()
        var tracks = listOf<Track>()
        var playlist = listOf<Int>()
        var enabledTracks = setOf<Int>()
    }

    companion object {
        /** The theme flags in ThemeSync's order. */
        val THEME_KEYS = listOf("inverted", "purple", "zombie", "codeFall", "winter", "codeRed")

        val state = State()

        private fun silentWav(seconds: Int): ByteArray {
            val rate = 8000
            val data = rate * seconds
            val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
                put("RIFF".toByteArray()); putInt(36 + data); put("WAVE".toByteArray())
                put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(rate); putInt(rate); putShort(1); putShort(8)
                put("data".toByteArray()); putInt(data)
            }
            return header.array() + ByteArray(data) { 0x80.toByte() }
        }
    }
}

object ZalmeRoStub {
    const val PACKAGE = "com.zalmero"
    const val AUTHORITY = "com.zalmero.themes"

    /** Resets the app's state, registers its provider and installs it with a launchable MainActivity. */
    fun install(context: Context): ZalmeRoProvider.State {
        synchronized(ZalmeRoProvider.state) {
            ZalmeRoProvider.state.apply {
                theme = null; drizzle = false; snow = false; musicSync = false
                unlocked.clear(); tracks = emptyList(); playlist = emptyList(); enabledTracks = emptySet()
            }
        }
        Robolectric.setupContentProvider(ZalmeRoProvider::class.java, AUTHORITY)
        val main = ComponentName(PACKAGE, "$PACKAGE.MainActivity")
        val packageManager = shadowOf(context.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            packageName = PACKAGE
            applicationInfo = ApplicationInfo().apply { packageName = PACKAGE; name = "ZalmeRo"; nonLocalizedLabel = "ZalmeRo" }
        })
        packageManager.addActivityIfNotPresent(main)
        packageManager.addIntentFilterForActivity(main, IntentFilter("android.intent.action.MAIN").apply {
            addCategory("android.intent.category.LAUNCHER")
        })
        return ZalmeRoProvider.state
    }
}

/** Installs the stub before the activity under test starts (give it a lower rule order). */
class ZalmeRoRule : org.junit.rules.ExternalResource() {
    lateinit var state: ZalmeRoProvider.State

    override fun before() {
        state = ZalmeRoStub.install(androidx.test.core.app.ApplicationProvider.getApplicationContext())
    }
}
