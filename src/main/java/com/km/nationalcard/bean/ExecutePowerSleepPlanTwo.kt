/*
 * Holds one execution record as plain mutable properties with no logic, and is serializable so it
 * can be passed whole between components. Every value stays at its default until a caller sets it.
 */
package com.km.nationalcard.bean

import java.io.Serializable
import java.math.BigDecimal

class ExecutePowerSleepPlanTwo : Serializable {

    /**
     * Times are Long and default to 0, so an unset time reads as 0.
     */
    var clockInTime = 0L
    var executeDay = 0
    var id = 0
    var orderNo: String? = null
    var psId = 0
    var sleepTime = 0L
    var state = 0
    var totalDay = 0
    var upTime = 0L
    var userId = 0
    /**
     * Amounts start at BigDecimal.ZERO, so an unassigned amount reads as zero rather than null.
     */
    var cost = BigDecimal.ZERO
    var costLock = BigDecimal.ZERO
    var netProfit = BigDecimal.ZERO
    var netProfitProportion = BigDecimal.ZERO
    var principal = BigDecimal.ZERO
    var principalProportion = BigDecimal.ZERO
    var profit = BigDecimal.ZERO
    var profitProportion = BigDecimal.ZERO
}
