/*
 * One news item: banner and page URLs, a title, a subtitle and a start time kept as text.
 */
package com.km.nationalcard.bean

import java.io.Serializable

class NewsBean : Serializable{
    var bannerUrl: String? = null
    var htmlUrl: String? = null
    var title: String? = null
    var startTime: String? = null
    var subtitle: String? = null
}
