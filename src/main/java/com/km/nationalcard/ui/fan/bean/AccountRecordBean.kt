package com.km.nationalcard.ui.fan.bean

import java.io.Serializable
import java.math.BigDecimal

/**
 * Only empty comes from the constructor, so a 100 placeholder keeps id 0 and every default.
 */
class AccountRecordBean(
    /** 0 表示流水记录；100 表示空占位 */
    var empty : Int,
) :
    Serializable {
    /** 主键 ID */
    var id:Int = 0
    /** 1-转出 2-转入 */
    var logType:Int = 0
    /** 用户ID */
    var userId:Int = 0
    /** 创建时间 */
    var createTime : String = ""
    /** 单号  */
    var orderNo : String = ""
    var remark : String = ""
    /** fan */
    var incWallet1:BigDecimal?=  BigDecimal.ZERO
}
