/*
 * Serializable holder pairing one red packet's status with its list of receivers.
 */
package com.km.nationalcard.bean

class RedPacketDetails:java.io.Serializable{
    var gGroupRedPacket: RedPacketStatu? = null//红包信息
    var list: List<RedPacketUser>? = null//领取人信息
}
