package com.hy.frame.util

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * Small string, size, date and path helpers.
 */
object HyUtil {
    /** Mainland mobile numbers: 11 digits starting with 13 to 19. */
    private val MOBILE = Pattern.compile("^1[3-9]\\d{9}$")
    private val EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")

    /** True for null or "". Whitespace is not trimmed: callers trim first when they mean to. */
    fun isEmpty(s: CharSequence?): Boolean = s == null || s.length == 0

    fun isNoEmpty(s: CharSequence?): Boolean = !isEmpty(s)

    fun dip2px(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    fun px2sp(context: Context, px: Float): Int {
        val scaledDensity = context.resources.displayMetrics.scaledDensity
        return (px / scaledDensity + 0.5f).toInt()
    }

    fun isMobile(s: String?): Boolean = s != null && MOBILE.matcher(s).matches()

    fun isEmail(s: String?): Boolean = s != null && EMAIL.matcher(s).matches()

    /** The time as "yyyy-MM-dd HH:mm:ss" in the device's time zone. */
    fun getDateTime(time: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(time))
    }

    /**
     * The audio cache folder (external cache when there is one, else the internal cache), created
     * when missing.
     */
    fun getCachePathAudio(context: Context): String {
        val root = context.externalCacheDir ?: context.cacheDir
        val dir = File(root, "audio")
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath
    }
}
