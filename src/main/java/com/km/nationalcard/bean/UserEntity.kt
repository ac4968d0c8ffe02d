/*
 * Holds a user's profile and wallet together with experience and summed balance figures. The JSON
 * constructor and toJson let the whole object be saved as a Gson string and rebuilt from it.
 */
package com.km.nationalcard.bean

import com.google.gson.Gson

import java.io.Serializable
import java.math.BigDecimal

/**
 * 用户实体,保存用户信息与钱包信息
 */
class UserEntity : Serializable {
    /**
     * Gson decodes the string into a second instance, whose fields are copied here. token and
     * groupLevel are not copied, so they keep their initial values.
     */
    constructor(json: String) {
        val userEntity = Gson().fromJson(json, UserEntity::class.java)
        this.user = userEntity.user
        this.userWallet = userEntity.userWallet
        this.url = userEntity.url
        this.exp = userEntity.exp
        this.expMax = userEntity.expMax
        this.balanceToCurrency = userEntity.balanceToCurrency
        this.totalCnyForFan = userEntity.totalCnyForFan
        this.totalCnyForUsdt = userEntity.totalCnyForUsdt
        this.totalFan = userEntity.totalFan
        this.totalUsdt = userEntity.totalUsdt
    }

    var user: UserInfo? = null
    var userWallet: UserWallet? = null
    var url: String? = null
    var exp  //经验值
            = 0
    var expMax  //当前等级升下一级经验值
            = 0
    var token = ""
    /**
     * 折合Usdt
     */
    var balanceToCurrency = BigDecimal.ZERO
    var totalCnyForFan = BigDecimal.ZERO
    var totalCnyForUsdt = BigDecimal.ZERO
    var totalFan = BigDecimal.ZERO// 总折币
    var totalUsdt = BigDecimal.ZERO// 总币值Usdt
    var groupLevel = 0//用户组等级

    fun toJson(): String {
        return Gson().toJson(this)
    }
}
