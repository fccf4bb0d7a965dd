// Stand-in for EasyPrefs (com.pixplicity.easyprefs:library), which the registry does not serve:
// static getters and setters over the app's default SharedPreferences, with only the members the
// app calls.
package com.pixplicity.easyprefs.library

import android.content.Context
import android.content.SharedPreferences

object Prefs {
    private lateinit var prefs: SharedPreferences

    class Builder {
        private var context: Context? = null
        fun setContext(context: Context) = apply { this.context = context }
        fun build() {
            val c = context ?: throw RuntimeException("Context not set, please set context before building the Prefs instance.")
            prefs = c.getSharedPreferences(c.packageName + "_preferences", Context.MODE_PRIVATE)
        }
    }

    @JvmStatic fun getString(key: String, defValue: String?): String = prefs.getString(key, defValue) ?: ""
    @JvmStatic fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    @JvmStatic fun getBoolean(key: String, defValue: Boolean) = prefs.getBoolean(key, defValue)
    @JvmStatic fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    @JvmStatic fun getLong(key: String, defValue: Long) = prefs.getLong(key, defValue)
    @JvmStatic fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    /** Doubles are kept as the bits of a long, so no precision is lost. */
    @JvmStatic fun getDouble(key: String, defValue: Double): Double =
        if (prefs.contains(key)) java.lang.Double.longBitsToDouble(prefs.getLong(key, 0)) else defValue
    @JvmStatic fun putDouble(key: String, value: Double) =
        prefs.edit().putLong(key, java.lang.Double.doubleToRawLongBits(value)).apply()

}
