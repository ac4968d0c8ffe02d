/*
 * Shows the FAQ page in a WebView from the com.tencent.smtt SDK. initView sets up the WebView and
 * installs CustWebViewClient. initData then picks which page to load from the Environment string
 * resource. onResume and onPause pass the activity lifecycle on to the WebView and resume or pause
 * its timers, and onDestroy destroys it. The client hands alipays links to the system instead of
 * letting the WebView load them.
 */
package com.km.nationalcard.ui.sleep

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_faq.*

class FAQAct : BaseUnSwipeActivity() {
    override fun updateUI() {
    }

    override fun initView() {
        title = "FAQ"
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        initWebView()
    }

    fun initWebView(){
        val settings = wbView.settings
        settings.blockNetworkImage = false
        // JavaScript is on, and scripts may open windows without a user gesture.
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.allowFileAccess = true
        settings.builtInZoomControls = false
        //设置支持JS脚本操作LocalStorage
        settings.domStorageEnabled = true
        //5.0以后开启混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许加载http与https混合的页面(5.0以后禁止)
            settings.mixedContentMode = 0
        }
        settings.loadWithOverviewMode = true
        // The client is installed during setup, so its alipays handling applies to every page
        // loaded afterwards.
        wbView.webViewClient = CustWebViewClient()

    }
    override fun onViewClick(v: View) {

    }

    override fun initData() {
        val env = getString(R.string.Environment)
        // Only these four values load a page, and any other value leaves the WebView empty. "1"
        // and "4" share one page address, and "5" and "6" share another.
        when(env){
            "1" ->{
                wbView.loadUrl("http://192.168.0.3:8881/#/faqs")
            }

            "4" ->{
                wbView.loadUrl("http://192.168.0.3:8881/#/faqs")
            }

            "5" ->{
                wbView.loadUrl("https://h5.app.example:3000/#/faqs")
            }

            "6" ->{
                wbView.loadUrl("https://h5.app.example:3000/#/faqs")
            }
        }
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
        // The WebView is destroyed after the base class's onDestroy has run.
        wbView.destroy()
    }

    private inner class CustWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {


            // alipays links go to the system as ACTION_VIEW so an installed app can open them.
            // Returning true stops the WebView from loading the scheme itself. If no app
            // handles it, the link is ignored.
            if (url.startsWith("alipays://platformapi/startApp?") ){
                val intent = Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (e: ActivityNotFoundException) {
                }
                return true
            } else{
                // Every other URL falls back to the default WebViewClient behaviour.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
    }
    override fun initLayoutId(): Int {
        return R.layout.activity_faq
    }
}
