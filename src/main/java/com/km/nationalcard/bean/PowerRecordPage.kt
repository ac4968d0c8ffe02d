/*
 * Pairs a nullable list of PowerRecordBean entries with a nullable total that starts at zero.
 */
package com.km.nationalcard.bean

import java.io.Serializable
import java.util.ArrayList

class PowerRecordPage : Serializable {
    var list: ArrayList<PowerRecordBean>? = null
    var total: Int? = 0
}
