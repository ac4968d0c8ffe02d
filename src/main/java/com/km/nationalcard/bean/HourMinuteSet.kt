package com.km.nationalcard.bean

/**
 * The choices of the bedtime wheels: hours "00".."23", minutes "00".."59".
 */
class HourMinuteSet {
    fun hourItems(): List<String> = (0..23).map { String.format("%02d", it) }
    fun minuteItems(): List<String> = (0..59).map { String.format("%02d", it) }
}
