/*
 * Shows the payment page whose URL comes in the BaseActivity.BUNDLE extra, using the layout's X5
 * web view, and lets that page close the screen. initView configures the view and registers this
 * activity as the script object payBack; initData then loads the URL. CustWebViewClient hands
 * payment-app links to an outside app and records each started page's host. back() returns
 * RESULT_OK only when that host matches the opened URL's host. Any non-empty page title replaces
 * the header title.
 */
package com.km.nationalcard.ui.h5

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.JavascriptInterface

import com.hy.frame.common.BaseActivity
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.ToolUtils
import com.km.nationalcard.widget.x5webview.X5WebView
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class WebPaymentAct : BaseUnSwipeActivity() {
    @Volatile
    private var pageHost: String? = null

    // The script interface answers only pages on the host this screen was opened with.
    private fun isOpenedPage(): Boolean {
        // Reads the URL from the same BaseActivity.BUNDLE extra that initData loads. A missing
        // bundle or URL gives no host, so the check fails.
        val host = Uri.parse(intent.getBundleExtra(BaseActivity.BUNDLE)?.getString(Constants.FLAG) ?: "").host
        return host != null && host.equals(pageHost, ignoreCase = true)
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_h5
    }

    override fun initView() {
        // The header stays blank until onReceivedTitle supplies a page title.
        setTitle("")
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.mipmap.nav_back_tongyong)
        initWebView()
    }

    fun initWebView() {
        // The web view comes from the layout and is looked up by id at each use rather than held
        // in a field.
        val settings = findViewById<X5WebView>(R.id.wbView).settings
        settings.blockNetworkImage = false
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.allowFileAccess = true
        settings.builtInZoomControls = false
        settings.domStorageEnabled = true
        if (Build.VERSION.SDK_INT >= 21) {
            // always allow mixed content
            settings.mixedContentMode = 0
        }
        settings.loadWithOverviewMode = true
        // Page scripts call window.payBack.back() to end the screen, and that call is gated by
        // isOpenedPage.
        findViewById<X5WebView>(R.id.wbView).addJavascriptInterface(this, "payBack")
        findViewById<X5WebView>(R.id.wbView).webViewClient = CustWebViewClient()
        findViewById<X5WebView>(R.id.wbView).webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(webView: WebView?, s: String?, s1: String?,
                                   jsResult: JsResult?): Boolean {
                return super.onJsAlert(webView, s, s1, jsResult)
            }

            override fun onReceivedTitle(p0: WebView?, p1: String?) {
                super.onReceivedTitle(p0, p1)
                // Empty titles are skipped, so the header keeps the previous title.
                if (!CommUtil.isEmpty(p1)) {
                    title = p1;
                }
            }
        }
    }

    private inner class CustWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(webView: WebView?, s: String?): Boolean {
            // 重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
            if (s!!.startsWith("alipays://platformapi/startApp?")) {
                if (ToolUtils.checkAliPayInstalled(this@WebPaymentAct)) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(s)
                    startActivity(intent)
                } else {
                    MyToast.show(this@WebPaymentAct, "请安装最新支付宝支付")
                }
            } else {
                webView!!.loadUrl(s)
            }
            return true
        }

        override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(webView, url, favicon)
            // Each page start updates the host that back() is checked against; a null URL makes
            // the check fail.
            pageHost = if (url == null) null else Uri.parse(url).host
        }
    }

    override fun initData() {
        val mBundle = intent.getBundleExtra(BaseActivity.BUNDLE)
        if (mBundle != null) {
            val url = mBundle.getString(Constants.FLAG)
            // This is the URL whose host isOpenedPage later compares against.
            findViewById<X5WebView>(R.id.wbView).loadUrl(url)
        }
    }


    override fun onBackPressed() {
        // Back walks web history first and leaves the screen only from the first page.
        if (findViewById<X5WebView>(R.id.wbView).canGoBack()) {
            findViewById<X5WebView>(R.id.wbView).goBack()
        } else {
            if (findViewById<X5WebView>(R.id.wbView) != null) {
                findViewById<X5WebView>(R.id.wbView).stopLoading()
            }
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<X5WebView>(R.id.wbView).onResume()
        // Undoes the process-wide pauseTimers call made in onPause.
        findViewById<X5WebView>(R.id.wbView).resumeTimers()
    }

    override fun onPause() {
        super.onPause()
        findViewById<X5WebView>(R.id.wbView).onPause()
        findViewById<X5WebView>(R.id.wbView).pauseTimers()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<X5WebView>(R.id.wbView).destroy()
    }


    @JavascriptInterface
    fun back() {
        if (!isOpenedPage()) return
        // Sets RESULT_OK for the caller and closes the screen; when the host check fails the call
        // is ignored and the screen stays open.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onViewClick(v: View) {
    }

    override fun requestData() {
    }

    override fun updateUI() {
    }

}
