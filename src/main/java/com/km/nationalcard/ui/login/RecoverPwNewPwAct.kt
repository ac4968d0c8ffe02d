/*
 * Handles the second step of password recovery. The user types a new password twice, and after
 * local checks it is sent with the account name, code, country and type passed in by the previous
 * screen. initData must run before a submit, because verify asserts that name, code and country
 * are non-null. Text watchers enable the next button only while both fields hold non-blank text.
 * Focus listeners animate the progress bar paired with whichever field gains focus, and both
 * animations share one counter and one Handler. A successful request shows the server message and
 * closes the screen.
 */
package com.km.nationalcard.ui.login

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ProgressBar

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.ToolUtils
import kotlinx.android.synthetic.main.activity_recover_pw_new_pw.*

class RecoverPwNewPwAct : BaseUnSwipeActivity() {

    // Filled from the launching intent's bundle in initData and null until then, like code and
    // country below.
    var name: String? = null
    var code: String? = null
    var country: String? = null
    // Stays -1 until initData reads it from the bundle; it is passed as the first argument of
    // recoverPwTwo.
    var mType = -1
    // Shared by both progress animations: it is reset to 0 on each focus gain and raised by start
    // in steps of 8.
    internal var nowProgress: Int = 0
    // One handler drives both animations, so clearing its queue in start stops whichever animation
    // was already running.
    internal var handler = Handler()
    var http: InterfaceHttp? = null

    override fun initLayoutId(): Int {
        return R.layout.activity_recover_pw_new_pw
    }

    override fun initView() {
        hideHeader()
        setCusTitle("")
        btnNext.setOnClickListener {
            if (check()) {
                verify()
            }
        }
        progressRecordP.max = 100
        // On focus the bar restarts from 0, and on losing focus it is emptied, so only the focused
        // field's bar shows progress.
        eyesEtNewPw.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                nowProgress = 0
                start(progressRecordP)
            } else {
                progressRecordP.progress = 0
            }
        }
        progressRecordS.max = 100
        eyesEtSurePw.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                nowProgress = 0
                start(progressRecordS)
            } else {
                progressRecordS.progress = 0
            }
        }
        eyesEtNewPw.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkStatuIsFull()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        eyesEtSurePw.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkStatuIsFull()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * Check all input and change button status
     */
    fun checkStatuIsFull() {
        // Enabled first, then switched off if either trimmed field is empty; a field holding only
        // spaces therefore keeps the button disabled.
        btnNext.isEnabled = true
        if (HyUtil.isEmpty(eyesEtNewPw.text.toString().trim().toString()) || HyUtil.isEmpty(eyesEtSurePw.text.toString().trim().toString())) {
            btnNext.isEnabled = false
        }
    }

    override fun onViewClick(v: View) {

    }

    override fun initData() {
        var bundle = getIntent().getBundleExtra(Constants.FLAG)
        name = bundle.getString(Constants.FLAG)
        code = bundle.getString(Constants.FLAG2)
        country = bundle.getString(Constants.FLAG3)
        mType = bundle.getInt(Constants.FLAG4)
    }

    override fun updateUI() {

    }

    override fun requestData() {

    }

    // Rules run in order and stop at the first failure with a toast: the new password is present,
    // has at least 6 trimmed characters and passes ToolUtils.isLetterDigit, the confirmation is
    // present, and both trimmed values are equal. Returns true only when every rule passes.
    fun check(): Boolean {
        if (HyUtil.isEmpty(eyesEtNewPw.text.toString().trim())) {
            MyToast.show(this@RecoverPwNewPwAct, "请输入新密码")
            return false
        }
        if (eyesEtNewPw.text.toString().trim().length < 6) {
            MyToast.show(getContext()!!, "请输入符合规范的密码")
            return false
        }
        if (!ToolUtils.isLetterDigit(eyesEtNewPw.text.toString().trim())) {
            MyToast.show(getContext()!!, "请输入符合规范的密码")
            return false
        }
        if (HyUtil.isEmpty(eyesEtSurePw.text.toString().trim())) {
            MyToast.show(getContext()!!, "请输入确认密码")
            return false
        }
        if (!CommUtil.equals(eyesEtNewPw.text.toString().trim(), eyesEtSurePw.text.toString().trim())) {
            MyToast.show(getContext()!!, "两次密码输入不一致")
            return false
        }
        return true
    }

    /**
     * Recover password step two
     */
    fun verify() {
        // A new client is set on each submit, but http is created only on the first call and keeps
        // the client obtained then.
        setClient(MyHttpClient(this, this, getString(R.string.API_RECOVERPWTWO)))
        if (http == null) {
            http = InterfaceHttp(getClient())
        }
        // Sends the trimmed new password; it throws if initData left code, country or name null.
        http!!.recoverPwTwo(mType, code!!, country!!, name!!, eyesEtNewPw.text.toString().trim())
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        MyToast.show(this, result.msg)
        finish()
    }

    // While the counter is at most 100, it adds 8 and schedules itself again after 1 ms. From 0
    // the values are 8, 16, …, 96, 104, and the chain stops once the counter passes 100. The bar's
    // max of 100 caps what is shown.
    private fun start(progressBar: ProgressBar) {
        if (nowProgress <= 100) {
            nowProgress += 8
            progressBar.progress = nowProgress
            // Drops any pending tick, including one meant for the other bar, so only one animation
            // chain runs at a time.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(object : Runnable {
                override fun run() {
                    start(progressBar)
                }
            }, 1)
        } else {
            if (nowProgress == 100) {
                progressBar.progress = 100
            }
        }
    }
}
