/*
 * Serializable set of query fields; the Int and Long fields default to zero, while the strings and
 * types array default to null.
 */
package com.km.nationalcard.bean

import java.io.Serializable

class Tbean : Serializable {


    var date: String? = null
    /**
     * Null rather than an empty array until set.
     */
    var types: IntArray? = null
    var gid: Long = 0
    var type = 0
    var status = 0
    var classification = 0
    var version: String? = null
    /**
     * 表示是否需要排除数据   0表示不排除  1表示排除
     */
    var excludeStyle = 0
}
