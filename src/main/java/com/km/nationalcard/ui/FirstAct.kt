/*
 * Entry screen for users who are not logged in: it opens login or registration on tap, and on
 * start sends a logged-in user straight to MainActivity. It also fetches and caches country codes
 * and transaction types, asks for photo permission and deletes the push alias. Each request method
 * replaces the shared client and the `http` field with a new InterfaceHttp bound to that client.
 * Responses come back through onRequestSuccess, which dispatches on requestCode to cache the data
 * or to compare versions and offer a download. Back press sends the task to the background instead
 * of closing the screen.
 */
package com.km.nationalcard.ui

import android.content.Intent
import android.net.Uri
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

import cn.jpush.android.api.JPushInterface

import com.hy.frame.bean.ResultInfo
import com.hy.frame.common.BaseDialog
import com.hy.frame.util.PermissionUtil
import com.km.nationalcard.R
import com.km.nationalcard.bean.CountryCodeBean
import com.km.nationalcard.bean.TransactionType
import com.km.nationalcard.bean.VersionConfig
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.dialog.ConfirmDialog
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.activity.MainActivity
import com.km.nationalcard.ui.login.LoginAct
import com.km.nationalcard.ui.login.RegisterAct
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.ToolUtils

import android.app.Dialog

import kotlinx.android.synthetic.main.activity_first.*

class FirstAct : BaseUnSwipeActivity() {
    // Reassigned by every request method, so it always wraps the most recently set client.
    var http: InterfaceHttp?=null

    // Passed unchanged to getCountry as its one-entry code list.
    val codes: ArrayList<String> = arrayListOf("country")
    var codeBean: CountryCodeBean?=null
    // Passed unchanged to getRecordTypes as its one-entry type list.
    val transaction_type: ArrayList<String> = arrayListOf("transaction_type")
    var mDialog: Dialog? = null
    // Screen width in pixels; it is filled only when the head icon is tapped and stays 0 until
    // then.
    var mWidth:Int=0
    override fun initLayoutId(): Int {
        return R.layout.activity_first
    }

    override fun initView() {
        header.visibility=View.GONE
        tvLogin.setOnClickListener {
            startAct(LoginAct::class.java)
          // Plays the open animation while the current screen stays in place underneath.
          overridePendingTransition(R.anim.activity_open,R.anim.activity_stay)
        }
        btnRegister.setOnClickListener{
            startAct(RegisterAct::class.java)
            overridePendingTransition(R.anim.activity_open,R.anim.activity_stay)
        }
      msg_item_head_icon.setOnClickListener { // remember the screen width
         var d1:DisplayMetrics =DisplayMetrics()
            var windowManager:WindowManager =getWindowManager()
            // getMetrics writes into d1 in place, so widthPixels is read only after this call.
            windowManager?.getDefaultDisplay()?.getMetrics(d1)
            mWidth=d1.widthPixels;

        }

    }

    // Points the client at the new-version endpoint and calls getVersion(false); the reply is
    // handled in the API_GETNEWVERSION branch of onRequestSuccess.
    fun getVersion() {
        setClient(MyHttpClient(this,this,getString(R.string.API_GETNEWVERSION)))
        http=InterfaceHttp(client)
        http?.getVersion(false)
    }

    // Countries are fetched only when none are cached, while transaction types are fetched on
    // every start.
    override fun initData() {
        if (ComUtil.isLogin(this)) {
           startAct(MainActivity::class.java)
            finish()
        }
        if (ComUtil.getCountry(this)==null){
            requestData()
        }
        getTransationType()
        PermissionUtil.requestPhotographPermission(this@FirstAct)
        // The Environment string resource must parse as an integer or toInt throws; 5 and 6 pass
        // through as the alias sequence, and any other value uses 1.
        when (getString(R.string.Environment).toInt()) {
            5 ->JPushInterface.deleteAlias(this, 5)
            6 ->JPushInterface.deleteAlias(this, 6)
else->JPushInterface.deleteAlias(this, 1)
        }
    }
    override fun requestData() {
        // getContext()!! throws if the context is null; the client built here is the one whose
        // reply carries the country data.
        setClient(MyHttpClient(getContext()!!,this,getString(R.string.API_GETCOUNTRY)))
        http=InterfaceHttp(client)
        http!!.getCountry(codes)
    }

    fun getTransationType(){
        setClient(MyHttpClient(getContext()!!,this,getString(R.string.API_GETCOUNTRY)))
        http=InterfaceHttp(client)
        http!!.getRecordTypes(transaction_type)
    }
    override fun updateUI() {
    }

    override fun onViewClick(v: View) {
    }
    // The base handler runs first, then the reply is routed by its requestCode.
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        when (result.requestCode) {
            // The nullable cast lets a null obj be stored as a null country.
            1001 -> {
                codeBean= result.obj as CountryCodeBean?
                ComUtil.putCountry(this,codeBean)
              }
            InterfaceHttp.API_TRANSACTIONTYPE->{
                val obj= result.obj as TransactionType?
                ComUtil.putTransationType(this,obj)
            }
            InterfaceHttp.API_GETNEWVERSION->{
                val versin=result.obj as VersionConfig?
                versin?.let {
                   // This is an inequality test, not an ordering, so any difference between server
                   // and installed version names triggers the prompt.
                   if (!CommUtil.equals(it.version, ToolUtils.getAppVersionName(this))){
                       val dialog= ConfirmDialog(this, "","有新版发布，快去下载吧", false, "立即更新", "",true)
                       dialog.setListener(object : BaseDialog.IConfirmListener {
                           override fun onDlgConfirm(dialog: BaseDialog) {
                               // A VIEW intent on androidUrl hands the download link to whichever
                               // app handles that URI.
                               val intent =  Intent();
                               intent.setAction("android.intent.action.VIEW");
                               val content_url =Uri.parse(versin.androidUrl);
                               intent.setData(content_url);
                               startActivity(intent);
                               dialog.dismiss()
                           }
                       });
                       dialog.show()
                       dialog.setClose()
                    }
                }
            }
        }

    }

    // With false, the task moves back only when this activity is its root.
    override fun onBackPressed() {
        moveTaskToBack(false)
    }
}
