package com.hy.http

import com.google.gson.Gson
import java.io.Serializable
import java.math.BigDecimal
import java.net.URLEncoder
import java.util.ArrayList

/**
 * Request parameters in the order they were put. A key put again keeps its place and takes the new
 * value. POST sends them as a JSON object (numbers stay numbers, lists become arrays, beans become
 * objects, null values are left out); GET sends them as a query string.
 */
class AjaxParams {
    private val params = LinkedHashMap<String, Any?>()

    fun put(key: String, value: String?) {
        params[key] = value
    }

    fun put(key: String, value: Int) {
        params[key] = value
    }

    fun put(key: String, value: Long) {
        params[key] = value
    }

    fun put(key: String, value: BigDecimal?) {
        params[key] = value
    }

    fun put(key: String, value: ArrayList<String>?) {
        params[key] = value
    }

    /** Beans and other lists, serialised field by field. */
    fun put(key: String, value: Serializable?) {
        params[key] = value
    }

    fun toJson(): String = GSON.toJson(params)

    /**
     * key=value pairs joined with '&', URL-encoded as UTF-8. Strings and numbers are sent as text,
     * anything else as its JSON; null values are left out.
     */
    fun toQueryString(): String {
        val sb = StringBuilder()
        for ((key, value) in params) {
            if (value == null) continue
            val text = when (value) {
                is String -> value
                is Number -> if (value is BigDecimal) value.toPlainString() else value.toString()
                else -> GSON.toJson(value)
            }
            if (sb.isNotEmpty()) sb.append('&')
            sb.append(URLEncoder.encode(key, UTF_8)).append('=').append(URLEncoder.encode(text, UTF_8))
        }
        return sb.toString()
    }

    override fun toString(): String = toJson()

    private companion object {
        val GSON = Gson()
        val UTF_8 = com.hy.frame.util.Charsets.UTF_8
    }
}
