package com.common.utils

import android.content.Context
import android.content.SharedPreferences
import com.xtyts.egyshs.App

/**
 * The app's key-value store: one SharedPreferences file opened from the Application context.
 */
object PreferenceStore {

    private val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences("weather_prefs", Context.MODE_PRIVATE)

    /** Stores a Boolean or Long as such, any other value as its text. */
    fun put(key: String, value: Any) {
        val editor = prefs.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun getString(key: String, def: String = ""): String = prefs.getString(key, def) ?: def

    fun getBoolean(key: String, def: Boolean = false): Boolean = prefs.getBoolean(key, def)

    fun getLong(key: String, def: Long = 0L): Long = prefs.getLong(key, def)
}
