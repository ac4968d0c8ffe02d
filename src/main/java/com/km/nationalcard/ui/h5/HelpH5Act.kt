/*
 * Shows one of three web pages in a Tencent X5 WebView, chosen by an int tag in the launching
 * intent's bundle together with the Environment string resource. initView sets up the header and
 * the WebView settings and clients. initData sets the title and loads the URL. The Activity's
 * resume, pause and destroy callbacks are passed on to the WebView, and the back key walks the
 * page history before it closes the screen.
 */
package com.km.nationalcard.ui.h5

import android.os.Build
import android.view.View

import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.utils.ComUtil
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_h5.*

class HelpH5Act : BaseUnSwipeActivity() {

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
        setHeaderLeft(R.drawable.nav_back_tongyong)
        initWebView()
    }

    // Turns on JavaScript, DOM storage, file access and overview-mode layout, and keeps image
    // loading on. It installs the clients below, so pages and their links render in this view
    // rather than an external browser.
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
        wbView!!.webViewClient = CustWebViewClient()
        // onJsAlert only delegates to the default, so JavaScript alerts behave exactly as with a
        // plain WebChromeClient.
        wbView!!.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(webView: WebView?, url: String?, message: String?, jsResult: JsResult?): Boolean {
                return super.onJsAlert(webView, url, message, jsResult)
            }
        }
    }

    private class CustWebViewClient : WebViewClient() {
        /**
         * Loads every requested URL into the same view and returns true to mark the navigation as
         * handled, so link taps never leave the app. A null webView throws here.
         */
        override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
            webView!!.loadUrl(url)
            return true
        }

        override fun onPageFinished(webView: WebView?, s: String?) {}
    }

    // Back pops the web history first. Only when there is no earlier page does it stop any pending
    // load and close the activity.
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

    override fun initData() {
        // The bundle and the int inside it share the key Constants.FLAG. A missing bundle leaves
        // the page blank with an empty title. A missing int reads as 0, which matches no branch.
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            val tag = bundle.getInt(Constants.FLAG)
            if (tag == 1) {
                setTitle("关于全民打卡社群")
                // The Environment value picks the host. Any value other than "1", "4", "5" or "6"
                // sets the title but loads nothing.
                val environment = getString(R.string.Environment)
                if (environment != null) {
                    when (environment) {

                        "1"
                        -> wbView!!.loadUrl("http://192.168.0.3:8881/#/join")
                        "4"
                        -> wbView!!.loadUrl("http://192.168.0.3:8881/#/join")
                        "5"
                        -> wbView!!.loadUrl("https://h5.service-a.example:3000/#/join")
                        "6"
                        -> wbView!!.loadUrl("https://h5.service-a.example:3000/#/join")
                    }

                }

            } else if (tag == 2) {
                setTitle("糖果")
                // For example, tag 2 with Environment "5" sets the title and loads the candyShop
                // route on the service-b host, with the current user token appended as the token
                // query parameter.
                val environment = getString(R.string.Environment)
                if (environment != null) {
                    when (environment) {

                        "1"
                        -> wbView!!.loadUrl("http://192.168.0.3:3001/#/candyShop?token=" + ComUtil.getUserToken(this))
                        "4"
                        -> wbView!!.loadUrl("http://192.168.0.3:3001/#/candyShop?token=" + ComUtil.getUserToken(this))
                        "5"
                        -> wbView!!.loadUrl("https://h5.service-b.example:3000/#/candyShop?token=" + ComUtil.getUserToken(this))
                        "6"
                        -> wbView!!.loadUrl("http://h5.service-c.example:3001/#/candyShop?token=" + ComUtil.getUserToken(this))
                    }

                }

            } else if (tag == 3) {
                setTitle("设置权限")
                val environment = getString(R.string.Environment)
                if (environment != null) {
                    when (environment) {

                        "1"
                        -> wbView!!.loadUrl("http://192.168.0.3:3001/#/sysRingTone")
                        "4"
                        -> wbView!!.loadUrl("http://192.168.0.3:3001/#/sysRingTone")
                        "5"
                        -> wbView!!.loadUrl("https://h5.service-a.example:3000/#/sysRingTone")
                        "6"
                        -> wbView!!.loadUrl("https://h5.service-a.example:3000/#/sysRingTone")
                    }

                }
            }
        }

    }

    override fun requestData() {

    }

    // Resumes the WebView and its JavaScript timers after the activity resumes. This mirrors
    // onPause, which halts them while the screen is hidden.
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
        // The WebView is destroyed after the base class has finished its own teardown.
        wbView!!.destroy()
    }
}
