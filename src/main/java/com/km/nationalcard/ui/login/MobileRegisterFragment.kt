/*
 * Runs the mobile sign-up form: it collects phone, password twice, invite code and an agreement
 * tick, then goes through a captcha and a code request before opening the verify screen. Tapping
 * Next calls checkParams, then fangshuiqiang starts the captcha activity with request 1.
 * onActivityResult turns a successful captcha into getCode, which sends registerGetCode through
 * InterfaceHttp. onRequestSuccess then forwards the form values to VerifyCodeAct. Request 2 picks
 * a country and sets countryCode. The four field progress bars share one nowProgress counter and
 * one handler, so only one bar animates at a time.
 */
package com.km.nationalcard.ui.login

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.bean.CountryCodeBean
import com.km.nationalcard.common.BaseFragment
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.activity.CountryListAct
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.StringUtil
import com.km.nationalcard.utils.ToolUtils
import com.km.nationalcard.widget.EyesEditText
import com.tencent.captchasdk.TCaptchaPopupActivity

import org.json.JSONObject

/**
 * 类功能描述：手机注册页面
 */
class MobileRegisterFragment : BaseFragment() {

    /**
     * Loading dialog built in initData; getCode shows it, and it is dismissed on a code-request
     * success or on any request error.
     */
    var dialog: Dialog? = null
    /**
     * Built on the first getCode call and reused on later calls.
     */
    var http: InterfaceHttp? = null

    var btnNext: Button? = null//下一步按钮
    var etPhone: EditText? = null//手机号
    var etInvite: EditText? = null//邀请码
    var eyesEtPw: EyesEditText? = null//密码
    var tvPsNot: TextView? = null//密码错误提示
    var eyesEtSurePw: EyesEditText? = null//确认密码
    var tvZone: TextView? = null//国家区号
    var lyZone: LinearLayout? = null//选区号布局
    var ivCountry: ImageView? = null//国旗
    var cbAgree: CheckBox? = null
    /**
     * Stays "0" until a country is picked through request 2; it is sent with the code request and
     * passed to the verify screen.
     */
    var countryCode = "0"//区号
    var tvProtical: TextView? = null//协议
    var progressRecordE : ProgressBar?= null//手机进度条
    var progressRecordP : ProgressBar?= null//密码进度条
    var progressRecordS : ProgressBar?= null//secure 确认密码 进度条
    var progressRecordI : ProgressBar?= null//invite 邀请码进度条


    override fun initLayoutId(): Int {
        return R.layout.fragment_mobile_register
    }



