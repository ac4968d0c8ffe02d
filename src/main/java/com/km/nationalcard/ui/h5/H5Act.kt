/*
 * Shows a web page passed in the launch intent inside the X5 web view declared in the layout, and
 * exposes a single script bridge that opens download links outside the app. initData reads a type
 * under Constants.FLAG2 and the URL under Constants.FLAG from the bundle extra of that key, and
 * only types ONE and TWO load anything. CustWebViewClient stores the host of each page that starts
 * in pageHost, and download acts only while that host matches the launch URL's host. Every method
 * looks the view up by R.id.wbView rather than keeping a reference.
 */
package com.km.nationalcard.ui.h5

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.JavascriptInterface

import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.widget.x5webview.X5WebView
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class H5Act : BaseUnSwipeActivity() {
    var flag: Int = 0
    @Volatile
    private var pageHost: String? = null

    // The script interface answers only pages on the host this screen was opened with.
    private fun isOpenedPage(): Boolean {
        // A missing bundle or URL parses to a null host, so download is refused; hosts match
        // ignoring case.
        val host = Uri.parse(intent.getBundleExtra(Constants.FLAG)?.getString(Constants.FLAG) ?: "").host
        return host != null && host.equals(pageHost, ignoreCase = true)
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_h5
    }

    override fun onViewClick(v: View) {

    }

    override fun initView() {
        title = ""
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        initWebView()
    }

    fun initWebView() {
        val wbView = findViewById<X5WebView>(R.id.wbView)
        val settings = wbView.settings
        settings.blockNetworkImage = false
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.allowFileAccess = true
        settings.builtInZoomControls = false
        settings.domStorageEnabled = true
        if (Build.VERSION.SDK_INT >= 21) {
            // 0: always allow mixed content
            settings.mixedContentMode = 0
        }
        settings.loadWithOverviewMode = true
        // Page script calls webDownload.download(url), and download is the only method exposed.
        findViewById<X5WebView>(R.id.wbView).addJavascriptInterface(this@H5Act, "webDownload")

        findViewById<X5WebView>(R.id.wbView).setWebViewClient(CustWebViewClient())
        findViewById<X5WebView>(R.id.wbView).setWebChromeClient(object : WebChromeClient() {
            override fun onJsAlert(webView: WebView?, s: String?, s1: String?, jsResult: JsResult?): Boolean {
                return super.onJsAlert(webView, s, s1, jsResult)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (!CommUtil.isEmpty(title)) {
                    // The page title replaces the one set in initData, so for type TWO the fixed
                    // title shows only until a non-empty page title arrives.
                    this@H5Act.title = title
                }
            }

        })
    }

    inner private class CustWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Matching links go to an external app, and a missing handler is ignored; all other
            // URLs load in this view, and true is returned in both cases.
            if (url!!.startsWith("alipays://platformapi/startApp?")) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(url)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
                return true
            } else {
                view!!.loadUrl(url)
                return true
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // A page on another host, or a null URL, makes download refuse until a page on the
            // launch host starts again.
            pageHost = if (url == null) null else Uri.parse(url).host
        }
    }

    override fun updateUI() {

    }

    override fun initData() {
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so unless ONE or TWO is stored, nothing
            // loads and the screen stays blank.
            val type = bundle.getInt(Constants.FLAG2)
            if (type == Constants.ONE) {
                val url = bundle.getString(Constants.FLAG)
                // Empty or null URLs are skipped.
                if (!CommUtil.isEmpty(url)) {
                    findViewById<X5WebView>(R.id.wbView).loadUrl(url)
                }
            } else if (type == Constants.TWO) {
                title = "动力商城"
                val url = bundle.getString(Constants.FLAG)
                if (!CommUtil.isEmpty(url)) {
                    findViewById<X5WebView>(R.id.wbView).loadUrl(url)
                }
            }
        }
    }

    override fun requestData() {

    }

    override fun onBackPressed() {
        // History is walked back first; the screen closes only from the first page.
        if(findViewById<X5WebView>(R.id.wbView).canGoBack()){
            findViewById<X5WebView>(R.id.wbView).goBack()
        }else{
            if(findViewById<X5WebView>(R.id.wbView) != null){
                findViewById<X5WebView>(R.id.wbView).stopLoading()
            }
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<X5WebView>(R.id.wbView).onResume()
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
    //下载
    @JavascriptInterface
    fun download(url :String) {
        if (!isOpenedPage()) return
        val uri = Uri.parse(url)
        val scheme = uri.scheme
        // Only http and https are accepted; for example, javascript:x or a link with no scheme
        // returns without action.
        if (!"http".equals(scheme, ignoreCase = true) && !"https".equals(scheme, ignoreCase = true)) {
            return
        }
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // CATEGORY_BROWSABLE limits the target to activities that accept links opened from a
        // browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = uri
        startActivity(intent)
    }
}
