/*
 * Reads and writes launcher theme settings through another app's ContentProvider by calling
 * ContentResolver.call and exchanging flat Bundles of boolean flags. The read methods ask for
 * "getTheme" or "getUnlocks" and turn the returned flags into a LauncherSyncState or a
 * ThemeUnlockState. All write methods call the single "setTheme" method with whichever flags
 * apply, then report the provider's "success" flag. Each provider call catches any exception, logs
 * it and returns a fixed fallback value, so callers never see a throw.
 */
package com.zalmero.launcher

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.zalmero.launcher.ui.theme.LauncherThemeType

/**
 * Syncs theme settings between the ZalmeRo app and launcher.
 *
 * Queries the ZalmeRo ContentProvider for:
 * - Theme
 * - Drizzle enabled
 * - Snow enabled
 */
class ThemeSync(private val context: Context) {
    companion object {
        private const val TAG = "ThemeSync"

        // ZalmeRo app's theme ContentProvider
        private const val THEME_PROVIDER_URI = "content://com.zalmero.themes"
    }

    /**
     * Gets the full sync state (theme + drizzle/snow) from ZalmeRo.
     */
    fun getSyncState(): LauncherSyncState {
        // Any exception from parsing or from the provider call ends in the catch block, which
        // gives the same result as a reply with no flags set.
        return try {
            val uri = Uri.parse(THEME_PROVIDER_URI)
            val result = context.contentResolver.call(uri, "getTheme", null, null)

            // The flags are checked in a fixed order and the first true one wins. For example, a
            // reply with both purple and winter true gives PURPLE. A null reply, or one with no
            // true flag, gives DEFAULT.
            val theme = when {
                result?.getBoolean("inverted") == true -> LauncherThemeType.INVERTED
                result?.getBoolean("purple") == true -> LauncherThemeType.PURPLE
                result?.getBoolean("zombie") == true -> LauncherThemeType.ZOMBIE
                result?.getBoolean("codeFall") == true -> LauncherThemeType.CODE_FALL
                result?.getBoolean("winter") == true -> LauncherThemeType.WINTER
                result?.getBoolean("codeRed") == true -> LauncherThemeType.CODE_RED
                else -> LauncherThemeType.DEFAULT
            }

            // Bundle.getBoolean returns false for a missing key, so the elvis fallback only takes
            // effect when the whole reply is null.
            LauncherSyncState(
                theme = theme,
                isDrizzleEnabled = result?.getBoolean("drizzleEnabled") ?: false,
                isSnowEnabled = result?.getBoolean("snowEnabled") ?: false
            )
        } catch (e: Exception) {
            Log.w(TAG, "Could not sync from ZalmeRo: ${e.message}")
            LauncherSyncState(
                theme = LauncherThemeType.DEFAULT,
                isDrizzleEnabled = false,
                isSnowEnabled = false
            )
        }
    }

    /**
     * Gets the current theme from ZalmeRo.
     */
    fun getCurrentTheme(): LauncherThemeType = getSyncState().theme

    /**
     * Sets the theme in ZalmeRo (which launcher can change).
     */
    fun setTheme(theme: LauncherThemeType): Boolean {
        // Sends one flag per theme, with exactly one set to true. For example, WINTER sends
        // winter=true and the other five false. DEFAULT sends all six as false. The method returns
        // true only when the reply holds success=true, so a null reply or a missing key gives
        // false.
        return try {
            val uri = Uri.parse(THEME_PROVIDER_URI)
            val extras = Bundle().apply {
                putBoolean("inverted", theme == LauncherThemeType.INVERTED)
                putBoolean("purple", theme == LauncherThemeType.PURPLE)
                putBoolean("zombie", theme == LauncherThemeType.ZOMBIE)
                putBoolean("codeFall", theme == LauncherThemeType.CODE_FALL)
                putBoolean("winter", theme == LauncherThemeType.WINTER)
                putBoolean("codeRed", theme == LauncherThemeType.CODE_RED)
            }
            val result = context.contentResolver.call(uri, "setTheme", null, extras)
            result?.getBoolean("success") == true
        } catch (e: Exception) {
            Log.w(TAG, "Could not set theme in ZalmeRo: ${e.message}")
            false
        }
    }

