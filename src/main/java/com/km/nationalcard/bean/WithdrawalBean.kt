/*
 * Serializable record of one transaction: payment method and type codes, time, amount and ID.
 */
package com.km.nationalcard.bean

import java.io.Serializable
import java.math.BigDecimal

class WithdrawalBean:Serializable {
    var transferMethod = 0//付款方式(1:支付宝，2：微信，3：银行卡)
    var transferStatus = 0
    var type = 0//交易类型(1:提现, 5:充值，9:转账,10:提币,11:回币,14:礼物赠送，15:礼物接收)
    var createTime=""//交易时间
    var transferMoney=BigDecimal.ZERO
    var transferNo=""//交易ID
}
