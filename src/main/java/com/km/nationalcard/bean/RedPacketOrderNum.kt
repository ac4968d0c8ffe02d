/*
 * Serializable wrapper carrying a single nullable order number string for a red packet.
 */
package com.km.nationalcard.bean

class RedPacketOrderNum:java.io.Serializable{
    var orderNum: String? = null //红包id
}
