/*
 * Serializable holder with the same fields as PowerSleepTwo in another order: amounts and
 * proportions are BigDecimal starting at zero, day counts, state and periods are Int starting at
 * zero, and times and orderId start empty.
 */
package com.km.nationalcard.bean

import java.io.Serializable
import java.math.BigDecimal

class PowerSleepThree : Serializable {

    var id: Int = 0
    var cost = BigDecimal.ZERO
    var principal= BigDecimal.ZERO
    var principalProportion= BigDecimal.ZERO
    var netProfit= BigDecimal.ZERO
    var netProfitProportion= BigDecimal.ZERO
    var profit= BigDecimal.ZERO
    var profitProportion= BigDecimal.ZERO
    var yieldRate= BigDecimal.ZERO
    var userId: Int = 0
    var createTime: String = ""
    var startTime: String = ""
    var totalDay: Int = 0
    var doneDay: Int = 0
    var endTime: String = ""
    var orderId: String = ""
    var state: Int = 0
    var periods: Int = 0
}
