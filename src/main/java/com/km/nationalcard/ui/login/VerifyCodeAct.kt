/*
 * Handles the code-entry step of sign-up: initData reads the account name, password, invite
 * number, type and optional country code from the launching intent's bundle and starts a 60-second
 * countdown. Resending a code first opens a captcha popup for result, and its ticket and randstr
 * then feed the code request. A successful register request stores the returned user and token and
 * opens the nickname screen. Any failed request resets the countdown and closes the loading
 * dialog.
 */
package com.km.nationalcard.ui.login

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.widget.TimeCount
import com.tencent.captchasdk.TCaptchaPopupActivity
import kotlinx.android.synthetic.main.activity_verify_code.*

import org.json.JSONObject

/**
 * 输入验证码界面
 */
class VerifyCodeAct : BaseUnSwipeActivity() {

    /**
     * Created in initView, and initData calls start on it with a non-null assertion, so initView
     * must run first.
     */
    var time : TimeCount? = null

    /**
     * getCode replaces it whenever its client differs from the newly built one; register always
     * replaces it with one bound to the register API.
     */
    var http : InterfaceHttp? = null
    var dialog : Dialog? = null//加载框
    var name : String? = null
    var pw : String? = null
    var inviteNum : String? = null
    var userInfo : UserInfo? = null

    /*0为手机，否则为邮箱*/
    var type = -1

    /**
     * Stays empty unless the bundle carries a non-empty FLAG5 value, and is only sent with code
     * requests.
     */
    var countryCode = ""

    override fun initLayoutId() = R.layout.activity_verify_code

    override fun initView() {
        hideHeader()
        setCusTitle("")

        tvSendCode.setOnClickListener {
            // The captcha opens only for a non-empty name; the actual code request is sent later
            // from onActivityResult.
            fangshuiqiang(name!!)

        }
        btnRegister.setOnClickListener {
            //注册
            if (check()) {
                register()
            }
        }
        // 60000 ms total with 1000 ms ticks, shown on the resend view.
        time = TimeCount(60000, 1000, tvSendCode, this)
        progressRecordC.max = 100

        // Gaining focus restarts the fill animation from zero; losing focus empties the bar.
        etCode.onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            if (b) {
                nowProgress = 0
                start(progressRecordC)
            } else {
                progressRecordC.progress = 0
            }
        }
        etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkStatuIsFull()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * Runs on every text change, so input of only spaces leaves the button disabled.
     */
    fun checkStatuIsFull() {
        btnRegister.isEnabled = true
        val code = etCode.text.toString()
        if (HyUtil.isEmpty(code.trim())) {
            btnRegister.isEnabled = false
        }

    }

    override fun onViewClick(v: View) {
    }

    override fun requestData() {

    }

    override fun initData() {
        val bundle = intent.getBundleExtra(Constants.FLAG)!!
        name = bundle.getString(Constants.FLAG)
        inviteNum = bundle.getString(Constants.FLAG2)
        pw = bundle.getString(Constants.FLAG3)
        // getInt gives 0 when FLAG4 is absent, which selects the phone branch below.
        type = bundle.getInt(Constants.FLAG4)

        if(HyUtil.isNoEmpty(bundle.getString(Constants.FLAG5))){
            countryCode = bundle.getString(Constants.FLAG5)!!
        }


        // The countdown starts on entry, before this screen has sent any request.
        time!!.start()

        // Only 0 means phone; any other value gets the email hint.
        if (type == 0) {
            //手机
            etCode.hint = "请输入手机验证码"

        } else {
            etCode.hint = "请输入邮箱验证码"

        }
    }

    override fun updateUI() {
    }

    /**
     * Uses the same trimmed-empty rule as checkStatuIsFull but also tells the user with a toast.
     */
    fun check() : Boolean {
        val code = etCode.text.toString()
        if (HyUtil.isEmpty(code.trim())) {
            MyToast.show(this, "请输入验证码")
            return false
        }

        return true
    }

    fun getCode(tikect : String,randstr: String){
        client = MyHttpClient(this, this, getString(R.string.API_GETCODE))
        if(http?.client != client){
            http = InterfaceHttp(client)
        }
        // The ticket and randstr come from a captcha result whose ret was 0.
        http!!.registerGetCode(type,countryCode,name!!,randstr,tikect,inviteNum!!,"Android")
    }
    /** * 注册 */
    fun register() {
        // Closed in onRequestSuccess for the register request or in onRequestError.
        dialog = DialogCreator.createLoadingDialog(this,getString(R.string.jmui_loading))
        dialog!!.show()
        val registerClient = MyHttpClient(this, this, getString(R.string.API_REGISTER))
        http = InterfaceHttp(registerClient)
        http!!.registerUser(type, etCode.text.toString().trim(), "0", inviteNum!!, name!!, pw!!, "Android")
    }

    /** * 发送验证码 */
    fun fangshuiqiang(phone: String) {
        if (HyUtil.isNoEmpty(phone)) {
            //滑动验证码
            val captchaIntent = Intent(app, TCaptchaPopupActivity::class.java)
            captchaIntent.putExtra(Constants.TCAPTCHA_APPID, Config.CONFIG_CAPTCHA_APPID)
            // Request code 1 is the one onActivityResult checks before reading the captcha result.
            startActivityForResult(captchaIntent, 1)
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        //发送验证后启动计时器
        if (result.getRequestCode() == InterfaceHttp.API_GETCODE) {
            // A code request that succeeds restarts the countdown so the user cannot resend at
            // once.
            time!!.start()
        } else if (result.getRequestCode() == InterfaceHttp.API_REGISTER) {
            //去设置昵称
            dialog!!.dismiss()
            // Calling onFinish directly resets the countdown view without waiting for the time to
            // run out.
            time!!.onFinish()
            // The same user object is stored, its token saved, and then passed in a bundle under
            // FLAG to SetNickNameAct.
            val obj = result.getObj() as UserInfo?
            ComUtil.putUserInfo(app!!, obj)
            ComUtil.putUserToken(app!!, obj!!.token)
            var bundle = Bundle()
            bundle.putSerializable(Constants.FLAG,obj)
            var intent = Intent()
            intent.putExtra(Constants.FLAG,bundle)
            startAct(SetNickNameAct::class.java, null, intent)

        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // Whether a code request or a register request failed, the countdown ends so a resend is
        // possible again.
        time!!.onFinish()

        dialog?.dismiss()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> {
                if (data != null && requestCode == 1) {
                    // A ret other than 0 is ignored, so no code request is sent.
                    val res = JSONObject(data.getStringExtra("retJson"))
                    // ret == 0 时用 ticket 和 randstr 请求验证码
                    if (res.getInt("ret") == 0) {
                        val ticket = res.getString("ticket")
                        val randstr = res.getString("randstr")
                        getCode(ticket,randstr)
                    }
                }
            }
            RESULT_CANCELED -> {
                //RESULT_CANCELED 通过关闭按钮关闭了验证码窗口
            }
        }
    }

    internal var handler: Handler = Handler()

    internal var nowProgress = 0

    /**
     * Each pass adds 8 and reposts itself after 1 ms, clearing pending callbacks first so only one
     * chain runs. From 0 it goes 8, 16 … 96, then 104; at 104 neither branch applies and the chain
     * stops, with ProgressBar clamping 104 to its max of 100.
     */
    private fun start(progressbar : ProgressBar){
        if (nowProgress <= 100){
            nowProgress += 8
            progressbar.progress = nowProgress
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(object : Runnable{
                override fun run() {
                    start(progressbar)
                }
            }, 1)
        } else if (nowProgress == 100) {
            progressbar.progress = 100
        }
    }
}
