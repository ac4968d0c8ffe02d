/*
 * Pairs a period number with a state code, both Int values defaulting to 0.
 */
package com.km.nationalcard.bean

import java.io.Serializable

class Periods : Serializable{
    var periods = 0
    var state = 0
}
