/*
 * Screen that verifies the user by code before a trade password is set or changed. initData takes
 * the user from the intent bundle, or fetches it, and shows a masked email or phone. Tapping
 * get-code opens the captcha screen; its ticket and randstr are sent to request a code, and
 * success starts the countdown. Next submits the entered code, and on success opens SetPayPwAct
 * with the code and type, then finishes when that screen returns OK. Each request replaces the
 * shared client and http, and replies come back through onRequestSuccess or onRequestError keyed
 * by request code.
 */
package com.km.nationalcard.ui.me

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.login.ProticalAct
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.ToolUtils
import com.km.nationalcard.widget.TimeCount
import com.tencent.captchasdk.TCaptchaPopupActivity
import kotlinx.android.synthetic.main.activity_set_pw_vertify.*

import org.json.JSONObject

class SetPwVertifyAct : BaseUnSwipeActivity() {

    var userInfo: UserInfo? = null

    var http: InterfaceHttp? = null

    var time: TimeCount? = null

    /**
     * 0 selects the "set" title and any other value "modify"; stays -1 until initData reads the
     * bundle, and is passed on to SetPayPwAct.
     */
    var type = -1
    override fun initLayoutId(): Int {
        return R.layout.activity_set_pw_vertify
    }

    override fun requestData() {

    }

    var dialog: Dialog? = null

    override fun initView() {
        setTitle("设置交易密码")
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        // Countdown of 60000 ms in 1000 ms ticks, bound to tvGetCode so the get-code button shows
        // the wait.
        time = TimeCount(60000, 1000, tvGetCode, this)
        btnNext.setOnClickListener(this)
        tvGetCode.setOnClickListener(this)
        tvProtical.setOnClickListener(this)
        // Next can be pressed only while the agreement box is checked; check() tests the box again
        // before submitting.
        cbAgree.setOnCheckedChangeListener { buttonView, isChecked ->
            btnNext.isEnabled = isChecked
        }
    }

    override fun initData() {
        // Without a bundle no user is loaded and the title set in initView stays.
        var bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            if (bundle.getSerializable(Constants.FLAG) != null)
                userInfo = bundle.getSerializable(Constants.FLAG) as UserInfo
            // Bundle.getInt gives 0 when the key is absent, so a missing FLAG2 means "set".
            type = bundle.getInt(Constants.FLAG2)
            if (userInfo != null)
                setUserInfo()
            else
                getUserInfo_2()
            if (type == 0) {
                setTitle("设置交易密码")
            } else {
                setTitle("修改交易密码")
            }
        }

    }

    fun setUserInfo() {
        if (HyUtil.isNoEmpty(userInfo!!.email)) {
            tvName.text = ToolUtils.replaceEmail(userInfo!!.email)
        }
        // The phone branch runs after the email branch, so when both are present the phone
        // overwrites the email in tvName.
        if (HyUtil.isNoEmpty(userInfo!!.mobilePhone)) {
            // userInfo.country is parsed as an index into the country table; a key of the form
            // "X_Y" is split on "_" and Y is shown in parentheses before the masked phone.
            var key = ComUtil.getCountry(this)!!.country!![userInfo!!.country!!.toInt()]!!
            var phoneString = key.split("_")
            tvName.text = "(${phoneString[1]})" +
                    ToolUtils.replacePhone(userInfo!!.mobilePhone)
        }
    }

    /** 获取自己信息*/
    fun getUserInfo_2() {
        // Used when no user came with the intent; the reply is handled under API_GETUSERINFO in
        // onRequestSuccess.
        client = MyHttpClient(this, this, getString(R.string.API_GETUSERINFO))
        http = InterfaceHttp(client)
        http!!.getUserInfo("", false)
    }

    /** 发送验证码*/
    fun getCode(tikect: String, randstr: String) {
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_PAYPWDSENDCODETOPAYPWD))
        http = InterfaceHttp(client)
        http!!.payPwdSendCodeToPayPwd(tikect, randstr)
    }

    /** 提交验证码*/
    fun commitCode(code: String) {
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_PAYPWDCODETOPAYPWDCOMMIT))
        http = InterfaceHttp(client)
        http!!.payPwdCodeToPayPwdCommit(code)
    }

    /**防水墙 */
    fun fangshuiqiang(phone: String) {
        // The argument is the text of tvName, so the captcha opens only after a masked email or
        // phone is shown; the value itself is not sent.
        if (HyUtil.isNoEmpty(phone)) {
            // 这里传的就是你在申请的时候得到的appId
            val intent = Intent(app, TCaptchaPopupActivity::class.java)
            intent.putExtra(Constants.TCAPTCHA_APPID, Config.CONFIG_CAPTCHA_APPID)
            // Request code 1 is matched in onActivityResult to read the captcha result.
            startActivityForResult(intent, 1)
        }
    }

    fun check(): Boolean {
        var code = etCode.text.toString()
        if (HyUtil.isEmpty(code.trim())) {
            MyToast.show(this, "请输入验证码");
            return false;
        }
        if (!cbAgree.isChecked) {
            MyToast.show(this, "请勾选协议");
            return false;
        }
        return true
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tvGetCode -> {
                var name = tvName.text.toString()
                fangshuiqiang(name.trim())
            }
            R.id.btnNext -> {
                if (check()) {
                    var code = etCode.text.toString()
                    commitCode(code.trim())
                }
            }
            R.id.tvProtical -> {
                startAct(ProticalAct::class.java)
            }
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        when (result.requestCode) {
            InterfaceHttp.API_PAYPWDSENDCODETOPAYPWD -> {
                // The countdown starts only after the server accepts the send request, not when
                // the button is tapped.
                time!!.start()
                dialog!!.dismiss()
            }
            InterfaceHttp.API_PAYPWDCODETOPAYPWDCOMMIT -> {
                dialog!!.dismiss()
                var bundle = Bundle()
                // The code is read again from etCode and passed to the next screen with the same
                // type.
                bundle.putString(Constants.FLAG, etCode.text.toString().trim())
                bundle.putInt(Constants.FLAG2, type)
                // Request code 1001 is matched in onActivityResult to close this screen after the
                // password is saved.
                startActForResult(SetPayPwAct::class.java, 1001, bundle)
            }
            InterfaceHttp.API_GETUSERINFO -> {
                var user = result.obj as UserEntity?
                userInfo = user!!.user
                setUserInfo()
            }
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (dialog != null)
            dialog!!.dismiss()
        when (result.requestCode) {
            InterfaceHttp.API_PAYPWDSENDCODETOPAYPWD -> {
                // A failed send calls the timer's finish handler directly, so the get-code button
                // is not left waiting.
                time!!.onFinish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && data != null) {
            when (resultCode) {
                RESULT_OK -> {
                    // The captcha returns JSON in "retJson"; only ret 0 counts as passed, and any
                    // other value leaves the screen unchanged.
                    var resultJson = JSONObject(data!!.getStringExtra("retJson"));
                    if (resultJson.getInt("ret") == 0) {
                        val ticket = resultJson.getString("ticket");
                        var randStr = resultJson.getString("randstr");
                        getCode(ticket, randStr)
                    }
                }
                RESULT_CANCELED -> {
                }
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK)
            // Closes this screen once SetPayPwAct reports RESULT_OK.
            finish()
    }

    override fun updateUI() {

    }


}
