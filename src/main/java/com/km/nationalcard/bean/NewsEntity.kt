/*
 * A page of news items: a nullable list and a total defaulting to 0.
 */
package com.km.nationalcard.bean

import java.io.Serializable

class NewsEntity : Serializable {
    var list: ArrayList<NewsBean>? = null
    var total: Int? = 0
}
