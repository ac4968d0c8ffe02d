/*
 * Serializable record of one red packet receiver, where the amount defaults to BigDecimal.ZERO and
 * max defaults to false.
 */
package com.km.nationalcard.bean

import java.math.BigDecimal

class RedPacketUser: java.io.Serializable{
    var nickname: String? = null//昵称
    var photo: String? = null//头像
    var totalCost: BigDecimal = BigDecimal.ZERO //金额
    var userId = 0 //用户id
    var transactionDate: String? = null //时间
    var max :Boolean =false // 是否是最大
}
