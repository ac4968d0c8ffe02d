/*
 * Drives the email step of password recovery: the user enters an email, passes a captcha, receives
 * a code, then submits the email and code before moving to the new-password screen. Tapping the
 * send-code text checks the email and opens the captcha activity, whose result passes ticket and
 * randstr into the code request; that request's success starts a 60-second countdown. Tapping next
 * checks both fields and sends them for verification, and on success the values are bundled into
 * the next screen and this activity finishes.
 */
package com.km.nationalcard.ui.login

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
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
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.ToolUtils
import com.km.nationalcard.widget.TimeCount
import com.tencent.captchasdk.TCaptchaPopupActivity

import org.json.JSONObject

class EmailRecoverPwFragment : BaseFragment() {

    var etEmail: EditText? = null

    var etCode: EditText? = null

    var btnNext: Button? = null

    var http: InterfaceHttp? = null

    var tvSendCode: TextView? = null

    /**
     * Underline bars for the email and code fields; both share nowProgress and one handler, so
     * only one animates at a time.
     */
    var progressRecordE: ProgressBar? = null
    var progressRecordC: ProgressBar? = null

    var dialog: Dialog? = null

    /**
     * Created on the main thread, it drives the progress animation; start clears all of its
     * pending callbacks before posting the next step.
     */
    internal var handler = Handler()
    /**
     * Progress value shared by both bars, reset to 0 whenever either field gains focus.
     */
    internal var nowProgress: Int = 0

    var time: TimeCount? = null


    override fun initLayoutId(): Int {
        return R.layout.fragment_email_recover_pw
    }

