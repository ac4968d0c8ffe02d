/*
 * Holds configuration values as nullable strings, with profitDay as a nullable Int. Every field is
 * null until assigned, so readers must check for null.
 */
package com.km.nationalcard.bean

import java.io.Serializable

/**
 * @Description: 时间配置
 */
class MuTimeConfig : Serializable {

    var number_of_inputs_three: String? = null
    var sleep_space_three: String? = null
    var principal_proportion_three: String? = null
    var net_profit_proportion_three: String? = null
    var power_card: String? = null
    var profitDay: Int? = null
    /// <summary>
    /// 睡眠时间段
    /// </summary>
    var sleep_section: String? = null
}
