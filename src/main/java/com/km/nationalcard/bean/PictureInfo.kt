package com.km.nationalcard.bean

import java.io.Serializable

/**
 * One picture of the picture viewer. flag -1 on the first entry makes the viewer drop that entry.
 */
class PictureInfo : Serializable {
    var url: String? = null
    var flag: Int = 0
}
