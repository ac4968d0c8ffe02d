/*
 * Banner item for the XBanner view, which reads the image address through getXBannerUrl.
 */
package com.km.nationalcard.bean

import com.stx.xhb.xbanner.entity.SimpleBannerInfo

class Banner : SimpleBannerInfo() {
    var id = 0//编号
    var picUrl: String? = null//图片
    var code: String? = null
    var isNeed = false
    var url: String? = null

    /**
     * Returns picUrl unchanged, so a banner with no picture hands null to XBanner.
     */
    override fun getXBannerUrl(): String? {
        return picUrl
    }
}
