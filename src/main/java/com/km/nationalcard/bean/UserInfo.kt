/*
 * Holds one user's account, profile and friend-related details. The object can be built empty or
 * from a Gson JSON string, and toJson turns it back into such a string.
 */
package com.km.nationalcard.bean

import com.google.gson.Gson

import java.io.Serializable
import java.math.BigDecimal

/**
 * 用户信息
 */
class UserInfo : Serializable {
    /**
     * Gson decodes the string into a temporary instance, and only the fields from userId to
     * customer are copied. remarks, url, friendGroup, friendRemark, online, friend, agree, black
     * and alipayAccount keep their initial values.
     */
    constructor(json: String) {
        val user = Gson().fromJson(json, UserInfo::class.java)
        userId=user.userId
        token= user.token
        userType= user.userType
        userTypeUpdateTime= user.userTypeUpdateTime
        userTypeUpdateUser= user.userTypeUpdateUser
        name= user.name
        realName= user.realName
        email= user.email
        mobilePhone= user.mobilePhone
        addTime=user.addTime
        loginFailCounts= user.loginFailCounts
        lastFailTime= user.lastFailTime
        authentication= user.authentication
        nickname= user.nickname
        regionSource=user.regionSource
        country=user.country
        photo= user.photo
        jpushName=user.jpushName
        jpushPwd=user.jpushPwd
        autograph= user.autograph
        originUserId=user.originUserId
        totalCost=user.totalCost
        invitationCode=user.invitationCode
        customer=user.customer
    }

    /**
     * Builds an empty instance to fill field by field, with nullable fields null, counters 0 and
     * alipayAccount empty.
     */
    constructor()

    var userId: Int? = null
    var token: String? = null
    var userType: Int? = null
    var userTypeUpdateTime: String? = null
    var userTypeUpdateUser: String? = null
    var name: String? = null
    var realName: String? = null
    var email: String? = null
    var mobilePhone: String? = null
    var addTime: String? = null
    var loginFailCounts: Int? = null
    var lastFailTime: String? = null
    var authentication: Int? = null
    var nickname //昵称
            : String? = null
     var regionSource: String? = null
    var country: String? = null
    var photo //头像
            : String? = null
    var jpushName: String? = null
    var jpushPwd: String? = null
    var autograph //签名
            : String? = null
    var originUserId //团队推荐人
            = 0
    var totalCost: BigDecimal = BigDecimal.ZERO// 总提现(元)
    var invitationCode: Long = 0//邀请码
    var customer: String? = null   //微信客服账号
    var remarks: String? = null
    var url: String? = null


    var friendGroup: GroupInfo? = null //用户好友所在组信息
    var friendRemark //好友在自己通讯录的昵称/备注
            : String? = null
    var online =0 //是否在线(1 在线/0不在线)
    var friend =0//是否是好友(0：不是；1：已经是)
    var agree //是否同意
            =0
    var black //是否拉黑
            =0
    var alipayAccount //支付宝账号
            = ""

    /**
     * Gson writes every property, including those the JSON constructor does not copy, so toJson
     * followed by that constructor loses them.
     */
    fun toJson(): String {
        return Gson().toJson(this)
    }
}
