/*
 * Serializable payment order holding method, type, the aliPayInfoHtml payload and order number,
 * each defaulting to 0 or empty.
 */
package com.km.nationalcard.ui.fan.bean

import java.io.Serializable

class PaymentOrderBean:Serializable {
    /**
     *  支付方式
     */
    var paymentMethod: Int = 0
    /**
     * 1-小程序  2-APP
     */
    var type: Int = 0
    /**
     * 支付详情AiPay
     */
    var aliPayInfoHtml: String = ""
    /**
     * 订单号
     */
    var orderNo: String = ""
}
