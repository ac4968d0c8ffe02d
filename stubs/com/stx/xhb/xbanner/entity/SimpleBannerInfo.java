// Stand-in for XBanner's banner item base (com.stx.xhb.xbanner), which is not served: the image
// url a banner item shows.
package com.stx.xhb.xbanner.entity;

public abstract class SimpleBannerInfo {
    public abstract Object getXBannerUrl();
}
