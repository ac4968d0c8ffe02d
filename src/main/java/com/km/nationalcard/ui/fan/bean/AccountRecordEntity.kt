/*
 * Pairs a nullable total count with a nullable list of AccountRecordBean entries.
 */
package com.km.nationalcard.ui.fan.bean

import java.io.Serializable
import java.util.ArrayList

class AccountRecordEntity:Serializable {
    var total :Int? =  0
    var list : ArrayList<AccountRecordBean>? = null
}
