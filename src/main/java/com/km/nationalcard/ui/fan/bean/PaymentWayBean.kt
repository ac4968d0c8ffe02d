package com.km.nationalcard.ui.fan.bean

import java.io.Serializable

/**
 * checked is an Int flag; paymentMethod 0 matches none of codes 1–4.
 */
class PaymentWayBean:Serializable {
    /**
     * 选中
     */
    var checked: Int = 0
    /**
     * 1:næmå 2:USDT 3:支付宝 4:微信
     */
    var paymentMethod: Int = 0
    /**
     * 图标
     */
    var paymentIcon: String = ""
    /**
     * 名称
     */
    var paymentName: String = ""
}