    /**
     * Sets drizzle enabled in ZalmeRo.
     */
    fun setDrizzleEnabled(enabled: Boolean): Boolean {
        // The Bundle holds only the drizzle flag. How the provider treats the missing theme flags
        // is decided on its side.
        return try {
            val uri = Uri.parse(THEME_PROVIDER_URI)
            val extras = Bundle().apply {
                putBoolean("drizzleEnabled", enabled)
            }
            val result = context.contentResolver.call(uri, "setTheme", null, extras)
            result?.getBoolean("success") == true
        } catch (e: Exception) {
            Log.w(TAG, "Could not set drizzle in ZalmeRo: ${e.message}")
            false
        }
    }

    /**
     * Sets snow enabled in ZalmeRo.
     */
    fun setSnowEnabled(enabled: Boolean): Boolean {
        // Like the drizzle setter, this sends only the snow flag to the shared "setTheme" method.
        return try {
            val uri = Uri.parse(THEME_PROVIDER_URI)
            val extras = Bundle().apply {
                putBoolean("snowEnabled", enabled)
            }
            val result = context.contentResolver.call(uri, "setTheme", null, extras)
            result?.getBoolean("success") == true
        } catch (e: Exception) {
            Log.w(TAG, "Could not set snow in ZalmeRo: ${e.message}")
            false
        }
    }

    /**
     * Sets all settings at once in ZalmeRo.
     */
    fun setAllSettings(theme: LauncherThemeType, drizzleEnabled: Boolean, snowEnabled: Boolean): Boolean {
        // Uses the same theme-flag encoding as setTheme and adds both effect flags, so everything
        // goes to the provider in a single call.
        return try {
            val uri = Uri.parse(THEME_PROVIDER_URI)
            val extras = Bundle().apply {
                putBoolean("inverted", theme == LauncherThemeType.INVERTED)
                putBoolean("purple", theme == LauncherThemeType.PURPLE)
                putBoolean("zombie", theme == LauncherThemeType.ZOMBIE)
                putBoolean("codeFall", theme == LauncherThemeType.CODE_FALL)
                putBoolean("winter", theme == LauncherThemeType.WINTER)
                putBoolean("codeRed", theme == LauncherThemeType.CODE_RED)
                putBoolean("drizzleEnabled", drizzleEnabled)
                putBoolean("snowEnabled", snowEnabled)
            }
            val result = context.contentResolver.call(uri, "setTheme", null, extras)
            result?.getBoolean("success") == true
        } catch (e: Exception) {
            Log.w(TAG, "Could not set settings in ZalmeRo: ${e.message}")
            false
        }
    }

    /**
     * Checks if ZalmeRo is installed.
     */
    fun isZalmeRoInstalled(): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and the
            // catch turns that into false.
            context.packageManager.getPackageInfo("com.zalmero", 0)
            true
        } catch (e: Exception) {
            false
        }
    }
    /**
     * Gets the current theme unlock state from ZalmeRo.
     */
    fun getUnlockState(): ThemeUnlockState {
        return try {
            val uri = Uri.parse(THEME_PROVIDER_URI)
            val result = context.contentResolver.call(uri, "getUnlocks", null, null)

            // The unlock keys use lowercase snake_case, unlike the theme keys. The inverted
            // default of true applies only to a null reply. A reply that lacks "inverted_unlocked"
            // reads as false, because getBoolean returns false for a missing key.
            ThemeUnlockState(
                invertedUnlocked = result?.getBoolean("inverted_unlocked") ?: true,
                purpleUnlocked = result?.getBoolean("purple_unlocked") ?: false,
                zombieUnlocked = result?.getBoolean("zombie_unlocked") ?: false,
                codeFallUnlocked = result?.getBoolean("codefall_unlocked") ?: false,
                winterUnlocked = result?.getBoolean("winter_unlocked") ?: false,
                codeRedUnlocked = result?.getBoolean("codered_unlocked") ?: false
            )
        } catch (e: Exception) {
            Log.w(TAG, "Could not get unlock state from ZalmeRo: ${e.message}")
            // The constructor defaults leave only the inverted theme unlocked, the same as the
            // null-reply case.
            ThemeUnlockState()
        }
    }
}
