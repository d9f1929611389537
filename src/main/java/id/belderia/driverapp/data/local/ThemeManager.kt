/*
 * Saves the chosen theme mode and applies it through AppCompatDelegate as the default night mode
 * for the whole app. init must run first: until prefs is set, getThemeMode always returns light
 * and setThemeMode applies the mode without saving it. getThemeDisplay turns a mode into its
 * Indonesian label, using the same fallback as applyThemeMode.
 */
package id.belderia.driverapp.data.local

import android.content.Context
import android.content.SharedPreferences

import androidx.appcompat.app.AppCompatDelegate

/**
 * ThemeManager — mengelola pengaturan tema aplikasi (Terang, Gelap, Ikuti Sistem).
 *
 * Menggunakan SharedPreferences dengan nama "app_theme_prefs" dan menyinkronkan
 * konfigurasi mode malam via AppCompatDelegate.
 */
object ThemeManager {
    private const val PREFS_NAME = "app_theme_prefs"
    private const val KEY_THEME = "app_theme_mode"

    const val THEME_LIGHT = "light"
    const val THEME_DARK = "dark"
    const val THEME_SYSTEM = "system"

    /**
     * Stays null until init runs, and every access uses safe calls, so a call made earlier falls
     * back to defaults instead of crashing.
     */
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Applies the stored mode, or light if nothing has been saved yet.
        applyThemeMode(getThemeMode())
    }

    fun getThemeMode(): String {
        return prefs?.getString(KEY_THEME, THEME_LIGHT) ?: THEME_LIGHT
    }

    fun setThemeMode(themeMode: String) {
        prefs?.edit()?.putString(KEY_THEME, themeMode)?.apply()
        applyThemeMode(themeMode)
    }

    fun applyThemeMode(themeMode: String) {
        // Any other string, including an unknown value, maps to following the system setting.
        val mode = when (themeMode) {
            THEME_LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            THEME_DARK -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        AppCompatDelegate.setDefaultNightMode(mode)
    }

    /**
     * Mengembalikan label tema dalam bahasa Indonesia.
     */
    fun getThemeDisplay(themeMode: String = getThemeMode()): String {
        return when (themeMode) {
            THEME_LIGHT -> "Terang"
            THEME_DARK -> "Gelap"
            else -> "Ikuti Sistem"
        }
    }
}
