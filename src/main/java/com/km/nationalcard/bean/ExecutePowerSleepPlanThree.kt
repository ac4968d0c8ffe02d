/*
 * Serializable snapshot of a sleep plan's money, split into principal, profit and net profit, each
 * with a paired proportion, plus day counts and Long times; only orderNo may be null.
 */
package com.km.nationalcard.bean

import java.io.Serializable
import java.math.BigDecimal

class ExecutePowerSleepPlanThree : Serializable {
    var id = 0//编号
    var cost = BigDecimal.ZERO
    var costLock = BigDecimal.ZERO//锁仓金额
    var netProfit = BigDecimal.ZERO//收益金额
    var netProfitProportion = BigDecimal.ZERO
    var principal = BigDecimal.ZERO//本金
    var principalProportion = BigDecimal.ZERO
    var profit = BigDecimal.ZERO//利润
    var profitProportion = BigDecimal.ZERO
    var executeDay = 0//已经瞌睡的天数
    var psId = 0//解决方案
    var userId = 0
    var totalDay = 0//总睡眠天数
    var orderNo: String? = null
    var sleepTime: Long = 0//计划睡眠时间
    var upTime: Long = 0//计划醒来时间
    var state = 0
    var clockInTime: Long = 0
}
