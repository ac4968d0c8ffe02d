/*
 * Serializable wrapper holding one nullable GroupMemberPage in resultMemberByGids.
 */
package com.km.nationalcard.bean

class ResultMemverPage : java.io.Serializable {

    var resultMemberByGids: GroupMemberPage? = null
}
