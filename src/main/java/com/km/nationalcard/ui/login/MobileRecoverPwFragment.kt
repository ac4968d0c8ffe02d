/*
 * Runs phone-based password recovery inside a host activity: the user types a phone number and an
 * SMS code, and may pick a country through CountryListAct (request code 2). Tapping the send-code
 * text first opens a captcha popup (request code 1); its ticket and randstr feed getCode, and
 * success of that request starts a 60-second countdown. Next runs check and then verify, and when
 * that request succeeds the entered values go to RecoverPwNewPwAct and the host activity finishes.
 * Both requests read the shared countryCode and phone field, and the two underline animations
 * share nowProgress and handler.
 */
package com.km.nationalcard.ui.login

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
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
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.activity.CountryListAct
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.StringUtil
import com.km.nationalcard.widget.TimeCount
import com.tencent.captchasdk.TCaptchaPopupActivity

import org.json.JSONObject

/**
 * Description: 找回密码 通过手机号验证找回
 */
class MobileRecoverPwFragment : BaseFragment() {

    var etPhone: EditText? = null
    var etCode: EditText? = null
    var tvSendCode: TextView? = null
    var btnNext: Button? = null
    var tvZone: TextView? = null
    var lyZone: LinearLayout? = null
    var ivCountry: ImageView? = null
    var progressRecordPhone: ProgressBar? = null
    var progressRecordC: ProgressBar? = null

    var http: InterfaceHttp? = null
    var time: TimeCount? = null
    var dialog: Dialog? = null
    /**
     * Sent with both requests; stays "0" unless a country picked in onActivityResult matches an
     * entry in the returned map.
     */
    var countryCode = "0"

    override fun initLayoutId(): Int {
        return R.layout.fragment_mobile_recover_pw
    }

