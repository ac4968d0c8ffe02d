/*
 * Binds a WeChat or Alipay account to the user. initData reads a name and a code from the launch
 * bundle, and name decides which form variant to show. The header's right button checks the
 * account field and calls bind. bind shows the loading dialog and sends the request through a new
 * client built for the matching endpoint. The reply arrives in onRequestSuccess or onRequestError,
 * and both close the dialog. The dialog is created in initView and later used with !!, so it must
 * exist before bind runs.
 */
package com.km.nationalcard.ui.me

import android.app.Dialog
import android.view.View
import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DialogCreator
import kotlinx.android.synthetic.main.activity_bind_wx_or_alipy.*

/**
 * 微信支付宝
 */
class BindWxOrAlipyAct : BaseUnSwipeActivity() {
    var http: InterfaceHttp? = null//请求接口
    var dialog: Dialog? = null//请求框
    // Only the exact value "bind_wechat_account" selects WeChat mode; any other value, including
    // null, is treated as Alipay everywhere below.
    var name: String? = null
    // Read from key Constants.FLAG and passed with !! to both bind calls, so if it is missing,
    // submitting throws.
    var code: String? = null

    override fun onViewClick(v: View) {

    }

    override fun initView() {
        title = "绑定账户"
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.mipmap.nav_back_tongyong)
        setHeaderRightTxt(R.string.finish)
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
    }

    override fun updateUI() {

    }

    override fun initData() {
        // The bundle and the code inside it share the key Constants.FLAG; with no bundle, name
        // stays null and bind later takes the Alipay path.
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            name = bundle.getString(Constants.FLAG3)
            code = bundle.getString(Constants.FLAG)
            if (CommUtil.equals(name, "bind_wechat_account")) {
                etAccount.hint = "请输入微信号"
                title = "绑定微信"
                // WeChat binding sends only the account, so the real-name row is hidden; Alipay
                // also sends etName.
                rlName.visibility=View.GONE
            } else {
                etAccount.hint = "请输入支付宝账号"
                title = "绑定支付宝"
                rlName.visibility=View.VISIBLE
            }
        }
    }

    override fun requestData() {

    }

    override fun initLayoutId(): Int {
        return R.layout.activity_bind_wx_or_alipy
    }

    override fun onRightClick() {
        super.onRightClick()
        // A blank or whitespace-only account stops the submit with a mode-specific toast; etName
        // is not checked.
        if (HyUtil.isEmpty(etAccount.text.toString().trim())) {
            if (CommUtil.equals(name, "bind_wechat_account")) {
                MyToast.show(this, "请输入微信号")
            } else {
                MyToast.show(this, "请输入支付宝账号")
            }
            return
        }
        bind()
    }

    fun bind() {
        dialog!!.show()
        if (CommUtil.equals(name, "bind_wechat_account")) {
            // Each submit builds a fresh client and InterfaceHttp for the chosen endpoint
            // resource, replacing any earlier one.
            setClient(
                MyHttpClient(
                    this,
                    this,
                    getString(R.string.API_BINDWECHATACCOUNT)
                )
            )
            http = InterfaceHttp(client)
            http!!.bindWx(etAccount.text.toString().trim(), code!!)
        } else {
            setClient(
                MyHttpClient(
                    this,
                    this,
                    getString(R.string.API_BINDALIPAYACCOUNT)
                )
            )
            http = InterfaceHttp(client)
            http!!.bindAlipay(
                etAccount.text.toString().trim(),
                code!!,
                etName.text.toString().trim()
            )
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        // requestCode tells which bind finished; any other code leaves the dialog showing and the
        // screen open.
        if (result.requestCode == InterfaceHttp.API_BINDWECHATACCOUNT) {
            dialog!!.dismiss()
            MyToast.show(this, "微信绑定成功")
            finish()
        } else if (result.requestCode == InterfaceHttp.API_BINDALIPAYACCOUNT) {
            dialog!!.dismiss()
            MyToast.show(this, "支付宝绑定成功")
            finish()

        }

    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // Errors close the dialog but keep the screen open, so the user can edit and retry.
        dialog!!.dismiss()
    }
}
