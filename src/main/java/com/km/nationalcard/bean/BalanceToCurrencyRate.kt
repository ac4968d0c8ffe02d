/*
 * Serializable record of a conversion rate and its gains; amounts default to BigDecimal zero and
 * addTime to an empty string.
 */
package com.km.nationalcard.bean

import java.io.Serializable
import java.math.BigDecimal

class BalanceToCurrencyRate : Serializable {
    var id = 0//编号
    var balanceToCurrency = BigDecimal.ZERO//余额转化率
    var cumulativeGain = BigDecimal.ZERO//累计转化
    var gain = BigDecimal.ZERO//转化
    var addTime = ""
}
