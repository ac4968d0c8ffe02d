/*
 * Holds one group's details as serializable mutable properties with no logic. Amounts default to
 * BigDecimal.ZERO and counters default to 0.
 */
package com.km.nationalcard.bean

import java.io.Serializable
import java.math.BigDecimal

class GroupInfo : Serializable {
    var balance: BigDecimal = BigDecimal.ZERO
    var balanceLock: BigDecimal = BigDecimal.ZERO
    var hierarchy = 0
    var id: Long = 0
    var introduction: String? = null
    var isChallenge = 0
    var isClose = 0
    /**
     * isOwn is a Boolean, while the other is-prefixed fields are Int values defaulting to 0.
     */
    var isOwn = false
    var isTotalBan = 0
    var jpChatRoomId: Long = 0
    var level = 0
    var name: String? = null
    var notJoinNum = 0
    var notice: String? = null
    var number = 0
    var photo: String? = null
    var recommendNum = 0
    var userId = 0
    var cost: BigDecimal = BigDecimal.ZERO
    /**
     * Starts at -1 rather than 0 like the other counters, so an untouched instance reads -1 here.
     */
    var upLevel = -1
}
