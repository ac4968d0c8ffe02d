package com.km.nationalcard.ui.fan.bean

import java.io.Serializable
import java.math.BigDecimal

/**
 * Package：com.km.nationalcard.ui.fan.bean
 * FileName: FANPBean
 * @Description: FANP Bean
 **/
class FANPBean :Serializable {
    /** 价格（USDT） */
    var dynamicValue:BigDecimal? = BigDecimal.ZERO
    /** 订单结束时间 */
    var endTime : String = ""
    /** 开始时间 */
    var startTime : String = ""
    /** 有效期 */
    var termOfValidity : String = ""
    /** 1-待支付  2-已支付  3-已取消 4-待收货 5-已完成 */
    var orderStatus :Int = 0
    /** 数量 */
    var ticketNum : Int = 0
}
