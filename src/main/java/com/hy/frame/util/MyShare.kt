package com.hy.frame.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Key-value storage on the app's SharedPreferences file "hy_share". Writes are applied
 * asynchronously; reads see them at once.
 */
class MyShare private constructor(private val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE)

    /** The stored string, or null when the key is absent. */
    fun getString(key: String): String? = prefs.getString(key, null)

    /** A null value removes the key. */
    fun putString(key: String, value: String?) {
        if (value == null) prefs.edit().remove(key).apply() else prefs.edit().putString(key, value).apply()
    }

    /** 0 when the key is absent. */
    fun getInt(key: String): Int = prefs.getInt(key, 0)

    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    /** false when the key is absent. */
    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    companion object {
        private const val SHARE_NAME = "hy_share"

        @Volatile
        private var instance: MyShare? = null

        /** One per application: a new Application (as each test makes) gets its own. */
        fun get(context: Context): MyShare {
            val app = context.applicationContext ?: context
            return instance?.takeIf { it.context === app } ?: synchronized(this) {
                instance?.takeIf { it.context === app } ?: MyShare(app).also { instance = it }
            }
        }
    }
}
