/*
 * Runs a phone-and-password login screen that signs the user in over HTTP and then into the
 * JMessage chat client. Focusing either field animates that field's progress bar, and any text
 * change re-checks whether the login button may be enabled. Tapping login validates the input,
 * shows a loading dialog and sends the request. The result arrives in onRequestSuccess or
 * onRequestError, and the dialog stays up until the chat login answers or the request fails.
 * Choosing a country comes back through onActivityResult and replaces countryCode, which the next
 * login sends.
 */
package com.km.nationalcard.ui.login

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import cn.jpush.android.api.JPushInterface
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.application.JGApplication
import com.km.nationalcard.bean.CountryCodeBean
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.common.BaseFragment
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.database.UserEntry
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.activity.CountryListAct
import com.km.nationalcard.ui.activity.MainActivity
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.StringUtil
import com.km.nationalcard.utils.ToolUtils

class MobileLoginFragment : BaseFragment() {


    var etPhone: EditText? = null
    var etPw: EditText? = null
    var btnLogin: Button? = null
    var tvForgetPw: TextView? = null
    var tvRegister: TextView? = null

    var tvZone: TextView? = null
    var lyZone: LinearLayout? = null
    var ivCountry: ImageView? = null

    /**
     * Sent as the country argument of loginUser; it stays "0" until a country pick finds a
     * matching key.
     */
    var countryCode = "0"
    var http: InterfaceHttp? = null
    var dialog: Dialog? = null

    var progressRecordPhone: ProgressBar? = null
    var progressRecordPw: ProgressBar? = null
    /**
     * Shared by both progress bars; each focus gain resets it to 0 before animating.
     */
    internal var nowProgress: Int = 0
    /**
     * A single handler drives both bars, so starting one bar's chain cancels the other's pending
     * step.
     */
    internal var handler: Handler = Handler()

    override fun initLayoutId(): Int {
        return R.layout.fragment_mobile_login
    }

