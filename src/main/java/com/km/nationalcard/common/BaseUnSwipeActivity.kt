/*
 * Serves as the base activity for screens that make HTTP requests. It wires a shared header (back,
 * title, right button, and optionally FAQ and home). It gates entry on a login flag kept in the
 * application's value store. It reacts to request errors by tearing down the session or showing a
 * dialog, and it owns one lazily created loading dialog. Touch input can be blocked while a
 * request runs, so callers must pair closeTouch/disableView with openTouch/enableView or the
 * screen stays unresponsive.
 */
package com.km.nationalcard.common

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.jpush.im.android.api.JMessageClient

import com.hy.frame.bean.ResultInfo
import com.hy.frame.common.BaseApplication
import com.hy.frame.ui.LoadingDialog
import com.hy.http.IMyHttpListener
import com.km.nationalcard.R
import com.km.nationalcard.application.JGApplication
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.dialog.DialogShow
import com.km.nationalcard.ui.FirstAct
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.LocalManageUtil

abstract class BaseUnSwipeActivity : com.hy.frame.common.BaseActivity(), IMyHttpListener {

    var tvBack: TextView? = null
    var tvTitle: TextView? = null
    var tvRight: TextView? = null
    var tvFaq: TextView? = null
    var ivHome: ImageView? = null

    /**
     * Entry is refused only when a subclass requires login and the stored login flag is missing or
     * false.
     */
    override fun isPermissionDenied(): Boolean {
        return isMustLogin() && isNoLogin()
    }

    /**
     * Subclasses return true here to require a logged-in user; by default every visitor is
     * admitted.
     */
    protected open fun isMustLogin(): Boolean {
        return false
    }

    override fun initLayoutId(): Int {
        return 0
    }

    /**
     * 初始化头部左侧返回键，右侧按钮
     *
     * @param resTitle r资源文件字符串的id
     * @param resRight 资源文件的图片id
     */
    protected fun initHeaderBack(@StringRes resTitle: Int, @DrawableRes resRight: Int = 0) {
        setHeaderLeft(R.mipmap.ic_back)
        setHeaderRight(resRight)
        setTitle(resTitle)
    }

    protected fun initHeaderBackTxt(@StringRes resTitle: Int, @StringRes resRight: Int) {
        setHeaderLeft(R.mipmap.ic_back)
        setHeaderRightTxt(resRight)
        setTitle(resTitle)
    }


    protected fun setCusTitle(title: String) {
        // These non-null casts fail if the current layout lacks any of these ids, so call this
        // only after the content view is set.
        tvBack = findViewById<View>(R.id.tvBack) as TextView
        tvRight = findViewById<View>(R.id.tvRight) as TextView
        tvTitle = findViewById<View>(R.id.tvTitle) as TextView
        tvTitle!!.setText(title)
        //返回键
        tvBack!!.setOnClickListener(this)
        tvRight!!.setOnClickListener(this)
    }

    protected fun setCusTitle2(title: String) {
        tvBack = findViewById<View>(R.id.tvBack) as TextView
        tvFaq = findViewById<View>(R.id.tvFaq) as TextView
        tvRight = findViewById<View>(R.id.tvRight) as TextView
        tvTitle = findViewById<View>(R.id.tvTitle) as TextView
        ivHome = findViewById<View>(R.id.ivHome) as ImageView
        tvTitle!!.setText(title)
        // The home icon skips onClick and goes straight to the application's exitToMain.
        ivHome!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                app!!.exitToMain()
            }
        })
        //返回键
        tvBack!!.setOnClickListener(this)
        tvFaq!!.setOnClickListener(this)
        tvRight!!.setOnClickListener(this)
    }

    /**
     * Only tvBack is handled here; clicks on tvRight and tvFaq reach super and whatever subclasses
     * add.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        if (v.getId() == R.id.tvBack) {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // Ignoring back presses while finishing avoids a second back pass, for example after
        // onRequestError has already called finish.
        if (isFinishing) {
            return
        }
        super.onBackPressed()
    }

    /**
     * The cast fails when no UserInfo is stored, so read this only while isLogin is true.
     */
    val user_2: UserInfo
        get() = app!!.getValue(Constants.USER_INFO) as UserInfo

    /**
     * 是否未登录
     *
     * @return true:未登录; false:已登录
     */
    fun isNoLogin(): Boolean {
        return !isLogin
    }

    /**
     * 是否登录
     *
     * @return true:已登录; false:未登录
     */
    val isLogin: Boolean
        get() {
            val obj = app!!.getValue(Constants.USER_ISLOGIN)
            // A missing flag counts as logged out.
            return if (obj != null) obj as Boolean else false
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
        // For these three codes the session is torn down in this order: IM logout, local logout,
        // application exit without killing, then FirstAct with a cleared stack, then finish. The
        // message dialog below is still shown afterwards.
        if (result.errorCode == 500202 || result.errorCode == 500207 || result.errorCode == ResultInfo.CODE_LOGOUT) {
            JMessageClient.logout()
            ComUtil.loginOut(this, JGApplication.context as BaseApplication)
            (getApplication() as BaseApplication).exit(false)
            startActClear(FirstAct::class.java)
            finish()
        }

        // Code 100002 gets the closeApp dialog and every other code the plain one; both
        // force-unwrap msg, so the result must carry a message.
        if (result.errorCode == 100002) {
            DialogShow.closeApp(this, "提示", result.msg!!, false, "OK", "", true)
        } else {
            DialogShow.dlgShow(this, "提示", result.msg!!, false, "OK", "", true)
        }
    }

    /**
     * 显示暂无数据
     * @param title
     */
    protected fun showNoData(title: String?) {

    }

    private var loadingDialog: LoadingDialog? = null
    /**
     * 显示加载框
     */
    fun showLoadingDlg(message: String?) {
        // The dialog is created once and reused; a null message keeps whatever text it showed
        // last.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context!!)
        }
        if (message != null && loadingDialog != null) {
            loadingDialog!!.updateMsg(message)
        }
        if (loadingDialog != null) {
            loadingDialog!!.show()
        }
    }

    /**
     * 关闭加载框
     */
    fun closeLoadingDlg() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    // 避免多次点击
    private var isRequesting = false


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // While a request is marked in flight, every touch event is consumed and dropped before
        // any view sees it.
        if (isRequesting)
            return true
        return super.dispatchTouchEvent(ev)
    }


    /**
     * 客户端正在进行网络请求,请不要做重复操作
     */
    protected fun closeTouch() {
        isRequesting = true
    }

    protected fun openTouch() {
        isRequesting = false
    }

    /**
     * This locks the whole screen as well as the view, so it must be balanced by enableView, which
     * calls openTouch.
     */
    protected fun disableView(txtView: TextView, msg: String) {
        closeTouch()
        txtView.text = msg
        txtView.isEnabled = false
    }

    protected fun enableView(txtView: TextView, msg: String) {
        openTouch()
        txtView.isEnabled = true
        txtView.text = msg
    }

    override fun attachBaseContext(newBase: Context?) {
        // The incoming context is replaced by the one LocalManageUtil.setLocal returns, so
        // resources in this activity resolve through that context.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase))
    }

    override fun initSingleLayoutId(): Int {
        return 0
    }
}
