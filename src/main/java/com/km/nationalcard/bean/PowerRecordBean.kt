package com.km.nationalcard.bean

import java.io.Serializable
import java.math.BigDecimal

/**
 * Serializable so a record can be stored or passed as one object. Amounts default to
 * BigDecimal.ZERO, so sums on a fresh instance need no null check; time and text fields start
 * null.
 */
class PowerRecordBean : Serializable {
    var afterBalance: BigDecimal = BigDecimal.ZERO
    var afterLock: BigDecimal = BigDecimal.ZERO
    var cost: BigDecimal = BigDecimal.ZERO
    var costLock: BigDecimal = BigDecimal.ZERO
    var createTime: String? = null
    var eachBonus: BigDecimal = BigDecimal.ZERO
    var givingTime: String? = null
    var id: Int = 0
    var lastBalance: BigDecimal = BigDecimal.ZERO
    var lastLock: BigDecimal = BigDecimal.ZERO
    var name: String? = null
    var orderNo: String? = null
    var remarks: String? = null
    var serviceCharge: BigDecimal = BigDecimal.ZERO
    var gId: Int = 0
    var status: Int = 0
    var totalCost: BigDecimal = BigDecimal.ZERO
    var totalGiving: BigDecimal = BigDecimal.ZERO
    var transactionDate: String? = null
    var type: Int = 0
    var userId: Int = 0

//    serviceCharge	dec	手续费				Y	是
//    orderNo	字符串	订单号				Y	是
//    lastLock	dec	上期锁仓余额				Y	是
//    costLock	dec	本期消耗锁仓金额				Y	是
//    afterLock	dec	本期结束后锁仓余额				Y	是
//    givingTime	字符串	赠送时间				Y	是
//    totalGiving	dec	本次赠送总额				Y	是
//    eachBonus	dec	单次赠送额度
}
