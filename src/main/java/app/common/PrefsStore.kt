/*
 * Wraps one private SharedPreferences file. Each put opens its own editor and applies a single
 * key, so the value is visible in memory at once and reaches disk asynchronously.
 */
package app.common

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences file opened by name.
 */
class PrefsStore(context: Context, name: String) {
    private val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * A stored null falls back to defValue, so callers always get a non-null String.
     */
    fun getString(key: String, defValue: String): String = preferences.getString(key, defValue) ?: defValue

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getBoolean(key: String, defValue: Boolean): Boolean = preferences.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()
}
