/*
 * Shows the URL passed in the intent bundle in an X5 web view built at runtime, and exposes this
 * activity to page scripts under the name customer. initView builds the web view and wires the
 * back, home and close buttons; initData then sets the title and loads the URL. The home button
 * reruns initData with isClear set, so the next history update in CustWebViewClient clears the
 * back stack. CustWebViewClient records each started page's host in pageHost, and every script
 * method first compares it through isOpenedPage with the host of the opened URL. Resume, pause and
 * destroy are forwarded to the web view.
 */
package com.km.nationalcard.ui.h5

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.Conversation

import com.hy.frame.util.MyLog
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.application.JGApplication
import com.km.nationalcard.bean.ColumnBean
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.entity.Event
import com.km.nationalcard.entity.EventType
import com.km.nationalcard.ui.FirstAct
import com.km.nationalcard.ui.activity.ChatActivity
import com.km.nationalcard.ui.me.wallet.ChangeCashAct
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.ToolUtils
import com.km.nationalcard.widget.x5webview.X5WebView
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import org.greenrobot.eventbus.EventBus

class WebH5Act : BaseUnSwipeActivity() {
    /**
     * Created in initView and dereferenced with !! everywhere else, so every click, lifecycle and
     * script path assumes initView has already run.
     */
    var wbView: X5WebView? = null
    /**
     * Set by the home button and reset by doUpdateVisitedHistory after one clearHistory call, so
     * it only spans the reload that initData starts.
     */
    var isClear = false
    @Volatile
    private var pageHost: String? = null

    // The script interface answers only pages on the host this screen was opened with.
    private fun isOpenedPage(): Boolean {
        // Re-reads the opened URL from the intent on every call. A missing bundle or URL parses to
        // an empty string with no host, so the check fails. Example: if the opened URL's host is
        // A, a current page on A matches in any letter case, but a page on another host does not.
        val host = Uri.parse(intent.getBundleExtra(Constants.FLAG)?.getString(Constants.FLAG) ?: "").host
        // A null pageHost, set when a page starts with no URL, never matches.
        return host != null && host.equals(pageHost, ignoreCase = true)
    }


    override fun initLayoutId(): Int {
        return R.layout.activity_web_h5
    }


