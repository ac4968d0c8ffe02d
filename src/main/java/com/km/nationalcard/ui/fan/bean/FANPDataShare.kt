package com.km.nationalcard.ui.fan.bean

import java.io.Serializable
import java.math.BigDecimal
import java.util.ArrayList

/**
 * Package：com.km.nationalcard.ui.fan.bean
 * FileName: FANPDataShare
 * @Description: fanp 数据
 **/
class FANPDataShare : Serializable {
    /** 用餐卷数量 */
    var mealTicketNum :Int = 0
    /** 用餐卷总金额（美元 | USDT） */
    var mealTicketMoney  :BigDecimal? = BigDecimal.ZERO
    /** 数据结果+ data + QR Code 合成图 */
    var pictures :ArrayList<SharePictures>? = null
}
