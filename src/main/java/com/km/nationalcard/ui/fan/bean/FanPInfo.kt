package com.km.nationalcard.ui.fan.bean

import java.io.Serializable
import java.math.BigDecimal

/**
 * Package：com.km.nationalcard.ui.fan.bean
 * FileName: FanPInfo
 * @Description: fan麦卷 info
 **/
class FanPInfo : Serializable {

    /**
     * Three start/end pairs, one per period that whichTime selects: 0 morning, 1 noon, 2 night.
     * All six default to 0, so an unfilled instance has every window starting and ending at 0.
     */
    var morningStartTime: Long = 0 //早上开始时间
    var morningEndTime:Long = 0    //早上结束时间
    var noonStartTime:Long = 0     //中午开始时间
    var noonEndTime:Long = 0          //中午结束时间
    var nightStartTime:Long = 0          //晚上开始时间
    var nightEndTime:Long = 0             //晚上结束时间
    /** fanTicket回收至fan */
    var fanTicketToPower :Int =  0
    /** 0-未签到  1-已经签到 */
    var clockInStatus :Int = 0
    /** baseProfit */
    var baseProfit : BigDecimal? = BigDecimal.ZERO
    /** 基础收益红包状态 0-未抢  1-已抢 */
    var baseRedPackageStatus :Int=  0
    /** 收益加持(分享红包收益) */
    var shareProfit :BigDecimal? =  BigDecimal.ZERO
    /** 分享红包收益 领取状态 0-未领取 1-已领取 */
    var shareRedPackageStatus :Int =  0
    /** 每日收益百分比 */
    var profitRateDaily :BigDecimal? = BigDecimal.ZERO
    /** Fan */
    var fan :BigDecimal? = BigDecimal.ZERO
    /** Fan */
    var fanTicket :BigDecimal? = BigDecimal.ZERO
    /** fan 价格 */
    var fanToCny:BigDecimal?=  BigDecimal.ZERO
    /** Fan麦卷 */
    var fanTicketNum :Int = 0
    /** Fan麦卷 */
    var fanTicketStock :Int = 0
    /** 最小购买数量 */
    var buyMinNum :Int = 0
    /** 最大购买数量 */
    var buyMaxNum : Int = 0
    /** 购买 Fan麦卷 获取fanTicket 邀请码 */
    var fanticketCode :String = ""
    /** 剩余购买数量有多少，0 代硲不可购买, */
    var availableBuyNum : Int = 0
    /** 当前处在哪个时间段 0-morning of  1-Noon  2-Night of */
    var whichTime  = 0
}
