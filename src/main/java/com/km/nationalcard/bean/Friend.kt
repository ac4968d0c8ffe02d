/*
 * Holds one friend entry: nullable text fields plus a Long user id defaulting to 0.
 */
package com.km.nationalcard.bean

import java.io.Serializable

class Friend : Serializable{
    var friendRemark:String?=null
    var jpushName:String?=null
    var nickname:String?=null
    var photo:String?=null
    var userId:Long = 0
}
