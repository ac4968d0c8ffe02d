/*
 * Holds a page of JPush IM messages plus a count, a cursor and a token.
 */
package com.km.nationalcard.bean

import java.io.Serializable

class MsgPage : Serializable{

    var count = 0
    var cursor: String? = null
    var messages: ArrayList<cn.jpush.im.android.api.model.Message>? = null
    var token: String? = null
}
