/*
 * Version information record. Unlike the other beans it is not Serializable, and its strings start
 * as null.
 */
package com.km.nationalcard.bean

/**
 * 版本信息
 */
public class VersionConfig {
    var id = 0
    var addTime: String? = null
    var version: String? = null
    var androidUrl: String? = null
    var url: String?=null
    var oldVersion: String?= null
    var upType = 0
    var versionInfo: String?= null
    var aopenTime: String?= null

}
