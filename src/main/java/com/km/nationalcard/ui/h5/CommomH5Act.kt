/*
 * Shows a web page from the launch intent inside an X5 web view and lets that page open native
 * screens through a script bridge. initView creates and configures the web view, and initData then
 * loads the URL stored as a string under Constants.FLAG inside the bundle extra of the same key,
 * so initView must run before initData or the wbView!! calls throw. CustWebViewClient records the
 * host of each page that starts loading in pageHost. Every bridge method checks that host against
 * the launch URL's host through isOpenedPage before acting. The lifecycle callbacks forward pause,
 * resume and destroy to the web view.
 */
package com.km.nationalcard.ui.h5

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.ProgressBar

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.Conversation

import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.application.JGApplication
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.entity.Event
import com.km.nationalcard.entity.EventType
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.FirstAct
import com.km.nationalcard.ui.activity.ChatActivity
import com.km.nationalcard.ui.invite.InviteAct
import com.km.nationalcard.ui.me.wallet.ChangeCashAct
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.widget.x5webview.X5WebView
import com.tencent.smtt.export.external.interfaces.ClientCertRequest
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import java.io.Serializable

import org.greenrobot.eventbus.EventBus

class CommomH5Act : BaseUnSwipeActivity() {

    override fun initLayoutId(): Int {
        return R.layout.activity_commom_h5
    }
    var dialog: Dialog?= null
    var http: InterfaceHttp?= null

    override fun onViewClick(v: View) {
    }

    override fun initView() {
        title = ""
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.mipmap.nav_back_tongyong)
        setHeaderRight(R.drawable.icon_home_blue)
        // The web view is created in code and added to the webView1 container so it fills it; it
        // has to exist before initWebView, which dereferences wbView.
        wbView = X5WebView(this, null)
        findViewById<FrameLayout>(R.id.webView1).addView(wbView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        initWebView()
    }

