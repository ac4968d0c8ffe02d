package com.hy.http

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.annotation.StringRes
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.hy.frame.R
import com.hy.frame.bean.ResultInfo
import com.hy.frame.ui.LoadingDialog
import com.hy.frame.util.Charsets
import com.hy.frame.util.MyLog
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/** Worker threads shared by every client. */
private val HTTP_EXECUTOR: ExecutorService = Executors.newCachedThreadPool(object : java.util.concurrent.ThreadFactory {
    private val count = AtomicInteger()
    override fun newThread(r: Runnable): Thread {
        val t = Thread(r, "hy-http-" + count.incrementAndGet())
        t.isDaemon = true
        return t
    }
})

private const val TIMEOUT_MS = 15000

/**
 * HTTP client. post()/get() return at once; the request runs on a worker thread with the headers
 * added so far (addHeader), to `url`, or to getPath(id) when url is empty. A POST carries the
 * params as a JSON body, a GET as a query string.
 *
 * A 2xx reply whose body is a JSON object goes to doSuccess(result, json, cls, isList) on the main
 * thread, with result.requestCode = id; the base doSuccess puts the JsonObject in result.obj and
 * calls onRequestSuccess. Anything else calls onRequestError on the main thread with a message and
 * one of ResultInfo's codes: CODE_ERROR_NET (no reply), CODE_UNLOG (HTTP 401), CODE_ERROR_HTTP
 * (another non-2xx status), CODE_ERROR_DECODE (not a JSON object). onRequestSuccess and
 * onRequestError hand the result to the listener. Nothing is handed over once the context's
 * activity is destroyed.
 *
 * With setShowDialog(true) and an Activity as context, a LoadingDialog shows while requests run.
 *
 * context can be read as a property or through getContext().
 */
open class MyHttpClient(context: Context, listener: IMyHttpListener) {
    private val mContext: Context = context
    private val listener: IMyHttpListener = listener
    private val headers = LinkedHashMap<String, String>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var showDialog = false
    private var dialog: LoadingDialog? = null
    private var dialogRequests = 0

    val context: Context
        @JvmName("contextProp") get() = mContext

    fun getContext(): Context = mContext

    /** Whether the next requests show the loading dialog. */
    fun setShowDialog(show: Boolean) {
        showDialog = show
    }

    /** Sent with every later request; a name added again takes the new value. */
    fun addHeader(name: String, value: String) {
        synchronized(headers) { headers[name] = value }
    }

    fun getString(@StringRes resId: Int): String = mContext.getString(resId)

    fun <T> post(@StringRes id: Int, params: AjaxParams?, cls: Class<T>?, isList: Boolean, url: String) {
        request(RequestMethod.POST, id, params, cls, isList, url)
    }

    fun <T> get(@StringRes id: Int, params: AjaxParams?, cls: Class<T>?, isList: Boolean, url: String) {
        request(RequestMethod.GET, id, params, cls, isList, url)
    }

    /**
     * Starts the request in the background. [url] is used as it is; only when it is empty is the
     * address getPath(id).
     */
    open fun <T> request(method: RequestMethod, id: Int, params: AjaxParams?, cls: Class<T>?, isList: Boolean, url: String) {
        val result = ResultInfo()
        result.requestCode = id
        val withDialog = showDialog && showLoading()
        val sentHeaders = synchronized(headers) { LinkedHashMap(headers) }
        val path: String
        try {
            path = if (url.isEmpty()) getPath(id) else url
        } catch (e: Exception) {
            MyLog.e(javaClass, e)
            fail(result, ResultInfo.CODE_ERROR_NET, getString(R.string.hy_error_net), withDialog)
            return
        }
        HTTP_EXECUTOR.execute {
            val reply = send(method, path, params, sentHeaders)
            mainHandler.post { deliver(result, reply, cls, isList, withDialog) }
        }
    }

    /**
     * Called on the main thread with the reply's JSON object. The base puts it in result.obj and
     * reports success.
     */
    open fun <T> doSuccess(result: ResultInfo, obj: JsonObject, cls: Class<T>?, isList: Boolean) {
        result.obj = obj
        onRequestSuccess(result)
    }

    /** The address of a request given by its string resource; used when a request has no url. */
    open fun getPath(resId: Int): String = getString(resId)

    protected open fun onRequestSuccess(result: ResultInfo) {
        onMain { if (isAlive()) listener.onRequestSuccess(result) }
    }

