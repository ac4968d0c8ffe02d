/*
 * Opens an article URL passed in the launching bundle in an X5 WebView, and lets the user share
 * that URL as text through the system chooser. The page's own title replaces the header title.
 * Alipay-scheme links are handed to the system. This activity is exposed to page JavaScript as
 * "webInterface". Each bridge method first checks that the host recorded in onPageStarted matches
 * the host of the URL originally opened, and does nothing otherwise.
 */
package com.km.nationalcard.ui.h5

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.view.View
import android.webkit.JavascriptInterface

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.MyLog
import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.FirstAct
import com.km.nationalcard.ui.me.wallet.ChangeCashAct
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DialogCreator
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_h5.*

class NewsH5Act : BaseUnSwipeActivity() {
    var http: InterfaceHttp? = null
    // The URL loaded in initData. It is also the text shared by onRightClick and the reference
    // host for isOpenedPage. It stays empty if no bundle arrived.
    var h5 = ""
    // Written by onPageStarted and read by the @JavascriptInterface methods, which the WebView may
    // call off the main thread, hence @Volatile. It is null until the first page starts.
    @Volatile
    private var pageHost: String? = null

    companion object {
        private class MessageHandler : Handler() {
            override fun handleMessage(msg: Message) {

            }
        }
    }

    // A no-argument Handler binds to the Looper of the thread that builds the activity.
    private val handler = MessageHandler()
    override fun initLayoutId(): Int {
        return R.layout.activity_h5
    }

    override fun updateUI() {

    }

    override fun onViewClick(v: View) {

    }

    override fun initView() {
        setTitle("")
        header!!.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.mipmap.nav_back_tongyong)
        setHeaderRight(R.mipmap.me_ic_share)
        initWebView()
    }

    // Shares the raw h5 URL as plain text, not the page currently shown after any in-page
    // navigation.
    override fun onRightClick() {
        super.onRightClick()
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享")
        intent.putExtra(Intent.EXTRA_TEXT, h5)
        context!!.startActivity(Intent.createChooser(intent, "文章分享"))
    }

    var dialog: Dialog? = null
    fun initWebView() {
        val webSettings = wbView!!.settings
        webSettings.blockNetworkImage = false
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowFileAccess = true
        webSettings.builtInZoomControls = false
        webSettings.domStorageEnabled = true
        if (Build.VERSION.SDK_INT >= 21) {
            // 0: mixed content always allowed
            webSettings.mixedContentMode = 0
        }
        webSettings.loadWithOverviewMode = true

        // Registers the whole activity, but page scripts can call only the methods marked
        // @JavascriptInterface.
        wbView!!.addJavascriptInterface(this@NewsH5Act, "webInterface")
        wbView!!.webViewClient = CustWebViewClient()
        wbView!!.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(webView: WebView?, url: String?, message: String?, jsResult: JsResult?): Boolean {
                return super.onJsAlert(webView, url, message, jsResult)
            }

            // Only non-empty titles replace the header, so the initial empty title remains until
            // the page reports one.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (!CommUtil.isEmpty(title)) {
                    setTitle(title)
                }
            }


        }
        // The loading dialog is only created here, not shown.
        dialog = DialogCreator.createLoadingDialog(context, "正在获取数据")
    }

    private inner class CustWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
            //支付宝链接交给系统打开
            if (url!!.startsWith("alipays://platformapi/startApp?")) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(url)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
                return true
            }
            webView!!.loadUrl(url)
            return true
        }

        override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(webView, url, favicon)
            // Records the host of every page that starts loading, including in-page navigations. A
            // null url clears it.
            pageHost = if (url == null) null else Uri.parse(url).host
        }
    }

    private fun isOpenedPage(): Boolean {
        val host = Uri.parse(h5).host
        return host != null && host.equals(pageHost, ignoreCase = true)
    }

    override fun initData() {
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            h5 = bundle.getString(Constants.FLAG)
            wbView!!.loadUrl(h5)
            // Logs only the part before "?", so the query string is not written to the log. A URL
            // without "?" is logged whole.
            MyLog.d("h5里面的token", h5.substringBefore("?"))
        }


    }

    override fun onBackPressed() {
        if (wbView!!.canGoBack()) {
            wbView!!.goBack()
        } else {
            if (wbView != null) {
                wbView!!.stopLoading()
            }
            super.onBackPressed()
        }
    }

    override fun requestData() {

    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        result.requestCode
    }

    override fun onResume() {
        super.onResume()
        wbView!!.onResume()
        wbView!!.resumeTimers()
    }

    override fun onPause() {
        super.onPause()
        wbView!!.onPause()
        wbView!!.pauseTimers()
    }

    override fun onDestroy() {
        super.onDestroy()
        wbView!!.destroy()

    }

    // Like the other bridge methods, this returns silently unless the page on screen is still on
    // the opened host.
    @JavascriptInterface
    fun toChangeCash() {
        if (!isOpenedPage()) return
        startAct(ChangeCashAct::class.java)
    }

    @JavascriptInterface
    fun toShare() {
        if (!isOpenedPage()) return
        val msg = Message()
        msg.what = 0
        handler.sendMessage(msg)
    }

    // Clears the login through ComUtil.loginOut, then calls app.exit(false), then starts FirstAct,
    // in that order.
    @JavascriptInterface
    fun toLogin() {
        if (!isOpenedPage()) return
        val intent = Intent()
        ComUtil.loginOut(context!!, app!!)
        app!!.exit(false)
        intent.setClass(context!!, FirstAct::class.java)
        startActivity(intent)
    }
}
