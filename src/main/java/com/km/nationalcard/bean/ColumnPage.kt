/*
 * Groups a page's banners and columns; both lists stay null until they are assigned.
 */
package com.km.nationalcard.bean

import java.io.Serializable
import java.util.ArrayList

class ColumnPage : Serializable {
    var banners: ArrayList<Banner>? = null
    var columns: ArrayList<ColumnBean>? = null
}
