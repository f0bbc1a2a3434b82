package io.easyprefs

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's key-value preferences, kept in one SharedPreferences file. [initializeApp] is called
 * once with a Context (from the Application) before [read] or [write].
 */
object Prefs {
    private lateinit var preferences: SharedPreferences

    @JvmStatic
    fun initializeApp(context: Context) {
        preferences = context.getSharedPreferences(context.packageName + "_prefs", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun read(): Read = Read(preferences)

    @JvmStatic
    fun write(): Write = Write(preferences.edit())

    class Read(private val preferences: SharedPreferences) {
        fun content(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)
    }

    class Write(private val editor: SharedPreferences.Editor) {
        fun content(key: String, value: Boolean): Write {
            editor.putBoolean(key, value)
            return this
        }

        fun apply() = editor.apply()
    }
}
