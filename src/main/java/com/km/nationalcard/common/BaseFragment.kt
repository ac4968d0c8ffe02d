/*
 * Base for fragments that handle HTTP callbacks, mirroring the activity base with back-button
 * headers, login state from the app values, one reused loading dialog and error reporting. Error
 * handling goes further here: a logout code calls JMessageClient.logout and ComUtil.loginOut, then
 * app.exit(false), and restarts at FirstAct through startActClear. Code 100002 opens a
 * DialogShow.closeApp dialog with the server message instead of a toast.
 */
package com.km.nationalcard.common

import android.content.Intent
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

import cn.jpush.im.android.api.JMessageClient

import com.hy.frame.bean.ResultInfo
import com.hy.frame.ui.LoadingDialog
import com.hy.frame.util.MyToast
import com.hy.http.IMyHttpListener
import com.km.nationalcard.R
import com.km.nationalcard.application.JGApplication
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.dialog.DialogShow
import com.km.nationalcard.ui.FirstAct
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.CommUtil
import com.hy.frame.common.BaseApplication
import com.hy.frame.common.BaseFragment as BaseFragment2

abstract class BaseFragment : BaseFragment2(), IMyHttpListener {
    private var loadingDialog: LoadingDialog? = null
    override fun initSingleLayoutId(): Int {
        return 0
    }

    override fun initLayoutId(): Int {
        return 0
    }


    protected fun initHeaderBack(@StringRes title: Int, @DrawableRes right: Int = 0) {
        setHeaderLeft(R.mipmap.ic_back)
        setHeaderRight(right)
        setTitle(title)
    }

    protected fun initHeaderBackTxt(@StringRes title: Int, @StringRes right: Int) {
        setHeaderLeft(R.mipmap.ic_back)
        setHeaderRightTxt(right)
        setTitle(title)
    }

    /**
     * Empty hook for subclasses to override; nothing in this class calls it.
     */
    open fun onStartData() {

    }

    fun getUser(): UserInfo {
        // Precondition: a UserInfo must be stored under USER_INFO, because a missing value makes
        // the non-null cast throw.
        val user = app!!.getValue(Constants.USER_INFO) as UserInfo
        return user
    }

    fun isNoLogin(): Boolean {
        return !isLogin()
    }

    fun isLogin(): Boolean {
        // A missing value casts to null and counts as logged out.
        var isLogin = app!!.getValue(Constants.USER_ISLOGIN) as Boolean?
        return isLogin ?: false
    }

    protected fun showNoData(msg: String?) {

    }

    override fun onRequestSuccess(result: ResultInfo) {

    }

    override fun onRequestError(result: ResultInfo) {
        if (result.errorCode == ResultInfo.CODE_UNLOG) {
            MyToast.show(context!!, "账号在其他设备上登录")
        } else if (ResultInfo.CODE_LOGOUT == result.errorCode) {
            // The steps run in this order: messaging logout, ComUtil.loginOut, app exit, then
            // FirstAct started through startActClear.
            JMessageClient.logout()
            ComUtil.loginOut(app!!, JGApplication.context as BaseApplication)
            app!!.exit(false)
            startActClear(FirstAct::class.java)
        } else if (100002 == result.errorCode) {
            // The server message is force-unwrapped here, so a response with this code must carry
            // a non-null msg.
            DialogShow.closeApp(context!!, "提示", result.msg!!, false, "OK", "", true)
        } else {
            // Other codes show the server message, or the fixed fallback when it is empty.
            if (!CommUtil.isEmpty(result.msg)) {
                MyToast.show(context!!, result.msg)
            } else {
                MyToast.show(context!!, "数据异常")
            }

        }
    }

    /**
     * 开当前，关其他
     */
    fun startActClear(cls: Class<*>, bundle: Bundle? = null, intent: Intent? = null) {

        // With a null app nothing is cleared and the activity is still started.
        if (app != null) {
            app?.clear()
        }
        startAct(cls, bundle, intent)

    }

    fun showLoadingDlg(message: String?) {
        // Built once per fragment and reused; a null message keeps the current text.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context!!)
        }
        if (message != null) {
            loadingDialog?.updateMsg(message)
        }
        loadingDialog?.show()
    }


    fun closeLoadingDlg() {
        // Does nothing if the dialog was never created.
        loadingDialog?.dismiss()
    }
}
