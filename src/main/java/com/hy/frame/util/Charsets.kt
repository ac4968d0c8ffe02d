/*
 * Holds standard charset names as strings, readable from anywhere but settable only inside this
 * singleton object.
 */
package com.hy.frame.util

/**
 * @Description: Charset
 */
object Charsets {
    var ISO_8859_1 = "ISO-8859-1"
        private set
    var US_ASCII = "US-ASCII"
        private set
    var UTF_16 = "UTF-16"
        private set
    var UTF_16BE = "UTF-16BE"
        private set
    var UTF_16LE = "UTF-16LE"
        private set
    var UTF_8 = "UTF-8"
        private set

    /**
     * Runs after the property initializers and writes back the same values, so each name still
     * matches its declaration.
     */
    init {
        ISO_8859_1 = "ISO-8859-1"
        US_ASCII = "US-ASCII"
        UTF_8 = "UTF-8"
        UTF_16 = "UTF-16"
        UTF_16BE = "UTF-16BE"
        UTF_16LE = "UTF-16LE"
    }
}
