/*
 * Serializable holder combining a profit amount that starts at BigDecimal.ZERO with a plan list
 * and three plan records, all null until assigned.
 */
package com.km.nationalcard.bean

import java.math.BigDecimal

class ScSleepEntity:java.io.Serializable {
    var profit: BigDecimal = BigDecimal.ZERO
   /**
    * Null rather than an empty list until set.
    */
   var powerSleepPlanTwo:ArrayList<ExecutePowerSleepPlanTwo>? = null
    var powerSleepTwo: PowerSleepTwo? = null  //用于活期
    var successPowerSleepPlanTwo: ExecutePowerSleepPlanTwo? = null //用于活期
    var executePowerSleepPlanTwo: ExecutePowerSleepPlanTwo? = null //用于定期
}