    override fun initView() {
        hideHeader()
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        // The web view is added to fill the webView1 frame, and initWebView must come after this
        // line because it dereferences wbView.
        wbView = X5WebView(this)
        val lp: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val fl: FrameLayout = findViewById<FrameLayout>(R.id.webView1)
        fl.addView(wbView, lp)
        initWebView()
        val ivBack: ImageView = findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only steps back through web history and does nothing on the first page, where
                // onPageFinished also hides this button.
                if (wbView!!.canGoBack()) {
                    wbView!!.goBack()
                }
            }
        })
        val ivWebHome: ImageView = findViewById<ImageView>(R.id.ivWebHome)
        ivWebHome.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reloads the opened URL and marks history for clearing, so after returning home,
                // back cannot reach the pages visited before.
                isClear = true
                initData()
            }
        })
        val tvClose: TextView = findViewById<TextView>(R.id.tvClose)
        tvClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun onBackPressed() {
        // Hardware back steps through web history first; only on the first page does it stop
        // loading and leave the activity.
        if (wbView!!.canGoBack()) {
            wbView!!.goBack()
        } else {
            if (wbView != null) {
                wbView!!.stopLoading()
            }
            super.onBackPressed()
        }
    }

    fun initWebView() {
        val settings = wbView!!.settings
        settings.blockNetworkImage = false
        // Uses cached content whenever it is present, even if expired, and goes to the network
        // otherwise.
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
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
        // Page scripts reach the @JavascriptInterface methods below as window.customer; each one
        // returns early unless isOpenedPage holds.
        wbView!!.addJavascriptInterface(this, "customer")
        wbView!!.webViewClient = CustWebViewClient()

        val proPress = findViewById<ProgressBar>(R.id.pb)

        proPress.max = 100
        wbView!!.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(webView: WebView?, s: String?, s1: String?,
                                   jsResult: JsResult?): Boolean {
                return super.onJsAlert(webView, s, s1, jsResult)
            }

            override fun onProgressChanged(p0: WebView?, p1: Int) {
                // Progress runs from 0 to 100 against max 100. The bar hides at 100 and shows for
                // any other value, so a new load brings it back.
                findViewById<ProgressBar>(R.id.pb).progress = p1
                if (p1 == 100) {
                    findViewById<ProgressBar>(R.id.pb).visibility = View.GONE
                } else {
                    findViewById<ProgressBar>(R.id.pb).visibility = View.VISIBLE
                }
                super.onProgressChanged(p0, p1)
            }
        }
    }

    private inner class CustWebViewClient : WebViewClient() {
        override fun doUpdateVisitedHistory(webview: WebView?, url: String?, z: Boolean) {
            // Clears history once, on the first update after the home button, then resets the flag
            // so later navigation builds history again.
            if (isClear) {
                webview!!.clearHistory()
                isClear = false
            }
        }

        override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler, sslError: SslError?) {
            // do not load pages whose certificate is invalid
            sslErrorHandler.cancel()
        }

        override fun shouldOverrideUrlLoading(webView: WebView?, s: String?): Boolean {
            // 重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
            if (s!!.startsWith("alipays://platformapi/startApp?")) {
                if (ToolUtils.checkAliPayInstalled(this@WebH5Act)) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(s)
                    startActivity(intent)
                } else {
                    MyToast.show(this@WebH5Act, "请安装最新支付宝支付")
                }
            } else {
                webView!!.loadUrl(s)
            }
            return true
        }


        override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(webView, url, favicon)
            // A null URL clears pageHost, which makes isOpenedPage fail until the next page
            // starts.
            pageHost = if (url == null) null else Uri.parse(url).host
        }

        override fun onPageFinished(webView: WebView?, s: String?) {

            // On the token shopping route both navigation buttons stay hidden whatever the history
            // holds; on other pages they appear only when there is a page to go back to.
            if (s!!.contains("/#/shopping?token")) {
                findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
                findViewById<ImageView>(R.id.ivWebHome).visibility = View.GONE
            } else {
                if (webView!!.canGoBack()) {
                    findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.ivWebHome).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivWebHome).visibility = View.GONE
                }
            }
        }

    }

    override fun initData() {
        val mBundle = intent.getBundleExtra(Constants.FLAG)
        if (mBundle != null) {
            // A FLAG3 of 0, which is also what getInt returns when the key is absent, means FLAG2
            // holds a ColumnBean whose title is shown; any other value uses the fixed title.
            if (mBundle.getInt(Constants.FLAG3) == 0) {
                val bean = mBundle.getSerializable(Constants.FLAG2) as ColumnBean
                findViewById<TextView>(R.id.tvCusTitle).text = bean.title
            } else {
                findViewById<TextView>(R.id.tvCusTitle).text = "动力商城"
            }
            val url = mBundle.getString(Constants.FLAG)
            // An empty or missing URL loads nothing. This same bundle URL is the one whose host
            // isOpenedPage compares against.
            if (!CommUtil.isEmpty(url)) {
                MyLog.d("ssssss", url)
                wbView!!.loadUrl(url)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // pauseTimers in onPause applies to web views process-wide, so resumeTimers here must undo
        // it whenever the screen returns.
        wbView!!.onResume()
        wbView!!.resumeTimers()
    }

    override fun onPause() {
        super.onPause()
        wbView!!.onPause()
        wbView!!.pauseTimers()
    }

    override fun onViewClick(v: View) {
    }

    override fun requestData() {
    }

    override fun updateUI() {
    }

    override fun onDestroy() {
        super.onDestroy()
        wbView!!.destroy()
    }


    @JavascriptInterface
    fun toLogin() {
        if (!isOpenedPage()) return
        val intent = Intent()
        // Runs ComUtil.loginOut and app.exit(false) before starting FirstAct, in that order.
        ComUtil.loginOut(context!!, app!!)
        app!!.exit(false)
        intent.setClass(context!!, FirstAct::class.java)
        startActivity(intent)
    }

    @JavascriptInterface
    fun toChangeCash() {
        if (!isOpenedPage()) return
        startAct(ChangeCashAct::class.java)
    }

    @JavascriptInterface
    fun download(url: String) {
        if (!isOpenedPage()) return
        val uri = Uri.parse(url)
        // Only http and https URLs are handed to an outside viewer; other schemes, or a string
        // with no scheme, are silently dropped.
        if (!"http".equals(uri.scheme, ignoreCase = true) && !"https".equals(uri.scheme, ignoreCase = true)) {
            return
        }
        val intent: Intent = Intent()
        intent.action = Intent.ACTION_VIEW;
        intent.data = uri;
        startActivity(intent);
    }

    @JavascriptInterface
    fun skipNativeCustomer() {
        if (!isOpenedPage()) return
        // Without a cached user there is no customer field to open a chat with, so the call does
        // nothing.
        if (ComUtil.getUserInfoFromCache(this) == null) {
            return
        }
        Conversation.createSingleConversation(ComUtil.getUserInfoFromCache(this)!!.customer, Config.CONFIG_JPUSH_APPKEY)
        val intent = Intent()
        intent.setClass(this, ChatActivity::class.java)
        intent.putExtra(JGApplication.CONV_TITLE, "平台小秘书")
        // The chat target is the cached user's customer field paired with the configured app key,
        // matching the conversation created above.
        intent.putExtra(JGApplication.TARGET_ID, ComUtil.getUserInfoFromCache(this)!!.customer)
        intent.putExtra(JGApplication.TARGET_APP_KEY, Config.CONFIG_JPUSH_APPKEY)
        startActivity(intent)
        var conversation: Conversation?

        conversation = JMessageClient.getSingleConversation(ComUtil.getUserInfoFromCache(this)!!.customer, Config.CONFIG_JPUSH_APPKEY);
        // Both branches post a createConversation event, so listeners receive the conversation
        // whether it was found or just created.
        if (conversation == null) {
            conversation = Conversation.createSingleConversation(ComUtil.getUserInfoFromCache(this)!!.customer, Config.CONFIG_JPUSH_APPKEY)
            EventBus.getDefault().post(Event.Builder().setType(EventType.createConversation).setConversation(conversation).build())
        } else {
            EventBus.getDefault().post(Event.Builder().setType(EventType.createConversation).setConversation(conversation).build())
        }
    }

}
