/*
 * Serializable state of one executing sleep plan: money amounts are BigDecimal starting at zero,
 * ids and counters are Int, and the planned and actual sleep and wake times are Long values
 * starting at 0.
 */
package com.km.nationalcard.bean

import java.io.Serializable
import java.math.BigDecimal

class ExecutePowerSleepPlan : Serializable {
    var id = 0//编号
    var executeDay = 0
    var userId = 0//用户id
    var cost: BigDecimal = BigDecimal.ZERO
    var costLock: BigDecimal = BigDecimal.ZERO
    var profit: BigDecimal = BigDecimal.ZERO
    var profitProportion: BigDecimal = BigDecimal.ZERO
    var psId = 0//方案id
    var sleepTimeActual: Long = 0//实际睡眠时间
    var upTime: Long = 0//计划唤醒时间
    var upTimeActual: Long = 0//实际唤醒时间
    var rebackBonds: BigDecimal = BigDecimal.ZERO
    var shareCapital: BigDecimal = BigDecimal.ZERO
    var shareProfit: BigDecimal = BigDecimal.ZERO
    var type //计划类型
            = 0
    var sleepDuration: BigDecimal = BigDecimal.ZERO
    /**
     * This is the only nullable field in the class; every other field has a non-null default.
     */
    var displayScale //配展示信息
            : String? = null
    var totalDay = 0//睡眠时长（天）
    var state = 0
    var sleepTime: Long = 0//计划睡眠时间
    var sound = 0
    var shock = 0
}