    override fun initView() {
        hideHeader()
        etEmail = findViewById(R.id.et_email)
        etCode = findViewById(R.id.et_code)
        btnNext = findViewById(R.id.btn_next)
        tvSendCode = findViewById(R.id.tv_send_code)
        btnNext!!.setOnClickListener(this)
        tvSendCode!!.setOnClickListener(this)

        // Countdown of 60000 ms in 1000 ms ticks bound to the send-code text; it is started only
        // after the code request succeeds.
        time = TimeCount((60 * 1000).toLong(), 1000, tvSendCode, activity)

        progressRecordE = findViewById(R.id.progressRecordE)
        progressRecordC = findViewById(R.id.progressRecordC)
        progressRecordE!!.max = 100
        progressRecordC!!.max = 100

        // Gaining focus restarts this field's bar from 0; losing focus empties it, so only the
        // focused field shows progress.
        etEmail!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                nowProgress = 0
                start(progressRecordE!!)
            } else {
                progressRecordE!!.progress = 0
            }
        }

        etCode!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                nowProgress = 0
                start(progressRecordC!!)
            } else {
                progressRecordC!!.progress = 0
            }
        }

        //监听输入框改变
        etEmail!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkStatuIsFull()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })

        etCode!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkStatuIsFull()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Enables next first, then disables it if either field is empty after trimming; for example,
     * an email of three spaces keeps the button off.
     */
    fun checkStatuIsFull() {
        btnNext!!.isEnabled = true
        if (HyUtil.isEmpty(etEmail!!.text.toString().trim()) ||
                HyUtil.isEmpty(etCode!!.text.toString().trim())) {
            btnNext!!.isEnabled = false
            return
        }
    }

    override fun updateUI() {

    }

    override fun initData() {
        // The loading dialog is created here, before any request, because getCode shows it and the
        // success and error callbacks dismiss it.
        dialog = DialogCreator.createLoadingDialog(context, getString(R.string.jmui_loading))
    }

    override fun requestData() {

    }

    /**
     * Called only from the captcha result with the ticket and random string it returned; the email
     * is read from the field again at this point.
     */
    fun getCode(tikect: String, randstr: String) {
        dialog!!.show()
        client = MyHttpClient(activity!!, this, getString(R.string.API_RECOVERPWCODE))
        // The existing InterfaceHttp is kept only when its client equals the new one; otherwise a
        // fresh one wraps the new client.
        if (http?.client != client) http = InterfaceHttp(client)
        http!!.recoverPwGetCode(1, "0", etEmail!!.text.toString().trim(), randstr, tikect)
    }

    //验证码请求
    fun verify() {
        // Unlike getCode, this shows no loading dialog.
        client = MyHttpClient(activity!!, this, getString(R.string.API_RECOVERPWONE))
        http = InterfaceHttp(client)
        http!!.recoverPwOne(1, etCode!!.text.toString().trim(), "0", etEmail!!.text.toString().trim())
    }

    /**
     * The argument is the email, checked only for being non-empty; request code 1 is the one
     * onActivityResult matches.
     */
    fun fangshuiqiang(phone: String) {
        if (HyUtil.isNoEmpty(phone)) {
            val captcha = Intent(app, TCaptchaPopupActivity::class.java)
            captcha.putExtra(Constants.TCAPTCHA_APPID, Config.CONFIG_CAPTCHA_APPID)
            startActivityForResult(captcha, 1)
        }
    }

    override fun onViewClick(v: View) {
        when(v.id){
            R.id.btn_next -> {
                //先判断数据是否合规
                if (check()) {
                    //请求服务器
                    verify()
                }
            }
            // Same email checks as check, but without the code, since the code is what this tap
            // obtains.
            R.id.tv_send_code -> {
                if (HyUtil.isEmpty(etEmail!!.text.toString().trim())) {
                    MyToast.show(activity!!, "请输入邮箱地址")
                } else if (!ToolUtils.isEmail(etEmail!!.text.toString().trim())) {
                    MyToast.show(activity!!, "请输入正确格式的邮箱地址")
                } else {
                    fangshuiqiang(etEmail!!.text.toString().trim())
                }
            }
        }
    }

    /**
     * Checks run in the order email empty, email format, code empty; the first failure shows its
     * toast and returns false, so only one message appears.
     */
    fun check():Boolean{
        if (HyUtil.isEmpty(etEmail!!.text.toString().trim())) {
            MyToast.show(activity!!, "请输入邮箱地址")
            return false
        } else if (!ToolUtils.isEmail(etEmail!!.text.toString().trim())) {
            MyToast.show(activity!!, "请输入正确格式的邮箱地址")
            return false
        } else if (HyUtil.isEmpty(etCode!!.text.toString().trim())) {
            MyToast.show(activity!!, "请输入验证码")
            return false
        }
        return true
    }

    override fun sendMsg(flag: Int, obj: Any?) {

    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        when(result.requestCode){
            // Only a successful code request starts the countdown; a failed one reaches
            // onRequestError, which just closes the dialog.
            InterfaceHttp.API_RECOVERPWCODE -> {
                dialog!!.dismiss()
                time!!.start()
            }
            InterfaceHttp.API_RECOVERPWONE -> {
                time!!.onFinish()
                val bundle = Bundle()
                bundle.putString(Constants.FLAG, etEmail!!.text.toString().trim())
                bundle.putString(Constants.FLAG2, etCode!!.text.toString().trim())
                // The "0" and 1 sent with both requests are forwarded unchanged to the
                // new-password screen.
                bundle.putString(Constants.FLAG3, "0")
                bundle.putInt(Constants.FLAG4, 1)
                val intent = Intent()
                intent.putExtra(Constants.FLAG, bundle)
                startAct(RecoverPwNewPwAct::class.java, null, intent)
                // Finishing the host activity keeps the user from returning to this step after
                // moving on.
                activity!!.finish()
            }
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // Covers failures of both requests; verify never showed the dialog, and dismissing a
        // dialog that is not showing has no effect.
        if (dialog != null) dialog!!.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            1 -> {
                if (data != null) {
                    // -1: 验证成功, 0: 用户关闭
                    when (resultCode) {
                        -1 -> {
                            val bundle = data.getStringExtra("retJson")
                            val json = JSONObject(bundle)
                            // Only a ret of 0 passes ticket and randstr to getCode; any other
                            // value ends the flow without a message.
                            if (json.getInt("ret") == 0) {
                                val ticket = json.getString("ticket")
                                val randstr = json.getString("randstr")
                                getCode(ticket, randstr)
                            }
                        }
                        0 -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds 8 per step, posted 1 ms apart: 0, 8, ..., 96, then 104, which the bar clamps to its max
     * of 100; at 104 neither branch runs, so the chain stops.
     */
    private fun start(progressbar: ProgressBar) {
        if (nowProgress <= 100) {
            nowProgress += 8
            progressbar.progress = nowProgress
            // Clearing pending posts first stops any animation still running on the other bar when
            // focus moves.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({ start(progressbar) }, 1)
        } else if (nowProgress == 100) {
            progressbar.progress = 100
        }
    }
}
