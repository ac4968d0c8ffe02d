package com.km.nationalcard.constants

/**
 * Several values differ from their names, such as USER_ISLOGIN = "USER_LOGIN" and COUNTRY_INFO =
 * "COUNTRY_CODE". Match on the stored value, not the name.
 */
object Constants {

    /**
     * These are vals. TAG_BUNDLE below is a var and can be reassigned.
     */
    val PAGE_SIZE20 = 20
    val ONE = 1
    val TWO = 2
    val THREE = 3
    val FOUR = 4
    val FIVE = 5
    val SIX = 6


    //语言
    val LANGUAGE = "LANGUAGE"
    //用户缓存字段
    val USER_ENTITY = "USER_ENTITY"
    //用户信息
    val USER_INFO = "USER_INFO"
    //登录信息
    val LOGIN_INFO = "LOGIN_INFO"
    //用户登录状态
    val USER_ISLOGIN = "USER_LOGIN"
    //国家信息
    val COUNTRY_INFO = "COUNTRY_CODE"
    //支付类型
    val Transation_Type = "TRANSATION_TYPE"
    //intent 传递参数
    var TAG_BUNDLE = "TAG_BUNDLE"
    //log tag
    val LOG_TAG = "KLog"
    //类型
    val FLAG = "C_FLAG"
    //类型
    val FLAG2 = "C_FLAG2"
    //类型
    val FLAG3 = "C_FLAG3"
    //类型
    val FLAG4 = "C_FLAG4"
    //类型
    val FLAG5 = "C_FLAG5"
    //userToken
    val USER_TOKEN = "USER_TOKEN"
    //userPhone
    val USER_PHONE = "USER_PHONE"
    //userEmail
    val USER_EMAIL = "USER_EMAIL"
    //腾讯验证码 appid
    val TCAPTCHA_APPID = "appid"
    //二维码
    val ERWEIMA = "erweima"
    //公告记录
    val NOTICECLOSETIME = "NOTICECLOSETIME"


}
