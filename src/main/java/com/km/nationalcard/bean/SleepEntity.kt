/*
 * Serializable holder pairing a profit that starts at zero with a nullable plan list and two
 * nullable records.
 */
package com.km.nationalcard.bean

import java.math.BigDecimal

class SleepEntity:java.io.Serializable {
    var profit: BigDecimal = BigDecimal.ZERO
   var powerSleepPlan:ArrayList<ExecutePowerSleepPlan>? = null
    var powerSleep: PowerSleep? = null  //用于活期
    var executePowerSleepPlan: ExecutePowerSleepPlan? = null //用于定期
}
