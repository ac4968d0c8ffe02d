/*
 * Second step of setting or changing the trade password. The previous screen passes the first
 * entry, a verification code and a mode flag in the bundle. The user re-enters the password in
 * PassWordLayout, and the finish button is enabled only when a completed entry equals the first
 * one. Pressing it sends the code and the current entry to the recover-by-phone-or-email endpoint.
 * On success, the screen toasts the server message, returns RESULT_OK to its caller and closes.
 * The loading dialog created in initView is shown and dismissed around that request.
 */
package com.km.nationalcard.ui.me

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.hy.frame.bean.ResultInfo
import com.hy.frame.common.BaseActivity
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.widget.PassWordLayout
import kotlinx.android.synthetic.main.activity_confirm_pay_pw.*

/**
 * 设置密码
 */
class ConfirmPayPwAct : BaseUnSwipeActivity() {
    var http: InterfaceHttp? = null//请求接口
    var dialog: Dialog? = null//请求框
    // The first entry from the previous screen; the confirmation entry must equal it.
    var password: String? = null
    // Verification code read from key FLAG2; the click handler unwraps it with !!, so a missing
    // value throws on submit.
    var code: String? = null

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.btnFinish -> {
                set(code!!)
            }
        }
    }

    override fun initView() {
        setTitle("设置交易密码")
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        passLayout.setPwdChangeListener(object : PassWordLayout.pwdChangeListener {
            override fun onChange(pwd: String?) {
                if (pwd != null) {
                    // Any edit that leaves fewer than six characters disables finish and hides the
                    // mismatch notice. A previously matched entry must be completed and matched
                    // again before it can be submitted.
                    if (pwd.length < 6) {
                        btnFinish.isEnabled = false
                        tvPassWordNotice.setVisibility(View.INVISIBLE)
                    }
                }
            }

            override fun onFinished(pwd: String?) {
                // A mismatch only shows the notice and does not touch btnFinish.
                if (CommUtil.equals(password, pwd)) {
                    btnFinish.isEnabled = true
                    tvPassWordNotice.setVisibility(View.INVISIBLE)
                } else {
                    //比对错误
                    tvPassWordNotice.setVisibility(View.VISIBLE)
                }
            }

            override fun onNull() {

            }
        })
        //获取焦点
        passLayout.requestFocus()
        //弹出输入法
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
            passLayout,
            InputMethodManager.SHOW_IMPLICIT
        )
        // Clicks go to onViewClick, which calls set with the stored code.
        btnFinish.setOnClickListener(this)
    }

    override fun initData() {
        val bundle = intent.getBundleExtra(BaseActivity.BUNDLE)
        if (bundle != null) {
            password = bundle.getString(Constants.FLAG)
            code = bundle.getString(Constants.FLAG2)
            // A FLAG3 value of 0 means setting the password and any other value means changing it.
            // Only the title differs; the request is the same in both cases.
            if (bundle.getInt(Constants.FLAG3) == 0) {
                setTitle("设置交易密码")
            } else {
                setTitle("修改交易密码")
            }
        }
    }

    override fun updateUI() {

    }

    override fun requestData() {

    }

    override fun initLayoutId(): Int {
        return R.layout.activity_confirm_pay_pw
    }

    //更新密码
    /**
     * 短信，邮箱快捷找回交易密码
     */
    fun set(code: String) {
        dialog!!.show()
        setClient(
            MyHttpClient(
                this,
                this,
                getString(R.string.API_PAYPWDRECOVERPAYPWDBYPHONEOREMAIL)
            )
        )
        http = InterfaceHttp(client)
        // Sends passLayout.passString, the current entry, rather than the stored password field.
        http!!.payPwdRecoverPayPwdByPhoneOrEmail(code, passLayout.passString)
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        if (result.requestCode == InterfaceHttp.API_PAYPWDRECOVERPAYPWDBYPHONEOREMAIL) {
            dialog!!.dismiss()
            MyToast.show(this, result.msg)
            // RESULT_OK tells the launching screen that the password was saved, so it can react.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // The screen stays open after an error so the user can try again.
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

}
