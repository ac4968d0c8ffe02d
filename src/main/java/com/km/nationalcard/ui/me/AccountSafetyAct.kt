/*
 * Shows the account-security screen: it fills labels for phone, email, transaction password and
 * Alipay account from a UserInfo, and each row opens another screen with that UserInfo packed into
 * a Bundle under Constants keys. initData reads the UserInfo passed in the launching intent,
 * onResume requests fresh user data on every resume, and onRequestSuccess replaces userInfo with
 * the server's copy and redraws the labels. The click handlers dereference userInfo with !!, so a
 * row must not be tapped before one of these two paths has set it.
 */
package com.km.nationalcard.ui.me

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.km.nationalcard.R
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.activity.ChangePwAct
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.ToolUtils

/**
 * @Description: 帐户安全
 */
class AccountSafetyAct : BaseUnSwipeActivity() {

    /**
     * Created on the first onResume and reused afterwards, while the client is set again on each
     * resume.
     */
    var http: InterfaceHttp? = null
    /**
     * Shared by the click handlers and setUserInfo; it is set from the intent, then overwritten by
     * each successful user-info response.
     */
    var userInfo: UserInfo? = null

    override fun initLayoutId(): Int {
        return R.layout.activity_account_safety
    }

    override fun initView() {

        setTitle(R.string.account_safe) //设置标题
        getHeader().setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)

        //绑定手机
        findViewById<RelativeLayout>(R.id.rlBindPhone).setOnClickListener {
            var b = Bundle()
            b.putSerializable(Constants.FLAG2, userInfo)
            var intent = Intent()
            // The phone row sends FLAG 1 when a phone is bound and 2 otherwise, with FLAG3 0. The
            // email row below uses the opposite mapping, with FLAG3 1.
            if (HyUtil.isNoEmpty(userInfo!!.mobilePhone)) { //已手机绑定
                b.putInt(Constants.FLAG, 1)
            } else {
                b.putInt(Constants.FLAG, 2)
            }
            b.putInt(Constants.FLAG3, 0)
            intent.putExtra(Constants.FLAG, b)
            startAct(BindActivity::class.java, null, intent)
        }

        //绑定邮箱
        findViewById<RelativeLayout>(R.id.rlBindEmail).setOnClickListener {
            var b = Bundle()
            b.putSerializable(Constants.FLAG2, userInfo)
            var intent = Intent()
            if (HyUtil.isNoEmpty(userInfo!!.email)) { //已邮箱绑定
                b.putInt(Constants.FLAG, 2)
            } else {
                b.putInt(Constants.FLAG, 1)
            }
            b.putInt(Constants.FLAG3, 1)
            intent.putExtra(Constants.FLAG, b)
            startAct(BindActivity::class.java, null, intent)
        }

        //修改登录密码
        findViewById<RelativeLayout>(R.id.rlChangePw).setOnClickListener {
            var b = Bundle()
            b.putSerializable(Constants.FLAG, userInfo)
            val intent = Intent()
            intent.putExtra(Constants.FLAG, b)
            startAct(ChangePwAct::class.java, null, intent)
        }

        //修改交易密码
        findViewById<RelativeLayout>(R.id.rlPayPw).setOnClickListener {
            var b = Bundle()
            b.putSerializable(Constants.FLAG, userInfo)
            // Bit 0x80 of userType sets FLAG2 to 1 when present and 0 when clear, so userType 0x81
            // gives 1 and 0x01 gives 0. setUserInfo uses the same bit to pick the row title.
            if (userInfo!!.userType!! and 0x80 != 0) { //是否验证跳转
                b.putInt(Constants.FLAG2, 1)
            } else {
                b.putInt(Constants.FLAG2, 0)
            }
            val intent = Intent()
            intent.putExtra(Constants.FLAG, b)
            startAct(SetPwVertifyAct::class.java, null, intent)
        }

        //绑定支付宝账户 身份验证
        findViewById<RelativeLayout>(R.id.rlBindAlipy).setOnClickListener {
            var b = Bundle()
            b.putSerializable(Constants.FLAG2, userInfo)
            b.putString(Constants.FLAG3, "bind_alipay_account")
            // The phone check runs second, so FLAG ends as 1 when both email and phone exist. When
            // neither exists, FLAG is not put at all.
            if (!CommUtil.isEmpty(userInfo!!.email))
                b.putInt(Constants.FLAG, 2)
            if (!CommUtil.isEmpty(userInfo!!.mobilePhone))
                b.putInt(Constants.FLAG, 1)
            var intent = Intent()
            intent.putExtra(Constants.FLAG, b)
            startAct(VertifyAct::class.java, null, intent)
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the user reloads after returning from a bind or password
        // screen. The response arrives in onRequestSuccess.
        setClient(com.km.nationalcard.common.MyHttpClient(this, this, getString(R.string.API_GETUSERINFO)))
        if (http == null) {
            http = InterfaceHttp(getClient())
        }
        http!!.getUserInfo("", false)
    }

    override fun initData() {
        var b = intent.getBundleExtra(Constants.FLAG)
        if (b != null) {
            userInfo = b.getSerializable(Constants.FLAG) as UserInfo?
            if (userInfo != null) {
                setUserInfo()
            }
        }
    }

    fun setUserInfo() {
        if (HyUtil.isNoEmpty(userInfo!!.mobilePhone)) {
            // The country value, parsed as an Int, indexes the country list, and that entry is
            // split on underscores. Its second part is shown in parentheses before the masked
            // number, so an entry a_b gives (b). The entry needs at least one underscore.
            var con = ComUtil.getCountry(this)!!.country!!.get(userInfo!!.country!!.toInt()!!)!!.split("_")
            findViewById<TextView>(R.id.tvPhone).setText("(" + con[1] + ")" + ToolUtils.replacePhone(userInfo!!.mobilePhone))
        }
        if (HyUtil.isNoEmpty(userInfo!!.email))
            findViewById<TextView>(R.id.tvEmail).setText(ToolUtils.replaceEmail(userInfo!!.email))
        // The title text follows the same 0x80 bit as the transaction-password click handler.
        if (userInfo!!.userType!! and 0x80 != 0) {
            findViewById<TextView>(R.id.tvPayPwTitle).setText("修改交易密码")
        } else {
            findViewById<TextView>(R.id.tvPayPwTitle).setText("设置交易密码")
        }
        if (HyUtil.isNoEmpty(userInfo!!.alipayAccount)) {
            findViewById<TextView>(R.id.tvAlipy).setText(userInfo!!.alipayAccount)
        } else {
            findViewById<TextView>(R.id.tvAlipy).setText("未绑定")
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        // A null obj leaves the current userInfo and labels unchanged.
        var u = result.obj as UserEntity?
        if (u != null) {
            userInfo = u.user
            setUserInfo()
        }
    }

    /**
     * Left empty because row clicks are handled by the listeners set in initView.
     */
    override fun onViewClick(v: View) {

    }

    /**
     * Empty because the user-info request is made in onResume instead.
     */
    override fun requestData() {

    }

    override fun updateUI() {

    }

}
