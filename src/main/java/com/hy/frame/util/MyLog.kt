package com.hy.frame.util

import android.util.Log

/**
 * Log wrapper. A tag may be a String or any object (a Class gives its simple name); calls without
 * a tag use DEFAULT_TAG. Nothing is written while logging is off (BaseApplication.isLoggable).
 */
object MyLog {
    private const val DEFAULT_TAG = "HyLog"

    /** Set by BaseApplication.onCreate from its isLoggable. */
    internal var enabled = true

    fun d(msg: Any?) = d(DEFAULT_TAG, msg)

    fun d(tag: Any?, msg: Any?) {
        if (enabled) Log.d(tagOf(tag), text(msg))
    }

    fun e(msg: Any?) = e(DEFAULT_TAG, msg)

    fun e(tag: Any?, msg: Any?) {
        if (enabled) Log.e(tagOf(tag), text(msg))
    }

    fun i(msg: Any?) = i(DEFAULT_TAG, msg)

    fun i(tag: Any?, msg: Any?) {
        if (enabled) Log.i(tagOf(tag), text(msg))
    }

    private fun tagOf(tag: Any?): String = when (tag) {
        null -> DEFAULT_TAG
        is String -> tag
        is Class<*> -> tag.simpleName
        else -> tag.javaClass.simpleName
    }

    private fun text(msg: Any?): String = msg?.toString() ?: "null"
}
