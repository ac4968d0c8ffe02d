/*
 * Shows the user agreement page inside the WebView from the com.tencent.smtt SDK. initView sets up
 * the header and configures the web view, and initData then loads the agreement address. The
 * lifecycle overrides pass resume, pause and destroy on to the web view.
 */
package com.km.nationalcard.ui.login

import android.view.View
import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_protical.*

/**
 *  用户协议
 */

class ProticalAct: BaseUnSwipeActivity() {

    override fun initLayoutId(): Int {
        return R.layout.activity_protical
    }

    override fun initView() {
        setTitle("协议")
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)

        initWebView()

    }

    fun initWebView() {
        val webSettings=wbView.settings
        webSettings.blockNetworkImage = false
        //设置支持js
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowFileAccess = true
        //隐藏webview缩放按钮
        webSettings.builtInZoomControls = false
        webSettings.domStorageEnabled = true
        webSettings.loadWithOverviewMode = true
        // Without this client, tapped links could open outside the screen instead of staying in
        // wbView.
        wbView.setWebViewClient(CustWebViewClient())
    }

    private inner class CustWebViewClient: WebViewClient() {
        /**
         * Returning true after loading the URL here keeps every navigation inside this view;
         * webView is force-unwrapped.
         */
        override fun shouldOverrideUrlLoading(webView: WebView?, s: String?): Boolean {
            webView!!.loadUrl(s)
            return true
        }
    }

    override fun initData() {
        wbView.loadUrl("https://mobile.rules-host.example/#/rule")
    }

    override fun updateUI() {

    }

    override fun onViewClick(v: View) {

    }

    override fun requestData() {

    }

    override fun onResume() {
        super.onResume()
        wbView.onResume()
        // resumeTimers undoes the pauseTimers call made in onPause.
        wbView.resumeTimers()
    }

    override fun onPause() {
        super.onPause()
        wbView.onPause()
        wbView.pauseTimers()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy; wbView must not be used after this call.
        wbView.destroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (wbView!=null){
            wbView?.stopLoading()
        }
    }

}
