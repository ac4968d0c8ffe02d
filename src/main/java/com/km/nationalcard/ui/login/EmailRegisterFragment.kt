/*
 * Collects an email, password, password confirmation and invite code for sign-up. It enables the
 * submit button only once the required fields are filled, and animates a progress bar under
 * whichever field has focus. On submit, checkParams validates the input and a captcha popup is
 * started for a result. The popup's ticket and random string go to getCode, which requests a
 * verification code. When that request succeeds, the trimmed inputs are bundled and VerifyCodeAct
 * is opened; on error, only the loading dialog is closed.
 */
package com.km.nationalcard.ui.login

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.common.BaseFragment
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.ToolUtils
import com.km.nationalcard.widget.EyesEditText
import com.tencent.captchasdk.TCaptchaPopupActivity
import org.json.JSONObject

class EmailRegisterFragment : BaseFragment() {
    var btnNext: Button? = null
    var etEmail: EditText? = null
    var etInvite: EditText? = null
    var eyesEtPw: EyesEditText? = null
    var eyesEtSurePw: EyesEditText? = null
    var tvPsNot: TextView? = null
    var cbAgree: CheckBox? = null
    var http: InterfaceHttp? = null
    var dialog: Dialog? = null
     var progressRecordE: ProgressBar? = null
    var progressRecordP: ProgressBar? = null
    var progressRecordS: ProgressBar? = null
    var progressRecordI: ProgressBar? = null

    /**
     * Runs the animation steps for start. Each step clears every pending callback before posting
     * the next, so only one bar fills at a time.
     */
    internal var handler = Handler()
    /**
     * All four bars share this counter. Each focus gain resets it to 0 before calling start, which
     * restarts the count for the newly focused bar.
     */
    internal var nowProgress = 0

    var tvProtical: TextView? = null

    override fun initLayoutId(): Int = R.layout.fragment_email_register

