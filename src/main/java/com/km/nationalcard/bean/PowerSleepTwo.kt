/*
 * Serializable holder for one record's cost, principal, profit and net profit with their
 * proportions, plus yield rate, user id, day counts, times, order id, state and periods.
 */
package com.km.nationalcard.bean

import java.io.Serializable
import java.math.BigDecimal

/**
 * Unlike PowerSleep, times and orderId default to an empty string.
 */
class PowerSleepTwo : Serializable {

    var id: Int = 0
    /**
     * Each BigDecimal field takes its type from the ZERO initializer, so it starts at zero.
     */
    var cost = BigDecimal.ZERO
    var principal = BigDecimal.ZERO
    var principalProportion = BigDecimal.ZERO
    var netProfit = BigDecimal.ZERO
    var profit = BigDecimal.ZERO
    var profitProportion= BigDecimal.ZERO
    var yieldRate = BigDecimal.ZERO
    var userId: Int = 0
    var netProfitProportion= BigDecimal.ZERO
    var createTime: String = ""
    var startTime: String = ""
    var totalDay: Int = 0
    var doneDay: Int = 0
    var endTime: String = ""
    var orderId: String = ""
    var state: Int = 0
    var periods: Int = 0
}
