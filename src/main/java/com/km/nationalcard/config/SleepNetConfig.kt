package com.km.nationalcard.config

/**
 * Numeric values such as rates and durations are held as nullable strings, so callers must parse
 * them and handle null.
 */
class SleepNetConfig {

    var capitalDay: String? = null //每日投资
    var profitProportion: String? = null //收益率
    var profitDay: String? = null //日收益率
    var sleepRange: String? = null //区间
    var sleepCountDown: String? = null //倒计时
    var upRange: String? = null //状态判断
    var sleep_scale: Int = 0 //状态判断
    var sleepDuration: String? = null //睡眠时长
}
