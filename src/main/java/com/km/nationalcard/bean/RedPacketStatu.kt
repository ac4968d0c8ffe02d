package com.km.nationalcard.bean

import java.math.BigDecimal

class RedPacketStatu: java.io.Serializable{
    var status :Int = 0
    /**
     * type starts at -1, so an unset type is told apart from 0.
     */
    var type :Int = -1
    var remarks: String? = null
    var isOpen :Boolean = false      //是否为拆红包状态
    /**
     * Amounts default to zero, never null, so arithmetic needs no null check.
     */
    var money: BigDecimal = BigDecimal.ZERO      //红包金额 记账币
    var over: String? = null       //时间
    var receiveId = 0    //接收人id
    var robMoney: BigDecimal = BigDecimal.ZERO   //抢到的记账币
    var userId = 0       //用户id
    var addTime: String? = null   //个人发送红包时间
    var num :Int = 0    //红包个数
    var orderNo: String? =null   //订单编号
    var nickname: String? = null//发送红包nickname
    var photo: String? = null//发送红包头像
    var receiveNickname: String? = null//点击进入的人的昵称
    var receivePhoto: String? = null //点击进入的人的头像
    var sendRedpacketName: String? = null//群红包昵称
    var groupName: String? = null//群名
    /**
     * Empty rather than null, so it can be shown as is.
     */
    var expirationDescription = ""//过期时间
}
