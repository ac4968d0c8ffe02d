package com.km.nationalcard.ui.fan.bean

import java.io.Serializable
import java.math.BigDecimal

/**
 * Package：com.km.nationalcard.ui.fan.bean
 * FileName: InviteBaseInfo
 **/
class InviteBaseInfo :Serializable {
    /**
     * 海报背景图
     */
    var backgroud : String = ""
    /**
     * 红包标题
     */
    var title : String = ""
    /**
     * 红包金额
     */
    var amout :BigDecimal? =  BigDecimal.ZERO
    /**
     * 挑战人数
     */
    var challengeNum :Int = 0
    /**
     * 挑战所需金额
     */
    var challengeMoney :BigDecimal? =  BigDecimal.ZERO
    /** 邀请码 */
    var invitationCode : String = ""
    /** 用户名称 */
    var nickname : String? = null
}
