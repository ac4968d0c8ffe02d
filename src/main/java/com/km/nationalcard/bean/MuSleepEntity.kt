/*
 * Groups a PowerSleepThree with a current execution record, a successful one, a list of records,
 * and a profit that defaults to zero.
 */
package com.km.nationalcard.bean

import java.io.Serializable
import java.math.BigDecimal

class MuSleepEntity : Serializable {
    var executePowerSleepPlanThree: ExecutePowerSleepPlanThree? = null
    var powerSleepThree: PowerSleepThree? = null
    var powerSleepPlanThree: ArrayList<ExecutePowerSleepPlanThree>? = null
    var profit: BigDecimal = BigDecimal.ZERO
    var successPowerSleepPlanThree: ExecutePowerSleepPlanThree? = null
}
