/*
 * Resets the account password with a one-time code sent to the user's phone or email. initData
 * picks the channel from the UserInfo it receives, and tvChange lets the user switch when both are
 * on file; type and name carry that choice into every request. Getting a code first goes through
 * the Tencent captcha popup, and its ticket and randstr feed the code request in onActivityResult.
 * Submitting from the header's right button validates the form, then chains recoverPwOne and, on
 * its success, recoverPwTwo; onRequestSuccess routes each reply by request code.
 */
package com.km.nationalcard.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.ToolUtils
import com.km.nationalcard.widget.TimeCount
import com.tencent.captchasdk.TCaptchaPopupActivity
import kotlinx.android.synthetic.main.activity_change_pw.*
import org.json.JSONObject

/**
 * 通过验证码修改密码
 */
class ChangePwAct : BaseUnSwipeActivity() {
    /**
     * Rebuilt by each request method around the client just set, so it refers to the latest API
     * call.
     */
    var http: InterfaceHttp? = null
    /**
     * 0 selects the mobile channel and 1 the email channel; stays -1 when no UserInfo arrives in
     * the bundle.
     */
    var type = -1
    var userInfo: UserInfo? = null
    /**
     * Phone number or email address matching type, sent as the account identifier in all three
     * requests.
     */
    var name: String? = null

    /**
     * Created in initView and tied to tvGetCode; started only once the code request succeeds.
     */
    var time: TimeCount? = null

    override fun initView() {
        setTitle(R.string.change_password)
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        setHeaderRightTxt(R.string.finish)
        // Tapping here does not request a code directly; it opens the captcha first, and the
        // request follows from onActivityResult.
        tvGetCode.setOnClickListener {
            fangshuiqiang()
        }
        time = TimeCount(60000, 1000, tvGetCode, this)
        tvChange.setOnClickListener {
            // Switches channel by the label text: while it reads update_phone the screen is on
            // email, so tapping moves to phone and relabels it to offer email back, and the
            // reverse.
            if (CommUtil.equals(getString(R.string.update_phone), tvChange.text.toString().trim())) {
                tvChange.text = getString(R.string.update_email)
                tvChange.visibility = View.VISIBLE
                tvPhone.text = ToolUtils.replacePhone(userInfo!!.mobilePhone)
                type = 0
                name = userInfo!!.mobilePhone
                time!!.onResume()
            } else {
                tvChange.text = getString(R.string.update_phone)
                tvChange.visibility = View.VISIBLE
                tvPhone.text = ToolUtils.replaceEmail(userInfo!!.email)
                type = 1
                name = userInfo!!.email
                time!!.onResume()
            }
        }
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_change_pw
    }


