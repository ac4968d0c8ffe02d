/*
 * Holds the settings for one level as serializable properties, with integer counts and BigDecimal
 * coefficients defaulting to zero.
 */
package com.km.nationalcard.bean

import java.io.Serializable
import java.math.BigDecimal

class GroupUpgradeConfig : Serializable {
    var level = 0
    var num = 0
    var Spread_Num = 0
    var Pledge_Keepower = 0
    var recommendNum = 0
    var group_coefficient = BigDecimal.ZERO
    var challenge_total_motivation = BigDecimal.ZERO
    var dynamic_nodes = 0
    var super_dynamic_nodes = 0
}
