/*
 * One page of group members: a nullable list of UserInfo plus a total count.
 */
package com.km.nationalcard.bean

import java.io.Serializable

class GroupMemberPage : Serializable {
    var list: ArrayList<UserInfo>? = null
    var total: Int? = 0
}