    override fun initData() {

        // UserInfo arrives as a Serializable inside a bundle; Constants.FLAG is both the extra key
        // and the key within the bundle.
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            userInfo = bundle.getSerializable(Constants.FLAG) as UserInfo?
            if (userInfo != null) {
                // Email is applied first and phone second, so when both exist the phone channel
                // wins by default and tvChange offers email; with only one present, tvChange keeps
                // its layout visibility.
                if (HyUtil.isNoEmpty(userInfo!!.email)) {
                    tvPhone.text = ToolUtils.replaceEmail(userInfo!!.email)
                    type = 1
                    name = userInfo!!.email
                    if (HyUtil.isNoEmpty(userInfo!!.mobilePhone)) {
                        tvChange.text = getString(R.string.update_phone)
                        tvChange.visibility = View.VISIBLE
                    }
                }
                if (HyUtil.isNoEmpty(userInfo!!.mobilePhone)) {
                    tvPhone.text = ToolUtils.replacePhone(userInfo!!.mobilePhone)
                    type = 0
                    name = userInfo!!.mobilePhone
                    if (HyUtil.isNoEmpty(userInfo!!.email)) {
                        tvChange.text = getString(R.string.update_email)
                        tvChange.visibility = View.VISIBLE
                    }
                }
            }
        }

    }

    fun fangshuiqiang() {
        // Request code 1 here is the one matched in onActivityResult.
        var intent = Intent(app, TCaptchaPopupActivity::class.java)
        intent.putExtra(Constants.TCAPTCHA_APPID, Config.CONFIG_CAPTCHA_APPID)
        startActivityForResult(intent, 1)
    }

    fun getCode(tikect: String, randstr: String) {
        // Each call installs a fresh client tagged with its own API string, and onRequestSuccess
        // tells the replies apart by requestCode.
        setClient(com.km.nationalcard.common.MyHttpClient(this, this, getString(R.string.API_RECOVERPWCODE)))
        http = InterfaceHttp(client)
        http!!.recoverPwGetCode(type, userInfo!!.country!!, name!!, randstr, tikect)
    }

    /**
     * 验证验证码
     */
    fun verify() {
        // First step: sends only the code for the chosen channel; its success triggers verify2.
        setClient(com.km.nationalcard.common.MyHttpClient(this, this, getString(R.string.API_RECOVERPWONE)))
        http = InterfaceHttp(client)
        http!!.recoverPwOne(type, etCode.text.toString().trim(), userInfo!!.country!!, name!!)
    }

    fun verify2() {
        setClient(com.km.nationalcard.common.MyHttpClient(this, this, getString(R.string.API_RECOVERPWTWO)))
        http = InterfaceHttp(client)
        // Second step sends the same code again with the new password; its success closes the
        // screen.
        http!!.recoverPwTwo(type, etCode.text.toString().trim(), userInfo!!.country!!, name!!, etNewPw.text.toString().trim())
    }


    /**
     * Checks run in order and stop at the first failure with a toast: code present, new password
     * present, at least 6 characters after trimming (so "ab12c" fails), passes
     * ToolUtils.isLetterDigit, confirmation present, and both entries equal.
     */
    fun check(): Boolean {
        if (HyUtil.isEmpty(etCode.text.toString().trim())) {
            MyToast.show(this, "请输入验证码")
            return false
        }

        if (HyUtil.isEmpty(etNewPw.text.toString().trim())) {
            MyToast.show(this, "请输入新密码")
            return false
        }

        if (etNewPw.text.toString().trim().length < 6) {
            MyToast.show(this, "请输入符合规范的密码")
            return false
        }

        if (!ToolUtils.isLetterDigit(etNewPw.text.toString().trim())) {
            MyToast.show(this, "请输入符合规范的密码")
            return false
        }

        if (HyUtil.isEmpty(etNewPwAgain.text.toString().trim())) {
            MyToast.show(this, "请再次输入新密码")
            return false
        }


        if (!CommUtil.equals(etNewPw.text.toString().trim(), etNewPwAgain.text.toString().trim())) {
            MyToast.show(context!!, "两次密码输入不一致")
            return false
        }
        return true
    }

    /**
     * The header's right text acts as the submit button; verify starts the two-step chain only
     * when check passes.
     */
    override fun onRightClick() {
        super.onRightClick()
        if (check())
            verify()
    }

    override fun requestData() {

    }

    override fun updateUI() {

    }

    override fun onViewClick(v: View) {

    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        // Replies matching none of the three recover codes get only the base handling.
        val requestCode = result.requestCode
        if (requestCode == InterfaceHttp.API_RECOVERPWCODE) {
            // The countdown starts only after the server accepts the code request, not when the
            // captcha closes.
            time!!.start()
        } else if (requestCode == InterfaceHttp.API_RECOVERPWONE) {
            verify2()
        } else if (requestCode == InterfaceHttp.API_RECOVERPWTWO) {
            MyToast.show(this, getString(R.string.password_change_success_toast))
            finish()
        }

    }

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 ->
                if (data != null) {
                    when (resultCode) {
                        Activity.RESULT_OK -> {      // 验证成功
                            val result = data.getStringExtra("retJson")
                            // retJson holds the captcha result; only ret 0 goes on to the code
                            // request, and other values or a cancel leave the screen unchanged.
                            val res = JSONObject(result)
                            val ret = res.getInt("ret")
                            if (ret == 0) {
                                //验证成功，获取ticket和randstr
                                val ticket = res.getString("ticket")
                                val randstr = res.getString("randstr")
                                getCode(ticket, randstr)
                            }
                        }
                        Activity.RESULT_CANCELED -> {    //验证取消
                        }
                    }
                }
        }
    }

}
