/*
 * Lets a user set a nickname, sends it to the server, then logs into JMessage IM and opens the
 * main screen. initData pre-fills the field from the UserInfo passed in, and the button runs
 * setNickName. The result arrives in onRequestSuccess, which calls jpushLogin directly or after a
 * short notice. The loading dialog is shared by all of these and must be dismissed on every exit
 * path.
 */
package com.km.nationalcard.ui.login

import android.app.Dialog
import android.os.Handler
import android.view.View

import cn.jpush.android.api.JPushInterface
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.application.JGApplication
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.bean.UserInfoResult
import com.km.nationalcard.common.BaseTipDialog
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.activity.MainActivity
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DialogCreator
import kotlinx.android.synthetic.main.activity_set_nick_name.*

class SetNickNameAct : BaseUnSwipeActivity(){

    // Set only in initData from the intent bundle; setNickName and jpushLogin dereference it
    // without null checks.
    var userInfo: UserInfo? = null
    var http: InterfaceHttp? = null
    // Loading dialog built in initView; setNickName, onRequestSuccess, jpushLogin and
    // onRequestError show or dismiss it.
    var dialog: Dialog? = null

    override fun initView() {
        hideHeader()
        setCusTitle("")
        // Input is trimmed before the check, so a nickname of only spaces shows the toast and
        // sends nothing.
        btnRegister.setOnClickListener {
            if (HyUtil.isNoEmpty(etNickname.text.toString().trim())) {
                setNickName()
            } else MyToast.show(this, "请输入昵称")
        }
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        // Hidden rather than removed, so the layout keeps its spacing while the user cannot step
        // back.
        tvBack!!.visibility = View.INVISIBLE
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_set_nick_name
    }

    override fun initData() {
        // The bundle and the UserInfo inside it are both stored under the same Constants.FLAG key.
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            userInfo = bundle.getSerializable(Constants.FLAG) as UserInfo?
            if (userInfo != null) {
                etNickname.setText(userInfo!!.nickname)
            }
        }
    }

    override fun requestData() {

    }

    override fun updateUI() {

    }

    override fun onViewClick(v: View) {
    }

    /**
     * 设置昵称
     */
    fun setNickName() {
        dialog!!.show()
        // A new client is built on every tap; this activity is passed as the callback target for
        // onRequestSuccess and onRequestError.
        client = com.km.nationalcard.common.MyHttpClient(this, this, getString(R.string.API_NICKNAME))
        http = InterfaceHttp(client)
        val sp = userInfo!!.nickname
        // The first argument tells the server whether the name changed: 0 when it equals the
        // original nickname, 1 otherwise.
        if (CommUtil.equals(sp, etNickname.text.toString().trim())) {
            //昵称与原来一样
            http!!.updateNickName(0, etNickname.text.toString().trim())
        } else {
            http!!.updateNickName(1, etNickname.text.toString().trim())
        }
    }

    /**
     * 用户修改昵称成功
     *
     * @param result
     */
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        dialog!!.dismiss()
        val obj = result.obj as UserInfoResult?
        if (obj != null) {
            // With no experience account in the response, login starts at once; otherwise its name
            // is shown first.
            if (CommUtil.isEmpty(obj.experienceUsername)) {
                //未返回体验版账号
                MyToast.show(this, getString(R.string.modify_success_toast))
                jpushLogin()
            } else {
                //返回了体验版账号，先提示再登录
                val exeriencedDialog = BaseTipDialog.tipDialog(obj.experienceUsername, this)
                exeriencedDialog.show()
                // After 1500 ms the notice closes and the loading dialog is shown again, because
                // it was dismissed above before login.
                Handler().postDelayed({
                    exeriencedDialog.dismiss()
                    //显示加载框
                    dialog!!.show()
                    jpushLogin()
                }, 1500)
            }
        }
    }

    /**
     * 登录极光IM
     */
    fun jpushLogin() {
        val userName = userInfo!!.jpushName
        // Logs in with the IM credentials from the UserInfo passed in, not with the new nickname.
        JMessageClient.login(userName, userInfo!!.jpushPwd, object : BasicCallback() {
            override fun gotResult(responseCode: Int, responseMessage: String?) {
                if (dialog != null) {
                    dialog!!.dismiss()
                }
                // A response code of 0 means the login succeeded.
                if (responseCode == 0) {
                    //根据环境设置别名
                    if (Integer.parseInt(getString(R.string.Environment)) == 5) {
                        // The alias prefix and sequence number come from the Environment string: 5
                        // gives "product_", 6 gives "prod_", anything else "dev_" with sequence 1.
                        // For example, userId 42 in environment 6 becomes "prod_42".
                        JPushInterface.setAlias(
                            this@SetNickNameAct.context, 5, "product_"
                                    + userInfo!!.userId!!.toInt()
                        )
                    } else if (Integer.parseInt(getString(R.string.Environment))
                        == 6
                    ) {
                        JPushInterface.setAlias(
                            this@SetNickNameAct.context, 6, "prod_"
                                    + userInfo!!.userId!!.toInt()
                        )
                    } else {
                        JPushInterface.setAlias(
                            this@SetNickNameAct.context, 1, "dev_"
                                    + userInfo!!.userId!!.toInt()
                        )
                    }
                    // Runs before MainActivity is opened.
                    JGApplication.exit(false)
                    startAct(MainActivity::class.java)

                } else {
                    MyToast.show(this@SetNickNameAct.context!!, getString(R.string.login_fail))
                }
            }
        })
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // Only closes the loading dialog; the user stays on this screen and can tap again.
        dialog!!.dismiss()

    }

    // Empty override, so the back key does nothing on this screen.
    override fun onBackPressed() {
    }
}