    /**
     * Binds every view and listener. Later callbacks dereference these fields with !!, so this
     * must run before any of them.
     */
    override fun initView() {
        hideHeader();
        btnNext = findViewById(R.id.btnNext)
        etPhone = findViewById(R.id.etPhone)
        etInvite = findViewById(R.id.etInvite)
        eyesEtPw = findViewById(R.id.eyesEtPw)
        tvPsNot = findViewById(R.id.tvPsNot)
        eyesEtSurePw = findViewById(R.id.eyesEtSurePw)
        tvZone = findViewById(R.id.tvZone)
        lyZone = findViewById(R.id.lyZone)
        ivCountry = findViewById(R.id.ivCountry)
        cbAgree = findViewById(R.id.cbAgree)
        tvProtical = findViewById(R.id.tvProtical)
        progressRecordE = findViewById(R.id.progressRecordE)
        progressRecordP = findViewById(R.id.progressRecordP)
        progressRecordI = findViewById(R.id.progressRecordI)
        progressRecordS = findViewById(R.id.progressRecordS)
        btnNext!!.setOnClickListener(this)
        tvProtical!!.setOnClickListener(this)
        // A max of 100 matches the 8-per-step run in start, which passes 100 after 13 steps.
        progressRecordE!!.max = 100
        progressRecordP!!.max = 100
        progressRecordI!!.max = 100
        progressRecordS!!.max = 100
        lyZone!!.setOnClickListener(this)
        // Gaining focus resets the shared counter and restarts the animation on this field's bar.
        // Losing focus empties the bar, so each focus change starts from 0.
        etPhone!!.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    nowProgress = 0
                    start(progressRecordE!!)
                }else{
                    progressRecordE!!.progress = 0
                }
            }

        })
        eyesEtPw!!.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    nowProgress = 0
                    start(progressRecordP!!)
                    // The password hint is visible only while the password field has focus.
                    tvPsNot!!.visibility = View.VISIBLE
                }else{
                    progressRecordP!!.progress = 0
                    tvPsNot!!.visibility = View.INVISIBLE
                }
            }

        })
        eyesEtSurePw!!.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                run {
                    if (hasFocus){
                        nowProgress = 0
                        start(progressRecordS!!)
                    }else{
                        progressRecordS!!.progress = 0
                    }
                }
            }

        })
        etInvite!!.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus){
                    nowProgress = 0
                    start(progressRecordI!!)
                }else{
                    progressRecordI!!.progress = 0
                }
            }

        })
        // Each edit re-evaluates the Next button. The invite field has no watcher, so an empty
        // invite leaves the button enabled, and checkParams rejects it later.
        etPhone!!.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkStatuIsFull()
            }

        })
        eyesEtPw!!.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkStatuIsFull()
            }

        })
        eyesEtSurePw!!.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkStatuIsFull()
            }

        })
        // Ticking or unticking the agreement also re-evaluates the Next button.
        cbAgree!!.setOnCheckedChangeListener { _, _ ->
            checkStatuIsFull()
        }
    }
    /**
     * One counter is shared by all four bars. Focusing another field resets it, which takes over
     * the animation.
     */
    internal var nowProgress = 0
    /**
     * Adds 8 and reposts itself after 1 ms. removeCallbacksAndMessages drops any pending step,
     * including one for another bar, so only one chain runs. Trace: 0, 8, …, 96, then 104, and the
     * next call finds 104 above 100 and stops.
     */
    private fun start(progressbar: ProgressBar) {
        if (nowProgress <= 100) {
            nowProgress += 8
            progressbar.progress = nowProgress
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(object : Runnable {
                override fun run() {
                    // 每隔1毫秒刷新一次进度
                    start(progressbar)
                }
            }, 1)
        } else if (nowProgress == 100) {
            progressbar.setProgress(100)
        }
    }
    /**
     * Created without an explicit looper, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    internal var handler: Handler = Handler()

    /**
     * 检查全部条目都不全，若不全下一步按钮灰色
     */
    fun checkStatuIsFull() {
        // Enables the button first and disables it only when a check fails. For example, phone and
        // both passwords filled but the box unticked ends disabled.
        btnNext!!.isEnabled = true
        if (!HyUtil.isEmpty(etPhone!!.text.toString().trim())
            && !HyUtil.isEmpty(eyesEtPw!!.text.toString().trim())
            && !HyUtil.isEmpty(eyesEtSurePw!!.text.toString().trim())
            && cbAgree!!.isChecked
        ) {

            return
        }
        btnNext!!.isEnabled = false
    }

    override fun initData() {
        // getCode relies on this dialog existing, so initData must run before Next can be tapped.
        dialog = DialogCreator.createLoadingDialog(getContext(), getString(R.string.jmui_loading))
    }

    override fun requestData() {

    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.btnNext -> {
                //下一步
                if (checkParams())
                    // The captcha starts only after every local check has passed.
                    fangshuiqiang(etPhone!!.text.toString())
            }
            R.id.lyZone -> {
                //区号
                startActForResult(CountryListAct::class.java, 2)

            }
            R.id.tvProtical -> {
                //协议
                startAct(ProticalAct::class.java)
            }
        }
    }
    /**
     * Opens the captcha with the configured app id under request code 1. An empty phone launches
     * nothing.
     */
    fun fangshuiqiang(phone: String){
        if (HyUtil.isNoEmpty(phone)){
            var intent = Intent(getApp() as Context,TCaptchaPopupActivity::class.java)
            intent!!.putExtra(Constants.TCAPTCHA_APPID,Config.CONFIG_CAPTCHA_APPID)
            startActivityForResult(intent,1)

        }
    }

    /**
     * 参数校验
     */
    fun checkParams(): Boolean {
        if (HyUtil.isEmpty(etPhone!!.text.toString().trim())) {
            MyToast.show(getContext()!!, "请输入手机号")
            return false
        }
        if (HyUtil.isEmpty(eyesEtPw!!.text.toString().trim())) {
            MyToast.show(getContext()!!, "请输入密码")
            return false
        }
        // Length is measured after trimming, so "abc12" (5 characters) is rejected.
        if(eyesEtPw!!.text.toString().trim().length < 6){
            MyToast.show(getContext()!!, "请输入符合规范的密码")
            return false
        }
        if(!ToolUtils.isLetterDigit(eyesEtPw!!.text.toString().trim())){
            MyToast.show(getContext()!!, "请输入符合规范的密码")
            return false
        }
        if (HyUtil.isEmpty(eyesEtSurePw!!.text.toString().trim())) {
            MyToast.show(getContext()!!, "请输入确认密码")
            return false
        }
        // Both values are trimmed before comparing, so "abc123 " and "abc123" count as equal.
        if (!CommUtil.equals(eyesEtPw!!.text.toString().trim(), eyesEtSurePw!!.text.toString().trim())) {
            MyToast.show(getContext()!!, "两次密码输入不一致")
            return false
        }
        if (HyUtil.isEmpty(etInvite!!.text.toString().trim())) {
            MyToast.show(getContext()!!, "请输入邀请码");
            return false
        }
        if (!cbAgree!!.isChecked) {
            MyToast.show(getContext()!!, "请勾选用户协议条款")
            return false
        }
        return true
    }

    /**
     * 验证通过后请求注册验证码
     */
    fun getCode(tikect: String, randstr: String) {
        // The dialog shows before the request. It stays up until onRequestSuccess handles
        // API_GETCODE or onRequestError runs.
        dialog!!.show()
        // A fresh client is set on every call. The InterfaceHttp built on the first call keeps the
        // client it was given then.
        setClient(com.km.nationalcard.common.MyHttpClient(activity!!, this, getString(R.string.API_GETCODE)))

        if (http == null) {
            http = InterfaceHttp(client)
        }
        // The captcha's ticket and randstr go with the trimmed phone, the trimmed invite and
        // countryCode, with "Android" as the platform.
        http!!.registerGetCode(
            0,
            countryCode,
            etPhone!!.text.toString().trim(),
            randstr,
            tikect,
            etInvite!!.text.toString().trim(),
            "Android"
        )
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        // Only the code request is handled here; other results pass through to the base class.
        if (result.requestCode == InterfaceHttp.API_GETCODE) {
            dialog!!.dismiss()
            val phone = etPhone!!.text.toString().trim()
            // The verify screen reads these keys. Phone, invite and password go trimmed here,
            // matching the trimmed values the code request sent.
            val bundle = Bundle() //校验码页面需要
            bundle.putString(Constants.FLAG, phone)
            bundle.putString(Constants.FLAG2, etInvite!!.text.toString().trim())
            bundle.putString(Constants.FLAG3, eyesEtPw!!.text.toString().trim())
            bundle.putInt(Constants.FLAG4, 0)
            bundle.putString(Constants.FLAG5, countryCode)
            // The bundle is nested under FLAG inside the intent handed to startAct.
            val returnIntent = Intent()
            returnIntent.putExtra(Constants.FLAG, bundle)
            startAct(VerifyCodeAct::class.java, null, returnIntent)
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // The dialog is dismissed for an error from any request.
        dialog!!.dismiss()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only RESULT_OK is handled, so a cancelled captcha or country pick changes nothing.
        when (resultCode) {

            Activity.RESULT_OK -> when (requestCode) {
                1 -> {
                    // The data intent is assumed present on RESULT_OK. JSONObject throws if
                    // retJson is not valid JSON.
                    val retJson = data!!.getStringExtra("retJson") // 验证的返回信息，JSON 格式
                    val jsonObj = JSONObject(retJson)
                    val ret = jsonObj.getInt("ret") // 验证的返回码
                    // Any non-zero ret does nothing; the user must tap Next again.
                    if (0 == ret) {
                        val ticket = jsonObj.getString("ticket") // 验证成功的票据
                        val randstr = jsonObj.getString("randstr") //随机字符串
                        getCode(ticket, randstr)
                    }
                }
                2 -> {
                    //选择区号
                    val code = data!!.getStringExtra(Constants.FLAG)
                    val bean = data.getSerializableExtra(Constants.FLAG2) as CountryCodeBean
                    if (HyUtil.isNoEmpty(code)) {
                        // countryCode becomes the key whose value equals code. With several
                        // matches the last one wins, and with none the previous code stays.
                        for ((key, value) in bean.country!!.entries) {
                            if (CommUtil.equals(value, code)) {
                                countryCode = key.toString()
                            }
                        }
                        // dropLastWhile removes trailing empty pieces left by the split.
                        val strings = code.split("_".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                        tvZone!!.setText(strings[1])
                        ivCountry!!.setBackgroundResource(StringUtil.getCountryPic(strings[1]))
                    }

                }
            }
        }
    }
    override fun updateUI() {

    }


    override fun sendMsg(flag: Int, obj: Any?) {
        run {}
    }
}
