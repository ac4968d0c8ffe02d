/*
 * Serializable record of one transfer bill; money fields default to BigDecimal zero, text fields
 * to empty strings, and numeric codes to 0.
 */
package com.km.nationalcard.bean

import java.io.Serializable
import java.math.BigDecimal

class BillDetailBean : Serializable {
    var id = 0//编号
    var userId = 0
    var type = 0
    var arrivalMoney = BigDecimal.ZERO
    var createTime = ""
    var serviceCharge = BigDecimal.ZERO
    var transferAccount = ""
    var transferMoney = BigDecimal.ZERO
    var transferMethod = 0
    var transferNo = ""
    var transferReason = ""
    var transferStatus = ""
    var updateTime = ""
}
