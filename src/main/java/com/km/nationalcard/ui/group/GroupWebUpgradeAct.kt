/*
 * Displays a full-screen web page with the header hidden. The page address is chosen by the
 * environment string resource and carries the user token as a query parameter. initView configures
 * the WebView before initData loads the URL. The activity's resume, pause and destroy callbacks
 * are passed on to the WebView, and the back image closes the screen.
 */
package com.km.nationalcard.ui.group

import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import android.widget.ImageView

import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.config.Config
import com.km.nationalcard.utils.ComUtil
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import kotlinx.android.synthetic.main.activity_group_web_upgrade.*

class GroupWebUpgradeAct:BaseUnSwipeActivity() {

    override fun initLayoutId(): Int {
        return R.layout.activity_group_web_upgrade;
    }

    override fun initView() {
        title = ""
        // The header is hidden, so ivWebBack is the only on-screen way to close the page.
        hideHeader()
        initWebView()
        findViewById<ImageView>(R.id.ivWebBack).setOnClickListener(this)
    }

    override fun initData() {
        // Appends the token as the "token" query parameter to the address that Config.webUpgrade
        // picks for the current environment.
        wbView.loadUrl(Config.webUpgrade(getString(R.string.Environment))+"?token="+ComUtil.getUserToken(this))
    }

    override fun requestData() {
    }

    @SuppressLint("StringFormatMatches")
    override fun updateUI() {
    }

    fun initWebView(){
        val set = wbView.settings
        set.blockNetworkImage = false
        // Turns on JavaScript, script-opened windows, file access and DOM storage for the loaded
        // page, and keeps zoom controls off.
        set.javaScriptEnabled = true;
        set.javaScriptCanOpenWindowsAutomatically = true;
        set.allowFileAccess = true;
        set.builtInZoomControls = false;

        set.domStorageEnabled = true;

        if (Build.VERSION.SDK_INT >= 21) {
            set.mixedContentMode = 0;
        }
        set.loadWithOverviewMode = true;
        // This client cancels pages that fail certificate checks and keeps link navigation inside
        // this view.
        wbView.webViewClient = CustWebViewClient()
        wbView.setWebChromeClient(object : WebChromeClient() {

            // JavaScript alerts get the default WebChromeClient handling.
            override fun onJsAlert(webView: WebView?, s: String?, s1: String?, jsResult: JsResult?): Boolean {
                return super.onJsAlert(webView, s, s1, jsResult)
            }

        })

    }

    private inner class CustWebViewClient : WebViewClient() {

        override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler, sslError: SslError?) {
            // Do not load pages whose certificate failed validation
            sslErrorHandler.cancel()
        }

        override fun shouldOverrideUrlLoading(webView: WebView?, s: String?): Boolean {
            // Every requested URL is loaded into the same WebView. Returning true reports the
            // navigation as handled, so no other app is asked to open it.
            webView!!.loadUrl(s)
            return true
        }

    }

    override fun onResume() {
        super.onResume()
        wbView.onResume()
        // Resumes the WebView and its timers to match the pause done in onPause.
        wbView.resumeTimers()
    }

    override fun onPause() {
        super.onPause()

        wbView.onPause()
        wbView.pauseTimers()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed here so it is released along with the activity.
        wbView.destroy()
    }

    override fun onViewClick(v: View) {
        when(v.id){
            R.id.ivWebBack ->finish();

        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
    }
}