    /**
     * The right header button, given the home icon above, only closes this screen; it does not
     * navigate inside the page.
     */
    override fun onRightClick() {
        super.onRightClick()
        finish()
    }
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
        }
    }
    fun initWebView() {
        var settings = wbView!!.getSettings()
        settings.blockNetworkImage = false
        // Cached copies are used whenever present, even stale ones; initData switches to
        // LOAD_NO_CACHE for fan account URLs so those always come from the network.
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK //设置 缓存模式
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.allowFileAccess = true
        settings.builtInZoomControls = false
        settings.domStorageEnabled = true//启用Dom存储 API
        if (Build.VERSION.SDK_INT >= 21) {
            // 0: always allow mixed content
            settings.mixedContentMode = 0
        }
        settings.loadWithOverviewMode = true //页面适用屏幕
        // Page script reaches the methods marked @JavascriptInterface below as
        // webInterface.name(), for example webInterface.toShare().
        wbView!!.addJavascriptInterface(this@CommomH5Act, "webInterface")
        wbView!!.setWebViewClient(CustWebViewClient())
        val progressBar = findViewById<ProgressBar>(R.id.pb)
        // The chrome client reports progress from 0 to 100, so with this max the reported value
        // can be used as is.
        progressBar.max = 100
        wbView!!.setWebChromeClient(object : WebChromeClient() {
            override fun onJsAlert(webView: WebView?, s: String?, s1: String?, jsResult: JsResult?): Boolean {
                return super.onJsAlert(webView, s, s1, jsResult)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A null or empty title leaves the current one in place, which starts as the empty
                // string set in initView.
                if (!CommUtil.isEmpty(title)) {
                    this@CommomH5Act.setTitle(title)
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                val progressBar = findViewById<ProgressBar>(R.id.pb)
                progressBar.progress = newProgress
                // The bar hides at 100 and reappears on any lower value, so a new navigation shows
                // it again; for example, 100 followed by 10 makes it visible.
                if (newProgress == 100) {
                    val pb = findViewById<ProgressBar>(R.id.pb)
                    pb.visibility = View.GONE
                } else {
                    val pb = findViewById<ProgressBar>(R.id.pb)
                    pb.visibility = View.VISIBLE
                }
                super.onProgressChanged(view, newProgress)
            }
        })
        dialog = DialogCreator.createLoadingDialog(context, "正在获取数据")
    }
    inner private class CustWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // URLs with this prefix are handed to an external app through ACTION_VIEW; when no app
            // can handle them, the exception is swallowed and the page stays put. Returning true
            // keeps the web view from trying to load the scheme itself.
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
                // Every other URL is loaded in this same view, so links stay inside the app; url!!
                // throws if the callback passes null.
                view!!.loadUrl(url)
                return true
            }
        }

        override fun onReceivedError(p0: WebView?, p1: WebResourceRequest?, p2: WebResourceError?) {
            super.onReceivedError(p0, p1, p2)
        }

        override fun onReceivedHttpAuthRequest(p0: WebView?, p1: HttpAuthHandler?, p2: String?, p3: String?) {
            super.onReceivedHttpAuthRequest(p0, p1, p2, p3)
        }

        override fun onReceivedError(p0: WebView?, p1: Int, p2: String?, p3: String?) {
            super.onReceivedError(p0, p1, p2, p3)
        }

        override fun onReceivedHttpError(p0: WebView?, p1: WebResourceRequest?, p2: WebResourceResponse?) {
            super.onReceivedHttpError(p0, p1, p2)
        }

        override fun onReceivedSslError(p0: WebView?, p1: SslErrorHandler?, p2: SslError?) {
            super.onReceivedSslError(p0, p1, p2)
        }

        override fun onLoadResource(p0: WebView?, p1: String?) {
            super.onLoadResource(p0, p1)
        }

        override fun onPageFinished(p0: WebView?, p1: String?) {
            super.onPageFinished(p0, p1)
        }

        override fun onReceivedLoginRequest(p0: WebView?, p1: String?, p2: String?, p3: String?) {
            super.onReceivedLoginRequest(p0, p1, p2, p3)
        }

        override fun onDetectedBlankScreen(p0: String?, p1: Int) {
            super.onDetectedBlankScreen(p0, p1)
        }

        override fun onFormResubmission(p0: WebView?, p1: Message?, p2: Message?) {
            super.onFormResubmission(p0, p1, p2)
        }

        override fun onPageStarted(p0: WebView?, p1: String?, p2: Bitmap?) {
            super.onPageStarted(p0, p1, p2)
            pageHost = if (p1 == null) null else Uri.parse(p1).host
        }

        override fun onReceivedClientCertRequest(p0: WebView?, p1: ClientCertRequest?) {
            super.onReceivedClientCertRequest(p0, p1)
        }

        override fun onScaleChanged(p0: WebView?, p1: Float, p2: Float) {
            super.onScaleChanged(p0, p1, p2)
        }

        override fun onTooManyRedirects(p0: WebView?, p1: Message?, p2: Message?) {
            super.onTooManyRedirects(p0, p1, p2)
        }

        override fun onUnhandledKeyEvent(p0: WebView?, p1: KeyEvent?) {
            super.onUnhandledKeyEvent(p0, p1)
        }
    }

    var wbView: X5WebView?= null
    @Volatile
    private var pageHost: String? = null

    // The script interface answers only pages on the host this screen was opened with.
    private fun isOpenedPage(): Boolean {
        // The launch URL is read again on each call; with no bundle or string, the empty string
        // parses to a null host and the check fails. Hosts compare case-insensitively, so
        // Example.COM matches example.com, and a null pageHost never matches.
        val host = Uri.parse(intent.getBundleExtra(Constants.FLAG)?.getString(Constants.FLAG) ?: "").host
        return host != null && host.equals(pageHost, ignoreCase = true)
    }

    override fun updateUI() {

    }

    override fun initData() {
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            val url = bundle.getString(Constants.FLAG)
            // Config.fanAccount maps the build's environment string resource to a prefix, and any
            // launch URL containing it is loaded without cache.
            val fanAccountPrefix = Config.fanAccount(getString(R.string.Environment))
            if (url.contains(fanAccountPrefix)){
                val settings = wbView!!.getSettings()
                settings.cacheMode = WebSettings.LOAD_NO_CACHE
            }
            // Nothing is loaded when the bundle is absent, which leaves a blank page.
            wbView!!.loadUrl(url)
        }

    }

    override fun requestData() {

    }

    /**
     * Back walks the page history first; only on the first page does it stop loading and close the
     * screen.
     */
    override fun onBackPressed() {
        if(wbView!!.canGoBack()){
            wbView!!.goBack()
        }else{
            if(wbView != null){
                wbView!!.stopLoading()
            }
            super.onBackPressed()
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
    }

    override fun onResume() {
        super.onResume()
        // The view and its timers resume together, mirroring onPause.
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
        // After this call the view must not be used again; wbView!! requires that initView ran.
        wbView!!.destroy()
    }
    @JavascriptInterface
    fun toChangeCash() {
        if (!isOpenedPage()) return
        // startAct is the base activity's launcher, called here for ChangeCashAct with no extras.
        startAct(ChangeCashAct::class.java)
    }
    //跳转到分享
    @JavascriptInterface
    fun toShare() {
        if (!isOpenedPage()) return
        val intent = Intent(this, InviteAct::class.java)
        val bundle = Bundle()
        // The cached user info goes as a Serializable inside a bundle under Constants.FLAG, the
        // same nesting this screen reads its own URL from; a null cache is passed as null.
        bundle.putSerializable(Constants.FLAG, ComUtil.getUserInfoFromCache(this) as Serializable?)
        intent.putExtra(Constants.FLAG, bundle)
        startActivity(intent)
    }
    //跳转到登录
    @JavascriptInterface
    fun toLogin() {
        if (!isOpenedPage()) return
        val intent = Intent()
        // Logout runs first, then app.exit(false), then FirstAct is started, so the user lands on
        // the first screen with the session cleared.
        ComUtil.loginOut( context!!, app!!)
        app!!.exit(false)
        intent.setClass(context!!, FirstAct::class.java)
        startActivity(intent)
    }

    //下载
    @JavascriptInterface
    fun download(url :String) {
        if (!isOpenedPage()) return
        val uri = Uri.parse(url)
        if (!"http".equals(uri.scheme, ignoreCase = true) && !"https".equals(uri.scheme, ignoreCase = true)) {
            return
        }
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = uri
        startActivity(intent)
    }

    //H5跳转到原生客服在线聊天
    @JavascriptInterface
    fun skipNativeCustomer() {
        if (!isOpenedPage()) return
        // Without a cached user there is no customer id to chat with, so the call does nothing.
        if (ComUtil.getUserInfoFromCache(this) == null) {
            return
        }
        Conversation.createSingleConversation(ComUtil.getUserInfoFromCache(this)!!.customer, Config.CONFIG_JPUSH_APPKEY)
        val intent : Intent = Intent()
        intent.setClass(this, ChatActivity::class.java)
        // ChatActivity receives a fixed title, the customer id from the cached user as its target,
        // and the JPush app key.
        intent.putExtra(JGApplication.CONV_TITLE, "平台小秘书")
        intent.putExtra(JGApplication.TARGET_ID, ComUtil.getUserInfoFromCache(this)!!.customer)
        intent.putExtra(JGApplication.TARGET_APP_KEY, Config.CONFIG_JPUSH_APPKEY)
        startActivity(intent)
        //发出保存会话到会话列表
        var conversation: Conversation?
        conversation = JMessageClient.getSingleConversation(ComUtil.getUserInfoFromCache(this)!!.customer, Config.CONFIG_JPUSH_APPKEY)
        if (conversation == null) {
            conversation = Conversation.createSingleConversation(ComUtil.getUserInfoFromCache(this)!!.customer, Config.CONFIG_JPUSH_APPKEY)
            EventBus.getDefault().post(Event.Builder()
                    .setType(EventType.createConversation).setConversation(conversation).build())
        }
        else{
            EventBus.getDefault().post(Event.Builder()
                    .setType(EventType.createConversation).setConversation(conversation).build())
        }
    }
}