    protected open fun onRequestError(result: ResultInfo) {
        onMain { if (isAlive()) listener.onRequestError(result) }
    }

    /** The outcome of one exchange, read on the worker thread. */
    private class Reply(val json: JsonObject?, val errorCode: Int, val msg: String?)

    private fun send(method: RequestMethod, path: String, params: AjaxParams?, headers: Map<String, String>): Reply {
        var conn: HttpURLConnection? = null
        try {
            var address = path
            var body: ByteArray? = null
            if (method == RequestMethod.GET) {
                val query = params?.toQueryString()
                if (!query.isNullOrEmpty()) address += (if (address.contains('?')) "&" else "?") + query
            } else {
                body = (params?.toJson() ?: "{}").toByteArray(charset(Charsets.UTF_8))
            }
            MyLog.d(TAG, "$method $address")
            conn = URL(address).openConnection() as HttpURLConnection
            conn.requestMethod = method.name
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            conn.useCaches = false
            conn.setRequestProperty("Accept", "application/json")
            for ((name, value) in headers) conn.setRequestProperty(name, value)
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                conn.setFixedLengthStreamingMode(body.size)
                conn.outputStream.use { it.write(body) }
            }
            val code = conn.responseCode
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val text = if (stream == null) "" else readText(stream)
            MyLog.d(TAG, "$code $address")
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return Reply(null, ResultInfo.CODE_UNLOG, getString(R.string.hy_error_unlog))
            }
            if (code !in 200..299) {
                return Reply(null, ResultInfo.CODE_ERROR_HTTP, mContext.getString(R.string.hy_error_http, code))
            }
            val json = try {
                val element = JsonParser.parseString(text)
                if (element.isJsonObject) element.asJsonObject else null
            } catch (e: Exception) {
                null
            }
            if (json == null) {
                return Reply(null, ResultInfo.CODE_ERROR_DECODE, getString(R.string.hy_error_decode))
            }
            return Reply(json, 0, null)
        } catch (e: Exception) {
            MyLog.e(TAG, "$method $path failed: $e")
            return Reply(null, ResultInfo.CODE_ERROR_NET, getString(R.string.hy_error_net))
        } finally {
            conn?.disconnect()
        }
    }

    private fun readText(stream: InputStream): String {
        stream.use {
            val out = ByteArrayOutputStream()
            it.copyTo(out)
            return String(out.toByteArray(), charset(Charsets.UTF_8))
        }
    }

    private fun <T> deliver(result: ResultInfo, reply: Reply, cls: Class<T>?, isList: Boolean, withDialog: Boolean) {
        try {
            if (!isAlive()) return
            val json = reply.json
            if (json != null) {
                doSuccess(result, json, cls, isList)
            } else {
                result.errorCode = reply.errorCode
                result.msg = reply.msg
                onRequestError(result)
            }
        } finally {
            if (withDialog) hideLoading()
        }
    }

    private fun fail(result: ResultInfo, errorCode: Int, msg: String, withDialog: Boolean) {
        mainHandler.post {
            try {
                result.errorCode = errorCode
                result.msg = msg
                if (isAlive()) onRequestError(result)
            } finally {
                if (withDialog) hideLoading()
            }
        }
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    /** False once the context is an activity that has been destroyed. */
    private fun isAlive(): Boolean {
        val act = mContext as? Activity ?: return true
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && act.isDestroyed)
    }

    /**
     * Shows the loading dialog (main thread only, Activity context only); true when this request
     * counts towards it.
     */
    private fun showLoading(): Boolean {
        val act = mContext as? Activity ?: return false
        if (Looper.myLooper() != Looper.getMainLooper() || act.isFinishing) return false
        try {
            val dlg = dialog ?: LoadingDialog(act).also { dialog = it }
            if (!dlg.isShowing) dlg.show()
        } catch (e: Exception) {
            MyLog.e(javaClass, e)
            return false
        }
        dialogRequests++
        return true
    }

    private fun hideLoading() {
        dialogRequests--
        if (dialogRequests > 0) return
        dialogRequests = 0
        val dlg = dialog ?: return
        try {
            if (dlg.isShowing) dlg.dismiss()
        } catch (e: Exception) {
            // The window may already be gone with its activity.
        }
    }

    private companion object {
        const val TAG = "HyHttp"
    }
}
