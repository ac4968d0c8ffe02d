/*
 * An email-and-password login screen. Each keystroke in either field re-checks whether the login
 * button may be enabled. A click on the button runs check(), and if it passes, login() shows a
 * loading dialog and sends the request through InterfaceHttp. The success callback saves the
 * returned user data, then logs into JMessageClient and sets a push alias before opening
 * MainActivity. The dialog field is shared by login(), the success callback and the error
 * callback. The nowProgress counter and the handler drive the focus animation for both progress
 * bars.
 */
package com.km.nationalcard.ui.login

import android.app.Dialog
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import cn.jpush.android.api.JPushInterface
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.hy.http.IMyHttpListener
import com.km.nationalcard.R
import com.km.nationalcard.application.JGApplication
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.common.BaseFragment
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.database.UserEntry
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.activity.MainActivity
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.ToolUtils

/**
 * Description: 邮箱登录
 */
class EmailLoginFragment : BaseFragment() {
    var etEmail: EditText? = null
    var etPw: EditText? = null
    var btnLogin: Button? = null
    var tvForgetPw: TextView? = null
    var tvRegister: TextView? = null
    var http: InterfaceHttp? = null
    var progressRecordE: ProgressBar? = null
    var progressRecordP: ProgressBar? = null
    var dialog:Dialog? = null

    override fun initLayoutId(): Int {
        return R.layout.fragment_email_login
    }