    override fun initView() {
        hideHeader()
        etPhone = findViewById(R.id.etPhone) as EditText?
        etPw = findViewById(R.id.etPw) as EditText?
        btnLogin = findViewById(R.id.btnLogin) as Button?
        tvForgetPw = findViewById(R.id.tvForgetPw) as TextView?
        tvRegister = findViewById(R.id.tvRegister) as TextView?

        tvZone = findViewById(R.id.tvZone) as TextView?
        lyZone = findViewById(R.id.lyZone) as LinearLayout?

        ivCountry = findViewById(R.id.ivCountry) as ImageView?
        progressRecordPhone = findViewById(R.id.progressRecordPhone) as ProgressBar?
        progressRecordPw = findViewById(R.id.progressRecordPw) as ProgressBar?

        btnLogin!!.setOnClickListener(this)
        tvForgetPw!!.setOnClickListener(this)
        tvRegister!!.setOnClickListener(this)
        lyZone!!.setOnClickListener(this)

        progressRecordPhone!!.max = 100
        progressRecordPw!!.max = 100

        // Gaining focus restarts this field's bar from zero; losing focus empties it at once.
        etPhone!!.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    nowProgress = 0
                    start(progressRecordPhone!!)
                } else {
                    progressRecordPhone!!.progress = 0
                }
            }
        }

        etPw!!.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    nowProgress = 0
                    start(progressRecordPw!!)
                } else {
                    progressRecordPw!!.progress = 0
                }
            }
        }

        // Each edit of either field re-runs checkStatuIsFull, so the button always reflects the
        // current contents.
        etPhone!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkStatuIsFull()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        etPw!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkStatuIsFull()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * Enables the button first and then disables it if either trimmed field is empty, so text of
     * spaces alone counts as empty.
     */
    fun checkStatuIsFull() {
        btnLogin!!.isEnabled = true
        if (HyUtil.isEmpty(etPhone!!.text.toString().trim()) || HyUtil.isEmpty(etPw!!.text.toString().trim())) {
            btnLogin!!.isEnabled = false
        }
    }

    override fun requestData() {

    }

    override fun initData() {
        // Prefills the last phone saved by a successful login and puts the cursor after it.
        if (HyUtil.isNoEmpty(ComUtil.getUserPhone(activity!!))) {
            etPhone!!.setText(ComUtil.getUserPhone(activity!!))
            etPhone!!.setSelection(ComUtil.getUserPhone(activity!!)!!.length)
        }
    }

    override fun updateUI() {

    }

    fun login() {
        // Clears any stored token before the new request, so a failed login leaves none behind.
        ComUtil.putUserToken(context!!, "")
        dialog = DialogCreator.createLoadingDialog(getActivity(), activity!!.getString(R.string.jmui_loading))
        dialog!!.show()

        client = MyHttpClient(activity!!, this, getString(R.string.API_LOGIN))
        // The InterfaceHttp wrapper is built on the first login and reused by later ones.
        if (http == null) {
            http = InterfaceHttp(client)
        }
        http!!.loginUser(countryCode, etPhone!!.text.toString().trim(), etPw!!.text.toString().trim())
    }

    /**
     * Checks stop at the first failure and show its toast. A password passes only if its trimmed
     * length is at least 6 and ToolUtils.isLetterDigit accepts it.
     */
    fun check(): Boolean {
        if (HyUtil.isEmpty(etPhone!!.text.toString().trim())) {
            MyToast.show(activity!!, "请输入手机号")
            return false
        }

        if (HyUtil.isEmpty(etPw!!.text.toString().trim())) {
            MyToast.show(activity!!, "请输入密码")
            return false
        }
        if (etPw!!.text.toString().trim().length < 6) {
            MyToast.show(activity!!, "请输入符合规范的密码")
            return false
        }
        if (!ToolUtils.isLetterDigit(etPw!!.text.toString().trim())) {
            MyToast.show(context!!, "请输入符合规范的密码")
            return false
        }
        return true
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.lyZone -> {
                // Request code 1; onActivityResult does not check it and acts on any OK result.
                startActForResult(CountryListAct::class.java, 1)
            }
            R.id.btnLogin -> {
                if (check()) {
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

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        // Saves the user, the whole entity, the token and the typed phone before the chat login,
        // so they stay stored even if that login fails.
        val entity = result.obj as UserEntity
        ComUtil.putUserInfo(getApp()!!, entity.user)
        ComUtil.putUserEntity(getApp()!!, entity)
        ComUtil.putUserToken(getApp()!!, entity.token)
        ComUtil.putUserPhone(getApp()!!, etPhone!!.text.toString().trim())
        // The loading dialog shown in login is dismissed only inside this callback, once the chat
        // server answers.
        JMessageClient.login(entity.user!!.jpushName, entity.user!!.jpushPwd, object : BasicCallback() {
            override fun gotResult(responseCode: Int, responseMessage: String?) {
                dialog!!.dismiss()
                // A response code of 0 means success; any other code only shows the failure toast
                // and stays on this screen.
                if (responseCode == 0) {
                    // 保存登录用户的信息到本地表中
                    val u = JMessageClient.getMyInfo()
                    val username = u.userName
                    val appKey = u.appKey
                    // Adds a local row for this username and app key only when none exists, so
                    // repeat logins do not add duplicates.
                    if (null == UserEntry.getUser(username, appKey)) {
                        val user = UserEntry(username, appKey)
                        user.save()
                    }
                    //设置 极光推送别名
                    if ((getString(R.string.Environment).toInt()) == 5) {
                        // The push alias prefix and sequence number depend on the Environment
                        // resource: 5 gives "product_" with sequence 5, 6 gives "prod_" with
                        // sequence 6, and any other value gives "dev_" with sequence 1, each
                        // followed by the user id.
                        JPushInterface.setAlias(getContext(), 5, "product_" + entity.user!!.userId!!)
                    } else if ((getString(R.string.Environment).toInt()) == 6) {
                        JPushInterface.setAlias(getContext(), 6, "prod_" + entity.user!!.userId!!)
                    } else {
                        JPushInterface.setAlias(getContext(), 1, "dev_" + entity.user!!.userId!!)
                    }

                    // Calls JGApplication.exit(false) and then opens MainActivity through
                    // startActClear.
                    JGApplication.exit(false)
                    startActClear(MainActivity::class.java)
                } else {
                    MyToast.show(activity!!, activity!!.getResources().getString(R.string.login_fail))
                }
            }
        })
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // Dismisses the dialog on failure, since a failed request never reaches the chat login
        // callback.
        dialog!!.dismiss()
    }

    override fun sendMsg(flag: Int, obj: Any?) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intentdata: Intent?) {
        super.onActivityResult(requestCode, resultCode, intentdata)
        // A cancelled pick leaves countryCode and the zone label unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        var countryNew = intentdata!!.getStringExtra(Constants.FLAG)
        val entity = intentdata.getSerializableExtra(Constants.FLAG2) as CountryCodeBean
        var st: Array<String>
        if (HyUtil.isNoEmpty(countryNew)) {
            // The returned string must contain "_" with text after it, because index 1 becomes the
            // label and picks the flag image; "abc_xyz" shows "xyz".
            st = countryNew!!.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Searches the country map for the value equal to the whole returned string and takes
            // its key. With no match countryCode keeps its old value; with several, the last one
            // wins.
            for ((key, value) in entity.country!!) {
                if (CommUtil.equals(value, countryNew)) {
                    countryCode =key.toString()
                }
            }
            tvZone!!.text = st[1]
            ivCountry!!.setBackgroundResource(StringUtil.getCountryPic(st[1]))
        }


    }

    /**
     * Adds 8 and reschedules itself after 1 ms, clearing all pending handler work first so only
     * one chain runs at a time. From 0 the steps end at 96 + 8 = 104, and the next call exceeds
     * 100 and stops the chain.
     */
    private fun start(progressBar: ProgressBar) {
        if (nowProgress <= 100) {
            nowProgress += 8
            progressBar.progress = nowProgress
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(object : Runnable {
                override fun run() {
                    start(progressBar)
                }
            }, 1)
        } else if (nowProgress == 100) {
            progressBar.progress = 100
        }
    }

}
