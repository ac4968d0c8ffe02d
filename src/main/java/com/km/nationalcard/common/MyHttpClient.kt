/*
 * Adds service, language and optional bearer-token headers to every outgoing request, then hands
 * the request to the library client. The library's parsed JSON comes back through doSuccess, which
 * unwraps a res_code/res_msg/res_data envelope into a ResultInfo. Depending on the code, it routes
 * the result to onRequestSuccess or onRequestError. Any failure while decoding is turned into a
 * decode error rather than thrown.
 */
package com.km.nationalcard.common

import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.MyLog
import com.hy.http.AjaxParams
import com.hy.http.IMyHttpListener
import com.hy.http.RequestMethod
import com.km.nationalcard.R
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.CommUtil

import java.util.ArrayList
import java.util.Arrays

class MyHttpClient(context: Context, listener: IMyHttpListener, serviceName: String) : com.hy.http.MyHttpClient(context, listener) {

    /**
     * The value is sent as the Service-Name header on each request.
     */
    var serviceName:String = ""

    init {
        this.serviceName = serviceName
    }

    override fun <T> request(method: RequestMethod, id: Int, params: AjaxParams?, cls: Class<T>?, isList: Boolean, url: String) {
        val userToken = ComUtil.getUserToken(context)
        addHeader("Service-Name", serviceName)
        addHeader("Accept-Language", "zh-CN")
        if(!CommUtil.isEmpty(userToken))
            // The Authorization header is added only when a non-empty token is stored; otherwise
            // the request goes out without it.
            addHeader("Authorization", "Bearer $userToken")

        super.request(method, id, params, cls, isList, url)
    }

    override fun <T> doSuccess(result: ResultInfo, obj: JsonObject, cls: Class<T>?, isList: Boolean) {

        // Without a target class, the raw JSON text is passed on as success and the envelope is
        // never checked.
        if (cls == null) {
            result.obj = obj.toString()
            onRequestSuccess(result)
            return
        }
        MyLog.i(obj.toString())
        // This default applies when res_code is absent or null; whether that counts as success
        // depends on ResultInfo.CODE_SUS.
        var errorCode = "0000"
         try{
            if (obj.has("res_code") && !obj.get("res_code").isJsonNull) {
                errorCode = obj.get("res_code").asString
            }

            if (obj.has("res_msg") && !obj.get("res_msg").isJsonNull) {
                result.msg = obj.get("res_msg").asString
            }

            if (CommUtil.equals(errorCode, ResultInfo.CODE_SUS)) {
                if (obj.has("res_data") && !obj.get("res_data").isJsonNull) {
                    val element = obj.get("res_data")
                    MyLog.i(obj.get("res_data"))
                    //运用Gson解析成列表
                    if (isList && element.isJsonArray) {//列表方式
                        val gson = Gson()
                        val datas = gson.fromJson<Array<T>>(element, TypeToken.getArray(cls).type)
                        result.obj = ArrayList<Any>(Arrays.asList(*datas))
                    } else if (!isList && element.isJsonObject) {//对象方式
                        result.obj = Gson().fromJson<T>(element, cls)
                    } else if (!isList && element.isJsonPrimitive) {
                        result.obj = Gson().fromJson<T>(element, cls)
                    }
                }

                if (obj.has("url") && !obj.get("url").isJsonNull) {
                    val url = obj.get("url").asString
                    result.putValue("url", url)
                }

                if (obj.has("thumb") && !obj.get("thumb").isJsonNull) {
                    val thumb = obj.get("thumb").asString
                    result.putValue("thumb", thumb)
                }

                if (obj.has("page") && !obj.get("page").isJsonNull) {
                    // The page flag is read as a boolean and stored as the string "true" or
                    // "false".
                    val page = obj.get("page").asBoolean
                    result.putValue("page", page.toString())
                }


                onRequestSuccess(result)
                return
            }
            // A non-numeric res_code throws here, and the catch below reports it as a decode
            // error.
            result.errorCode = Integer.parseInt(errorCode)
             // For 505550, res_data is still decoded into cls and attached before the error is
             // dispatched.
             if(result.errorCode == 505550) {
                 var element = obj.get("res_data")
                 var o = Gson().fromJson<T>(element, cls)
                 result.obj  = o
             }
             onRequestError(result)
        }catch (e:Exception) {
            e.printStackTrace()
            // Any parsing exception becomes CODE_ERROR_DECODE with the localized analysis-error
            // message.
            result.errorCode = ResultInfo.CODE_ERROR_DECODE
            result.msg = getString(R.string.API_FLAG_ANALYSIS_ERROR)
            onRequestError(result)
        }
    }


    override fun getPath(resId: Int): String {
        // The string resource is passed through ComUtil.checkPath, and a null result is not
        // accepted.
        var apiUrl: String = ComUtil.checkPath(context, getString(resId))!!
        return apiUrl
    }


}
