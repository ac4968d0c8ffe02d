/*
 * One selectable language: display name, code, and an isChoose flag defaulting to false.
 */
package com.km.nationalcard.bean

import java.io.Serializable

class Language : Serializable {
    var name: String? = null
    var code: String? = null
    var isChoose = false
}
