package com.hy.frame.bean

/**
 * Outcome of one request: the request id it answers, an error code, a message, the parsed object
 * and any extra named values.
 *
 * Each of requestCode, errorCode, msg and obj can be read both as a property (result.obj) and
 * through its getter (result.getObj()): the property's getter is renamed on the JVM so that the
 * explicit getX() functions below can exist next to it.
 */
class ResultInfo {
    private var mRequestCode = 0
    private var mErrorCode = 0
    private var mMsg: String? = null
    private var mObj: Any? = null
    private val values = HashMap<String, Any?>()

    var requestCode: Int
        @JvmName("requestCodeProp") get() = mRequestCode
        set(value) {
            mRequestCode = value
        }

    var errorCode: Int
        @JvmName("errorCodeProp") get() = mErrorCode
        set(value) {
            mErrorCode = value
        }

    var msg: String?
        @JvmName("msgProp") get() = mMsg
        set(value) {
            mMsg = value
        }

    var obj: Any?
        @JvmName("objProp") get() = mObj
        set(value) {
            mObj = value
        }

    fun getRequestCode(): Int = mRequestCode

    fun getErrorCode(): Int = mErrorCode

    fun getMsg(): String? = mMsg

    fun getObj(): Any? = mObj

    /**
     * Stores an extra value; a null value removes the key.
     */
    fun putValue(key: String, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    fun getValue(key: String): Any? = values[key]

    override fun toString(): String {
        return "ResultInfo(requestCode=$mRequestCode, errorCode=$mErrorCode, msg=$mMsg, obj=$mObj, values=$values)"
    }

    companion object {
        /** The server's success code, compared with the reply's res_code string. */
        val CODE_SUS = "0000"

        /** The request was refused because no valid login was sent (HTTP 401). */
        val CODE_UNLOG = -401

        /** The login ended and the user must sign in again. */
        val CODE_LOGOUT = -402

        /** No reply: no connection, a timeout, a bad address. */
        val CODE_ERROR_NET = -100

        /** The server answered with an HTTP status outside 2xx. */
        val CODE_ERROR_HTTP = -101

        /** The reply could not be read as the expected JSON. */
        val CODE_ERROR_DECODE = -102
    }
}
