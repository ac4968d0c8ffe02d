package com.hy.http

import com.hy.frame.bean.ResultInfo

/**
 * Receives the outcome of a request made through MyHttpClient, always on the main thread.
 * result.requestCode is the id the request was made with.
 */
interface IMyHttpListener {
    fun onRequestSuccess(result: ResultInfo)

    fun onRequestError(result: ResultInfo)
}
