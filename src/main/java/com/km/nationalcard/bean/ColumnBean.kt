/*
 * Serializable content column entry; its text fields start as null and its numeric fields start at
 * 0.
 */
package com.km.nationalcard.bean

import java.io.Serializable

class ColumnBean : Serializable {
    var id = 0//编号
    var url: String? = null
    var photo: String? = null
    var type = 0
    var title: String? = null
    var content: String? = null
    var hot = 0
    var sort = 0
    var stats = 0
}
