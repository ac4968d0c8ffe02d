/*
 * Pairs a nullable list of RateRangeBean entries with a nullable total that starts at zero.
 */
package com.km.nationalcard.bean

import java.io.Serializable
import java.util.ArrayList

class RateRangeEntity : Serializable {
    var total: Int? = 0
    var list: ArrayList<RateRangeBean>? = null
}
