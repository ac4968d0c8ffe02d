/*
 * Serializable entry holding a gain, a balance-to-currency amount and a cumulative gain, with
 * addTime kept as text.
 */
package com.km.nationalcard.bean

import java.io.Serializable
import java.math.BigDecimal

class RateRangeBean : Serializable {

    var id: Int = 0
    var gain = BigDecimal.ZERO
    var balanceToCurrency = BigDecimal.ZERO
    var cumulativeGain = BigDecimal.ZERO
    var addTime: String? = null
}
