/*
 * Base for activities that also handle HTTP callbacks, adding back-button headers, a login check,
 * one reused loading dialog, toast reporting of request errors and a switch that swallows every
 * touch. Login state is read from the app value under USER_ISLOGIN, and isPermissionDenied joins
 * it with the overridable isMustLogin flag. Subclasses call closeTouch or disableView before work
 * that must not be interrupted and openTouch or enableView after it.
 */
package com.km.nationalcard.common

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.view.MotionEvent
import android.widget.TextView

import com.hy.frame.bean.ResultInfo
import com.hy.frame.ui.LoadingDialog
import com.hy.frame.util.MyToast
import com.hy.http.IMyHttpListener
import com.km.nationalcard.R
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.utils.CommUtil

abstract class BaseActivity : SwipeActivity(), IMyHttpListener {
    private var loadingDialog: LoadingDialog? = null
    override fun initSingleLayoutId(): Int {
        return 0
    }

    override fun initLayoutId(): Int {
        return 0
    }

    override fun isPermissionDenied(): Boolean {
        // Denied only when the subclass demands login and none is stored; with the default
        // isMustLogin of false this never blocks.
        return isMustLogin() && isNoLogin()
    }

    protected open fun isMustLogin():Boolean{
        return false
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

    protected fun showNoData(msg: String?) {

    }

    fun isNoLogin(): Boolean {
        return !isLogin()
    }

    fun isLogin(): Boolean {
        // A missing value casts to null and counts as logged out.
        var isLogin = app!!.getValue(Constants.USER_ISLOGIN) as Boolean?
        return isLogin ?: false
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun isTranslucentStatus(): Boolean {
        return true
    }

    override fun onRequestSuccess(result: ResultInfo) {

    }

    override fun onRequestError(result: ResultInfo) {
        // Session-conflict errors always get the fixed text, whatever result.msg holds.
        if (result.errorCode == ResultInfo.CODE_UNLOG) {
            MyToast.show(this, "账号在其他设备上登录")
        } else if (result.errorCode != 505562) {
            // error code 505562 is not shown to the user
            if (!CommUtil.isEmpty(result.msg)) {
                MyToast.show(context!!, result.msg)
            } else {
                MyToast.show(context!!, "数据异常")
            }

        }
    }

    fun showLoadingDlg(message: String?) {
        // Built on first use and reused, so later calls only update the message and show the same
        // dialog.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context!!)
        }
        // A null message keeps whatever text the dialog already shows.
        if (message != null) {
            loadingDialog?.updateMsg(message)
        }
        loadingDialog?.show()
    }


    fun closeLoadingDlg() {
        loadingDialog?.dismiss()
    }

    private var isRequesting: Boolean = false

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Returning true marks the event as consumed without passing it to any view, so the whole
        // screen is inert while the flag is set.
        return if (isRequesting) true else super.dispatchTouchEvent(ev)
    }

    protected fun closeTouch() {
        isRequesting = true
    }

    protected fun openTouch() {
        isRequesting = false
    }

    protected fun disableView(txtView: TextView, msg: String) {
        // Every disableView needs a later enableView or openTouch; until then the activity ignores
        // all touches.
        closeTouch()
        txtView.text = msg
        txtView.isEnabled = false
    }

    protected fun enableView(txtView: TextView, msg: String) {
        openTouch()
        txtView.isEnabled = true
        txtView.text = msg
    }
}
