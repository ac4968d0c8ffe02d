/*
 * Serializable settings whose fields are all nullable; every setting except profitDay is kept as a
 * string, so callers must parse it before using it in arithmetic.
 */
package com.km.nationalcard.bean

class ScTimeConfig :java.io.Serializable{
  var net_profit_proportion:String? = null  //捂币结束之后产出占睡币的比例，乘以3即表示盈利
  var number_of_inputs:String? = null  //用于记录服务端设置的投入能力
  var sleep_scale:String? = null  //福利钱包和主钱包的比例 即0.3 表示 3:7 捂币所需的数量
  /**
   * Only numeric field here, and null when unset.
   */
  var profitDay:Int? = null  //盈利周期单位天数
  var sleep_section:String? = null
  var power_card:String? = null
  var principal_proportion:String? = null  //表示捂币如果想要赎回需要一次性赎回3天利息的3倍数值为10
}
