/*
 * Bundles a list of level configurations with a group's details and three BigDecimal amounts that
 * default to zero.
 */
package com.km.nationalcard.bean

import java.io.Serializable
import java.math.BigDecimal

class GroupUpgradeConfigPage : Serializable {
    var config: List<GroupUpgradeConfig>? = null
    var group: GroupInfo? = null
    var groupCost = BigDecimal.ZERO
    var level13Num = BigDecimal.ZERO
    var level14Num = BigDecimal.ZERO
}