    override fun initView() {
        hideHeader()
        etEmail = findViewById(R.id.etEmail)
        etPw = findViewById(R.id.etPw)
        btnLogin = findViewById(R.id.btnLogin)
        tvForgetPw = findViewById(R.id.tvForgetPw)
        tvRegister = findViewById(R.id.tvRegister)
        progressRecordE = findViewById(R.id.progressRecordE)
        progressRecordP = findViewById(R.id.progressRecordP)

        // The fragment itself is passed as the click listener, and onViewClick branches on the ids
        // of these three views.
        btnLogin!!.setOnClickListener(this)
        tvForgetPw!!.setOnClickListener(this)
        tvRegister!!.setOnClickListener(this)
        // A maximum of 100 matches the bound that start() counts up to.
        progressRecordE!!.max = 100
        progressRecordP!!.max = 100
        etEmail!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Both bars share nowProgress, so it is reset before the newly focused bar
                // animates; start() also drops any pending step, which stops the other bar's
                // animation.
                nowProgress = 0
                start(progressRecordE!!)
            } else {
                progressRecordE!!.progress = 0
            }
        }
        etPw!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                nowProgress = 0
                start(progressRecordP!!)
            } else {
                progressRecordP!!.progress = 0
            }
        }
        etEmail!!.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The button state is recomputed on every text change in either field.
                checkStatuIsFull()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        etPw!!.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkStatuIsFull()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }
    fun checkStatuIsFull(){
        btnLogin!!.isEnabled = true
        if (HyUtil.isEmpty(etEmail!!.text.toString().trim())
            || HyUtil.isEmpty(etPw!!.text.toString().trim())
            ) {
            btnLogin!!.isEnabled = false
        }
    }

    override fun initData() {
        //恢复之前存的数据
        if (HyUtil.isNoEmpty(ComUtil.getUserEmail(activity!!))) {
            etEmail!!.setText(ComUtil.getUserEmail(activity!!))
            // The cursor is placed after the restored email.
            etEmail!!.setSelection(ComUtil.getUserEmail(activity!!)!!.length)
        }
    }

    override fun updateUI() {
    }
    //登录
    fun login(){
        //清空数据
        ComUtil.putUserToken(context!!, "")
        //设置加载动画
        dialog = DialogCreator.createLoadingDialog(activity, activity!!.getString(R.string.jmui_loading))
        dialog!!.show()
        // A new client for API_LOGIN is set on every login. However, http is built only when it is
        // still null, so it keeps the client from the first call.
        setClient(MyHttpClient(activity!!, this as IMyHttpListener,getString(R.string.API_LOGIN)))
        if (http == null)
            http = InterfaceHttp(client)
        val username =etEmail!!.text.toString().trim()
        val password = etPw!!.text.toString().trim()
        // The username and password are sent trimmed, matching what check() validated.
        http!!.loginUser("",username, password,false)
    }
    /**
     * The checks run in order, and the first failure shows its toast and returns false. A password
     * of "abc12" fails the length rule, while "abc123" goes on to the isLetterDigit check.
     */
    fun check():Boolean{
        if (HyUtil.isEmpty(etEmail!!.text.toString().trim())) {
            MyToast.show(activity!!, "请输入邮箱地址")
            return  false
        }
        if (!ToolUtils.isEmail(etEmail!!.text.toString().trim())) {
            MyToast.show(activity!!, "请输入正确格式的邮箱地址")
            return  false
        }
        if (HyUtil.isEmpty(etPw!!.text.toString().trim())) {
            MyToast.show(activity!!, "请输入密码")
            return  false
        }
        if (etPw!!.text.toString().trim().length<6) {
            MyToast.show(activity!!, "请输入符合规范的密码")
            return  false
        }
        if(!ToolUtils.isLetterDigit(etPw!!.text.toString().trim())){
            MyToast.show(context!!, "请输入符合规范的密码")
            return  false
        }
        return true
    }

    override fun requestData() {}
    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.btnLogin -> {
                if(check()){
                    login()
                }
            }
            R.id.tvForgetPw -> {
                startAct(RecoverPwActivity::class.java)
            }
            R.id.tvRegister -> {
                startAct(RegisterAct::class.java)
            }

        }
    }


    override fun sendMsg(flag: Int, obj: Any?) {}
    /**
     * result.obj is cast to UserEntity, and the non-null assertions assume the server returned
     * both the entity and its user. The loading dialog stays visible until the JMessageClient
     * callback runs.
     */
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        val userEntity = result.obj as UserEntity?
        //保存用户信息
        ComUtil.putUserInfo(app!!, userEntity!!.user)
        //保存用户实体
        ComUtil.putUserEntity(app!!, userEntity)
        ComUtil.putUserToken(app!!,userEntity.token)
        // The trimmed email is stored so that initData can prefill the field next time.
        ComUtil.putUserEmail(app!!,etEmail!!.text.toString().trim())

        //极光账号密码登录
        JMessageClient.login(userEntity.user!!.jpushName, userEntity.user!!.jpushPwd, object : BasicCallback() {
            override fun gotResult(responseCode: Int, responseMessage: String?) {
                // The dialog is dismissed on both the success and the failure response codes.
                dialog!!.dismiss()
                if (responseCode == 0) {
                    val myInfo = JMessageClient.getMyInfo()
                    val UserName = myInfo.userName
                    val appKey = myInfo.appKey
                    // A local UserEntry is saved only when none exists for this userName and
                    // appKey pair, so repeated logins add no duplicates.
                    val query = UserEntry.getUser(UserName, appKey)
                    if (query == null) {
                        UserEntry(UserName, appKey).save()
                    }
                    // The Environment string resource must parse as an integer, or parseInt
                    // throws. Value 5 uses the "product_" prefix with sequence 5, value 6 uses
                    // "prod_" with sequence 6, and any other value uses "dev_" with sequence 1.
                    // For example, userId 42 in environment 6 gives the alias "prod_42".
                    when(Integer.parseInt(getString(R.string.Environment))){
                        5->{
                            //设置极光推送alias
                            JPushInterface.setAlias(context, 5, "product_"+userEntity.user!!.userId!!)
                        }
                        6-> {
                            JPushInterface.setAlias(context, 6, "prod_" + userEntity.user!!.userId!!)
                        }
                        else -> {
                            JPushInterface.setAlias(context, 1, "dev_" + userEntity.user!!.userId!!)
                        }
                    }
                    JGApplication.exit(false)
                    // MainActivity is started only after a successful JMessageClient login; a
                    // failure leaves the user on this screen.
                    startActClear(MainActivity::class.java)
                }else {
                    MyToast.show(activity!!, this@EmailLoginFragment.activity!!.resources.getString(R.string.login_fail))
                }
            }
        })

    }
    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // On a failed request the dialog is closed and nothing is saved.
        dialog!!.dismiss()
    }
    /**
     * This counter is shared by both progress bars and is reset on each focus gain.
     */
    internal var nowProgress = 0
    internal var handler = Handler()
    /**
     * Each call adds 8 and reposts itself after 1 ms, and the removeCallbacksAndMessages call
     * keeps only one chain pending. Starting from 0, the value passes 8, 16, and so on up to 96,
     * then becomes 104 on the thirteenth call. ProgressBar clamps that value to the max of 100,
     * and the next call, seeing 104, stops.
     */
    private fun start(progressbar:ProgressBar) {
        if (nowProgress <= 100) {
            nowProgress += 8
            progressbar.progress = nowProgress
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(object : Runnable {
                override fun run() {
                    start(progressbar)
                }
            }, 1)

        } else if (nowProgress == 100) {
            progressbar.progress = 100
        }
    }

}
