/*
 * Serializable wallet of one user: ids plus BigDecimal amounts, each starting at zero, with locked
 * counterparts for balance, fan and mall balance.
 */
package com.km.nationalcard.bean

import java.io.Serializable
import java.math.BigDecimal

class UserWallet : Serializable {
    var id = 0
    var userId = 0// 用户编号
    var userCandy = BigDecimal(0)// 充值金额
    var balance = BigDecimal(0)// 余额
    var balanceLock = BigDecimal(0)// 锁定
    var bonus = BigDecimal(0)// 奖金
    var inspire = BigDecimal(0)// 激励
    var fan = BigDecimal(0)// 折币
    var fanLock = BigDecimal(0)
    var currency = BigDecimal(0)// USDT
    var mallBalance = BigDecimal(0)// (积分)商城钱包
    var mallBalanceLock = BigDecimal(0)
}
