/*
 * Round-trips a country map through Gson JSON; the TreeMap keeps its entries sorted by Int key.
 */
package com.km.nationalcard.bean

import com.google.gson.Gson

import java.io.Serializable
import java.util.TreeMap

class CountryCodeBean : Serializable {
    var country: TreeMap<Int, String>? = null

    /**
     * Gson writes the Int map keys as JSON object names, and fromJson turns them back into Int.
     */
    fun toJson(): String {
        val gson = Gson()
        return gson.toJson(this)
    }

    /**
     * Parses into a temporary instance and copies only country from it; malformed JSON makes Gson
     * throw.
     */
    constructor(json: String) {
        val gson = Gson()
        val bean = gson.fromJson(json, CountryCodeBean::class.java)
        country = bean.country
    }
}