    override fun initView() {
        hideHeader()
        etPhone = findViewById(R.id.etPhone) as EditText?
        etCode = findViewById(R.id.etCode) as EditText?
        btnNext = findViewById(R.id.btnNext) as Button?
        tvSendCode = findViewById(R.id.tvSendCode) as TextView?
        tvZone = findViewById(R.id.tvZone) as TextView?
        lyZone = findViewById(R.id.lyZone) as LinearLayout?
        ivCountry = findViewById(R.id.ivCountry) as ImageView?
        progressRecordPhone = findViewById(R.id.progressRecordPhone) as ProgressBar?
        progressRecordC = findViewById(R.id.progressRecordC) as ProgressBar?

        btnNext!!.setOnClickListener(this)
        tvSendCode!!.setOnClickListener(this)
        // 60000 ms total in 1000 ms ticks, shown on tvSendCode; started when the code request
        // succeeds and finished when verification succeeds.
        time = TimeCount(60000, 1000, tvSendCode, activity as Context?)

        lyZone!!.setOnClickListener(this)

        //增加手机分割线动画
        progressRecordPhone!!.max = 100
        progressRecordC!!.max = 100
        // Gaining focus resets the shared counter and animates this field's underline from zero,
        // and losing focus clears it; since both fields share nowProgress, focusing one restarts
        // the count for the other.
        etPhone!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                nowProgress = 0
                start(progressRecordPhone!!)
            } else {
                progressRecordPhone!!.progress = 0
            }
        }
        etCode!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                nowProgress = 0
                start(progressRecordC!!)
            } else {
                progressRecordC!!.progress = 0
            }
        }

        // Both watchers recheck the Next button after every edit, so it follows whichever field
        // changed last.
        etPhone!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 控件状态更新
                checkStatuIsFull()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        etCode!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkStatuIsFull()
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Enables first, then disables if either trimmed field is empty; for example, a filled phone
     * with a code of only spaces leaves Next disabled.
     */
    fun checkStatuIsFull() {
        btnNext!!.isEnabled = true

        if (HyUtil.isEmpty(etPhone!!.text.toString().trim())
                || HyUtil.isEmpty(etCode!!.text.toString().trim())) {
            btnNext!!.isEnabled = false
        }
    }

    override fun initData() {
        dialog = DialogCreator.createLoadingDialog(context, getString(R.string.jmui_loading))
    }


    override fun requestData() {
    }

    /**
     * 获取验证码
     */
    fun getCode(tikect: String, randstr: String) {
        // The request code given to the client is what onRequestSuccess later compares against.
        // Note the call order below: randstr is passed before the ticket.
        setClient(MyHttpClient(activity!!, this, getString(R.string.API_RECOVERPWCODE)))
        // The interface object is made again when verify() left it on its own client.
        if (http?.client != client) http = InterfaceHttp(client)
        http!!.recoverPwGetCode(0, countryCode, etPhone!!.text.toString().trim(),
            randstr, tikect)
    }


    /**
     * 手机找回密码验证
     */
    fun verify() {
        setClient(MyHttpClient(activity!!, this, getString(R.string.API_RECOVERPWONE)))
        // Unlike getCode, always binds a fresh interface object to the new client.
        http = InterfaceHttp(client)
        http!!.recoverPwOne(0, etCode!!.text.toString().trim(), countryCode,
            etPhone!!.text.toString().trim())
    }

    /**
     * 防水墙
     *
     * @param phone
     */
    fun fangshuiqiang(phone: String) {
        if (HyUtil.isNoEmpty(phone)) {
            // The phone argument is only checked for being non-empty and is not sent; request code
            // 1 is matched in onActivityResult.
            val intent = Intent(app as Context?, TCaptchaPopupActivity::class.java)
            intent.putExtra(Constants.TCAPTCHA_APPID, Config.CONFIG_CAPTCHA_APPID)
            startActivityForResult(intent, 1)
        }
    }

    /**
     * 校验手机号和验证码是否已填写
     */
    fun check(): Boolean {
        // Phone is checked before code, so only the first missing field is reported in a toast.
        if (HyUtil.isEmpty(etPhone!!.text.toString().trim())) {
            MyToast.show(activity!!, "请输入手机号")
            return false
        }
        if (HyUtil.isEmpty(etCode!!.text.toString().trim())) {
            MyToast.show(activity!!, "请输入验证码")
            return false
        }
        return true
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.btnNext -> {
                if (check()) verify()
            }
            // The captcha is opened only for a non-empty trimmed phone; otherwise a toast asks for
            // one.
            R.id.tvSendCode ->
                if (HyUtil.isEmpty(etPhone!!.text.toString().trim())) {
                    MyToast.show(activity!!, "请输入手机号")
                    return
                } else {
                    fangshuiqiang(etPhone!!.text.toString().trim())
                }
            R.id.lyZone -> startActForResult(CountryListAct::class.java, 2)
        }
    }


    override fun sendMsg(flag: Int, obj: Any?) {}

    override fun updateUI() {}

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        // Results are told apart by the request code set on the client in getCode or verify.
        if (result.requestCode == InterfaceHttp.API_RECOVERPWCODE) {
            dialog!!.dismiss()
            time!!.start()
        } else if (result.requestCode == InterfaceHttp.API_RECOVERPWONE) {
            time!!.onFinish()
            val bundle = Bundle()
            // The next screen receives the trimmed phone and code, along with the country code
            // and 0 as the last two values.
            bundle.putString(Constants.FLAG, etPhone!!.text.toString().trim())
            bundle.putString(Constants.FLAG2, etCode!!.text.toString().trim())
            bundle.putString(Constants.FLAG3, countryCode)
            bundle.putInt(Constants.FLAG4, 0)
            val intent = Intent()
            intent.putExtra(Constants.FLAG, bundle)
            startAct(RecoverPwNewPwAct::class.java, null, intent)

            // Finishing the host removes this screen, so going back from the new-password screen
            // does not return here.
            activity!!.finish()
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (dialog != null)
            dialog!!.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A captcha result with ret other than 0 is dropped silently; both OK and canceled results
        // return before the country branch below.
        if (requestCode == 1 && data != null) {
            when (resultCode) {
                RESULT_OK -> {
                    val jsonObject = JSONObject(data.getStringExtra("retJson"))
                    if (jsonObject.getInt("ret") == 0) {
                        val ticket = jsonObject.getString("ticket")
                        val randstr = jsonObject.getString("randstr")
                        getCode(ticket, randstr)
                    }
                    return
                }
                RESULT_CANCELED -> return
            }
        }
        if (requestCode == 2 && data != null) {
            // The picked value is expected to hold an underscore: for "a_b" the split gives ["a",
            // "b"], so the zone text becomes "b" and the flag is looked up by "b"; a value without
            // an underscore has no second part and strs[1] throws.
            val str = data.getStringExtra(Constants.FLAG)
            val countryCodeBean = data
                .getSerializableExtra(Constants.FLAG2) as CountryCodeBean
            if (HyUtil.isNoEmpty(str)) {
                // Every entry is scanned, so if several map values equal the picked string, the
                // last matching key wins.
                for ((key, value) in countryCodeBean.country!!.entries) {
                    if (CommUtil.equals(value, str)) {
                        countryCode = key.toString()
                    }
                }

                val strs = str.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                tvZone!!.text = strs[1]
                ivCountry!!.setBackgroundResource(StringUtil.getCountryPic(strs[1]))
            }
        }
    }

    /***
     * 字符分割线
     */
    internal var nowProgress = 0
    internal var handler = Handler()

    private fun start(progressbar: ProgressBar) {
        // Each step adds 8 and reposts after 1 ms: 8, 16, … 96, then 104, after which the first
        // branch no longer runs and the chain stops; the bar clamps 104 to its max of 100, so it
        // fills in 13 steps.
        if (nowProgress <= 100) {
            nowProgress += 8
            progressbar.progress = nowProgress
            // Clearing pending posts first keeps a single animation chain alive, so switching
            // focus cancels the other field's unfinished steps.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({ start(progressbar) }, 1)
        } else if (nowProgress == 100) {
            progressbar.progress = 100
        }
    }

}
