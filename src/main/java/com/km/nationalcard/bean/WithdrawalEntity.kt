/*
 * Serializable holder pairing a total count with a WithdrawalBean list.
 */
package com.km.nationalcard.bean

import java.io.Serializable
import java.util.ArrayList

class WithdrawalEntity:Serializable {
    var total : Int?= 0
    var list:ArrayList<WithdrawalBean>? = null
}
