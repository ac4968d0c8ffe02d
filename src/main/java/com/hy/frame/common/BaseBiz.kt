package com.hy.frame.common

import com.hy.http.MyHttpClient

/**
 * Base of the classes that wrap the app's requests; they send them through [client].
 * client can be read as a property or through getClient().
 */
open class BaseBiz(client: MyHttpClient?) {
    private val mClient: MyHttpClient? = client

    val client: MyHttpClient?
        @JvmName("clientProp") get() = mClient

    fun getClient(): MyHttpClient? = mClient
}
