/*
 * A serializable holder of one picture url, empty until set.
 */
package com.km.nationalcard.ui.fan.bean

import java.io.Serializable

/** 分享图片：FAN 分享卡片的背景图 */
class SharePictures : Serializable {
    var url: String = ""
}