    override fun initView() {
        hideHeader()
        btnNext = findViewById(R.id.btnNext)
        etEmail = findViewById(R.id.etEmail)
        etInvite = findViewById(R.id.etInvite)
        eyesEtPw = findViewById(R.id.eyesEtPw)
        tvPsNot = findViewById(R.id.tvPsNot)
        eyesEtSurePw = findViewById(R.id.eyesEtSurePw)
        cbAgree = findViewById(R.id.cbAgree)
        progressRecordE= findViewById(R.id.progressRecordE)
        progressRecordP= findViewById(R.id.progressRecordP)
        progressRecordI= findViewById(R.id.progressRecordI)
        progressRecordS= findViewById(R.id.progressRecordS)
        tvProtical = findViewById(R.id.tvProtical)
        btnNext!!.setOnClickListener(this)
        tvProtical!!.setOnClickListener(this)
        // With max set to 100, start's last step of 104 is clamped by ProgressBar to a full bar.
        progressRecordE!!.max=100
        progressRecordP!!.max=100
        progressRecordI!!.max=100
        progressRecordS!!.max=100
        // Gaining focus starts the fill animation, and losing it empties the bar, so at most the
        // focused field shows progress.
        etEmail!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus){
               nowProgress=0//初始化进度
                        start(progressRecordE!!)
            }else{
                progressRecordE!!.progress= 0
            }

        }
        eyesEtPw!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->

            if (hasFocus){
                nowProgress=0//初始化进度
                        start(progressRecordP!!)
                // The password hint is visible only while the password field has focus.
                tvPsNot!!.visibility=View.VISIBLE
            }else{
                progressRecordP!!.progress= 0
                tvPsNot!!.visibility=View.INVISIBLE
            }

        }
        eyesEtSurePw!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus){
                nowProgress=0//初始化进度
                start(progressRecordS!!)
            }else{
                progressRecordS!!.progress= 0
            }
        }
        etInvite!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus){
                nowProgress=0//初始化进度
                 start(progressRecordI!!)
            }else{
                progressRecordI!!.progress= 0
            }
        }

        // The email, password and confirmation fields each re-check the button on every edit. The
        // invite field has no watcher, so it never changes the button state.
        etEmail!!.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkStatuIsFull()
            }

        })

        eyesEtPw!!.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkStatuIsFull()
            }

        })

        eyesEtSurePw!!.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkStatuIsFull()
            }

        })

        cbAgree!!.setOnCheckedChangeListener { buttonView, isChecked ->
            checkStatuIsFull()
        }

    }

    /**
     * Enables btnNext first, then disables it unless the email, password and confirmation are
     * non-blank after trimming and the agreement box is checked. For example, all three filled
     * with the box unchecked leaves the button disabled. The invite code is not checked here, but
     * checkParams requires it.
     */
    fun checkStatuIsFull() {
        btnNext!!.isEnabled=true
        if (!HyUtil.isEmpty(etEmail!!.text.toString().trim()) && !HyUtil.isEmpty(eyesEtPw!!.text.toString().trim())
                &&!HyUtil.isEmpty(eyesEtSurePw!!.text.toString().trim())
                &&cbAgree!!.isChecked){

        } else {
            btnNext!!.isEnabled = false
        }
    }


    override fun initData() {
        // getCode and both request callbacks dereference dialog with !!, so this must run before
        // any code request.
        dialog = DialogCreator.createLoadingDialog(getContext(), getString(R.string.jmui_loading))
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.btnNext ->
                if (checkParams()) {
                    // The email text is passed as the phone argument, which fangshuiqiang only
                    // tests for emptiness.
                    fangshuiqiang(etEmail!!.text.toString())
                }

            R.id.tvProtical -> {
                startAct(ProticalAct::class.java)
            }
        }


    }

    /**
     * Starts the captcha popup with request code 1 and the configured app id, and the result
     * arrives in onActivityResult. An empty string starts nothing.
     */
    fun fangshuiqiang(phone: String) {
        if (HyUtil.isNoEmpty(phone)){
            val intent=Intent(app, TCaptchaPopupActivity::class.java)
            intent.putExtra(Constants.TCAPTCHA_APPID, Config.CONFIG_CAPTCHA_APPID)
            startActivityForResult(intent,1)
        }

    }

    //获取验证码
    fun getCode(tikect:String,randstr:String) {
        // Shown here and dismissed in onRequestSuccess or onRequestError.
        dialog!!.show()
        // A new client is set on every call, but http is built only once, from the client current
        // at the first call.
        val mClient = MyHttpClient(activity!!, this, getString(R.string.API_GETCODE))
        setClient(mClient)
        if (http == null) {
            http = InterfaceHttp(getClient())
        }
        val phone = etEmail!!.text.toString().trim()
        val invite=etInvite!!.text.toString().trim()
        // getCode receives the ticket first, but registerGetCode is given randstr before the
        // ticket, along with the trimmed email and invite code.
        http!!.registerGetCode(1, "", phone,randstr,tikect,invite, "Android")
    }

    /**
     * Checks run in order and stop at the first failure, with a toast. The email must be present
     * and well formed, and the password present, at least 6 characters and accepted by
     * isLetterDigit. The confirmation must be present and equal to the password, the invite code
     * present and the agreement checked. For example, a 5-character password fails the length
     * check before isLetterDigit runs.
     */
    fun checkParams(): Boolean {
        if (HyUtil.isEmpty(etEmail!!.text.toString().trim())) {
            MyToast.show(context!!, "请输入邮箱地址")
            return false
        }
        if (!ToolUtils.isEmail(etEmail!!.text.toString().trim())) {
            MyToast.show(activity!!, "请输入正确格式的邮箱地址")
            return false
        }
        if(HyUtil.isEmpty(eyesEtPw!!.text.toString().trim())) {
            MyToast.show(context!!, "请输入密码")
            return false
        }else if(eyesEtPw!!.text.toString().trim().length<6){
            MyToast.show(context!!, "请输入符合规范的密码")
            return false
        }
        else if(!ToolUtils.isLetterDigit(eyesEtPw!!.text.toString().trim())){
            MyToast.show(context!!, "请输入符合规范的密码")
            return false
        }
        if(HyUtil.isEmpty(eyesEtSurePw!!.text.toString().trim())) {
            MyToast.show(context!!, "请输入确认密码")
            return false
        }
        // Both passwords are compared after trimming, so surrounding spaces do not cause a
        // mismatch.
        val pw1 = eyesEtPw!!.text.toString().trim()
        val pw2 = eyesEtSurePw!!.text.toString().trim()
        if (!CommUtil.equals(pw1, pw2)) {
            MyToast.show(context!!, "两次密码输入不一致")
            return false
        }
        if(HyUtil.isEmpty(etInvite!!.text.toString().trim())) {
            MyToast.show(context!!, "请输入邀请码")
            return false
        }
        if(!cbAgree!!.isChecked){
            MyToast.show(context!!, "请勾选用户协议条款")
            return false
        }
        return true
    }

    override fun updateUI() {

    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        // Only the code request is handled here; any other request code gets just the base
        // handling.
        if (result.requestCode == InterfaceHttp.API_GETCODE) {
            dialog!!.dismiss()
            // The fields are re-read at response time, so edits made while the request was pending
            // are what gets passed on.
            val phone = etEmail!!.text.toString().trim()
            val pid = etInvite!!.text.toString().trim()
            val pwd = eyesEtPw!!.text.toString().trim()
            // Passes the email, invite code and password on under FLAG, FLAG2 and FLAG3, read
            // after trimming.
            val bundle = Bundle()
            bundle.putString(Constants.FLAG, phone)
            bundle.putString(Constants.FLAG2, pid)
            bundle.putString(Constants.FLAG3, pwd)
            bundle.putInt(Constants.FLAG4, 1)//邮箱注册
            val intent = Intent()
            intent.putExtra(Constants.FLAG, bundle)
            startAct(VerifyCodeAct::class.java, null, intent)
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // Dismisses the loading dialog for any failed request, whatever its request code.
        dialog!!.dismiss()
    }

    override fun sendMsg(flag: Int, obj: Any?) {

    }

    override fun requestData() {

    }

    /**
     * Adds 8 per step and reschedules itself 1 ms later while the value is at most 100. Starting
     * from 0, the value goes 8, 16, up to 96, then 104, so the loop stops after 13 steps once the
     * value passes 100.
     */
    private fun start(progressbar: ProgressBar) {
        if (nowProgress<=100) {
            nowProgress+=8
            progressbar.progress = nowProgress
            // Clearing pending posts here keeps a single loop running when focus moves to another
            // field while a bar is still filling.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({start(progressbar)}, 1)
        } else if (nowProgress == 100){

            progressbar.progress = 100
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

       // Only an OK result for request 1 goes on; a cancelled captcha leaves the form as it is.
       when(resultCode){
           Activity.RESULT_OK-> when (requestCode) {
               1 -> { // 腾讯防水墙验证码
                   // The popup returns its outcome as a JSON string under retJson, which is parsed
                   // here.
                   val retJson = data!!.getStringExtra("retJson")
                   val json = JSONObject(retJson)
                   val ret = json.getInt("ret")
                   // A ret of 0 is the success case that triggers the code request; any other
                   // value is ignored without a toast.
                   if(ret == 0){
                       val ticket = json.getString("ticket")
                       val randstr = json.getString("randstr")
                       getCode(ticket,randstr)

                   }
               }
               else->{}
           }

       }
    }

}
