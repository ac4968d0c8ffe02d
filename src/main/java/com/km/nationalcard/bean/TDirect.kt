package com.km.nationalcard.bean

import java.io.Serializable

class TDirect : Serializable {
    var gid: Long = 0//群id
    var type: Int = 0//信息的类型
    /**
     * Only 0 and 1 have a stated meaning; other values are undefined.
     */
    var direct: Int = 0//信息的方向(0左 1右)
}
