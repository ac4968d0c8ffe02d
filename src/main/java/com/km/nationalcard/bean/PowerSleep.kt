package com.km.nationalcard.bean

import java.io.Serializable
import java.math.BigDecimal

class PowerSleep : Serializable {

    var cost: BigDecimal = BigDecimal.ZERO
    var capitalDay: Int = 0
    /**
     * Kept as text, not BigDecimal, so it cannot enter arithmetic with profitProportion without
     * parsing first.
     */
    var displayScale: String? = null
    var doneDay: Int = 0
    /**
     * Start and end times are plain strings; nothing here parses them or checks their order.
     */
    var endTime: String? = null
    var startTime: String? = null
    var id: Int = 0
    var orderId: String? = null
    var periods: Int = 0
    var profit: BigDecimal = BigDecimal.ZERO
    var profitProportion: BigDecimal = BigDecimal.ZERO
    var profitDay: Int = 0
    var state: Int = 0
    var userId: Int = 0
    var yieldRate: BigDecimal = BigDecimal.ZERO
    var sleepDuration: BigDecimal = BigDecimal.ZERO

    /*cost    投入金额    BigDecimal(19,8)
capitalDay    赠送本金结算日    int(11)
displayScale    收益占比    varchar(32)
doneDay    完成天数    int(11)
endTime    结束时间    datetime
id    主键    int(11)
periods    期数    int(11)
profit    收益    BigDecimal(19,8)
profitDay    结束使用日    int(11)
sleepDuration    赠送本金    BigDecimal(19,8)**
startTime    开始时间    datetime
state    状态    int(11)
userId    用户ID*/
}
