/*
 * Screen that verifies the user by phone or email before a bind step, then hands the entered code
 * on to BindWxOrAlipyAct. initData reads pos, name and userInfo from the incoming bundle and shows
 * either the phone row or the email row. A get-code tap checks the field and opens the captcha
 * popup; its result feeds getCode, whose success starts a countdown. The header's right button
 * checks the code field and calls commit, whose success forwards the bundle and closes this
 * screen. Every request rebuilds client and http, and onRequestSuccess routes each reply by its
 * requestCode.
 */
package com.km.nationalcard.ui.me

import android.app.Dialog
import android.content.Intent
import android.view.View

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.hy.http.MyHttpClient
import com.km.nationalcard.R
import com.km.nationalcard.bean.CountryCodeBean
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.StringUtil
import com.km.nationalcard.utils.ToolUtils
import com.km.nationalcard.widget.TimeCount
import com.tencent.captchasdk.TCaptchaPopupActivity
import kotlinx.android.synthetic.main.activity_bind_vertify.*

import org.json.JSONObject

class VertifyAct: BaseUnSwipeActivity() {

    var userInfo: UserInfo? = null
    var dialog: Dialog? = null
    /**
     * Mode flag from the bundle: 1 means phone and 2 means email. Any other value shows neither
     * row in initData, yet still takes the email branch in onRightClick and getCode.
     */
    var pos: Int = 0
    var timePhone: TimeCount? = null
    var timeEmail: TimeCount? = null
    var http: InterfaceHttp? = null
    var type:Int = -1
    /**
     * Compared with "bind_wechat_account" in getCode. Any other value, null included, selects the
     * alipay endpoint. commit needs it non-null.
     */
    var name:String? = null
    /**
     * Stays "0" unless a request-code 2 result matches a country entry.
     */
    var countryCode:String = "0"

    override fun initView() {
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.mipmap.nav_back_tongyong)
        setHeaderRightTxt(R.string.finish)
        tvGetPhoneCode.setOnClickListener {
            if (checkPhone()){
                fangshuiqiang()
            }

        }
        // Created before any request can start. getCode, commit and both request callbacks all
        // rely on dialog!!.
        dialog = DialogCreator.createLoadingDialog(this,getString(R.string.jmui_loading))
        tvGetEmailCode.setOnClickListener {
            if (checkEmail()){
                fangshuiqiang()
            }

        }
        // Each counter gets 60*1000 = 60000 ms with a 1000 ms step and its own button. It is
        // started only after a code request succeeds.
        timePhone = TimeCount((60*1000).toLong(), 1000, tvGetPhoneCode,this@VertifyAct)
        timeEmail = TimeCount((60*1000).toLong(), 1000, tvGetEmailCode,this@VertifyAct)
    }

    /**
     * Only rejects input that is blank after trimming, with a toast. Format is not checked.
     * context!! throws if the context is null.
     */
    fun checkPhone():Boolean{
        val phoneStr = etPhone.text.toString()
        if (HyUtil.isEmpty(phoneStr.trim())) {// 账号
            MyToast.show(context!!,"请输入手机号")
            return false
        }

        return true
    }
    fun checkEmail():Boolean{
        val emailStr = etEmail.text.toString()
        if (HyUtil.isEmpty(emailStr.trim())) {// 邮箱
            MyToast.show(context!!,"请输入邮箱账号")
            return false
        }
        return true
    }

    /**
     * Same blank checks as checkPhone/checkEmail plus the code field. onRightClick picks between
     * the two by pos.
     */
    fun checkPhoneCommit():Boolean{
        val phoneStr = etPhone.text.toString()
        if (HyUtil.isEmpty(phoneStr.trim())) {// 账号
            MyToast.show(context!!,"请输入手机号")
            return false
        }
        val code = etCode.text.toString()
        if (HyUtil.isEmpty(code.trim())) {// 验证码
            MyToast.show(context!!,"请输入验证码")
            return false
        }
        return true
    }
    fun checkEmailCommit():Boolean{
        val emailStr = etEmail.text.toString()
        if (HyUtil.isEmpty(emailStr.trim())) {// 邮箱
            MyToast.show(context!!,"请输入邮箱账号")
            return false
        }
        val code = etCode.text.toString()
        if (HyUtil.isEmpty(code.trim())) {// 验证码
            MyToast.show(context!!,"请输入验证码")
            return false
        }
        return true
    }

    override fun onRightClick() {
        super.onRightClick()
        // pos 1 validates phone and code. Every other pos validates email and code.
        if (pos == 1){
            if (checkPhoneCommit()){
                commit()
            }
        }else{
            if (checkEmailCommit()){
                commit()
            }
        }
    }

    override fun onViewClick(v: View) {

    }

    /**
     * Request code 1 here is what onActivityResult matches to read the captcha result.
     */
    fun fangshuiqiang(){
        val intent = Intent(app, TCaptchaPopupActivity::class.java)
        intent.putExtra(Constants.TCAPTCHA_APPID,Config.CONFIG_CAPTCHA_APPID)
        startActivityForResult(intent, 1)
    }
    /**
     * Callers pass the captcha ticket first. Both endpoints receive randstr before the ticket,
     * plus "phone" when pos is 1 and "email" otherwise.
     */
    fun getCode(tikect:String,randstr:String){
        dialog!!.show()
        if (CommUtil.equals(name,"bind_wechat_account")){
            // The inherited client is replaced on each call. The reply comes back through
            // onRequestSuccess, keyed by the endpoint's requestCode.
            client = com.km.nationalcard.common.MyHttpClient(this,this,getString(R.string.API_GETBINDWECHATACCOUNTVERIFYCODE)) as MyHttpClient
            http = InterfaceHttp(client)
            http!!.getBindWechatAccountVerifyCode(randstr, tikect,
                    if (pos==1){"phone"}else{"email"})
        }else{
            client = com.km.nationalcard.common.MyHttpClient(this,this,getString(R.string.API_GETBINDALIPAYACCOUNTVERIFYCODE)) as MyHttpClient
            http = InterfaceHttp(client)
            http!!.getBindAlipayAccountVerifyCode(randstr, tikect,
                    if (pos==1){"phone"}else{"email"})
        }

    }

    fun commit(){

        // Sends the trimmed code together with name.
        dialog!!.show()
        client = com.km.nationalcard.common.MyHttpClient(this,this,getString(R.string.API_CHECKVERIFYCODE)) as MyHttpClient
        http = InterfaceHttp(client)
        http!!.checkVerifyCode( etCode.text.toString().trim(),name!!)
    }

    override fun requestData() {

    }

    override fun updateUI() {

    }

    override fun initData() {
        // The bundle must hold an int under FLAG, a string under FLAG3 and a UserInfo under FLAG2.
        // The non-null cast throws if the UserInfo is absent.
        val bundleIn = intent.getBundleExtra(Constants.FLAG)
        pos = bundleIn.getInt(Constants.FLAG)
        name = bundleIn.getString(Constants.FLAG3)
        userInfo = bundleIn.getSerializable(Constants.FLAG2) as UserInfo
        if (pos == 1){
            setTitle("手机验证")
            rlPhone.visibility = View.VISIBLE
            rlEmail.visibility = View.GONE
            type = 0
            // Prefills the field with the ToolUtils.replacePhone form of the stored number rather
            // than the raw value.
            etPhone.setText(ToolUtils.replacePhone(userInfo!!.mobilePhone))
        }else if (pos == 2){
            setTitle("邮箱验证")
            rlPhone.visibility = View.GONE
            rlEmail.visibility = View.VISIBLE
            type = 1
            etEmail.setText(ToolUtils.replaceEmail(userInfo!!.email))
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        val requestCode = result.requestCode
        // Both code-request replies do the same thing: hide the dialog and start the counter for
        // the current pos.
        when(requestCode){
            InterfaceHttp.API_GETBINDALIPAYACCOUNTVERIFYCODE ->{
                dialog!!.dismiss()
                if (pos == 1) {
                    timePhone!!.start()
                }else if (pos == 2) {
                    timeEmail!!.start()
                }
            }
            InterfaceHttp.API_GETBINDWECHATACCOUNTVERIFYCODE ->{
                dialog!!.dismiss()
                if (pos == 1) {
                    timePhone!!.start()
                }else if (pos == 2) {
                    timeEmail!!.start()
                }
            }
            InterfaceHttp.API_CHECKVERIFYCODE ->{
                dialog!!.dismiss()
                // Reuses the incoming bundle. putString under FLAG replaces the pos int that was
                // stored there with the trimmed code. finish removes this screen from the back
                // stack.
                val data = intent.getBundleExtra(Constants.FLAG)
                data.putString(Constants.FLAG,etCode.text.toString().trim())
                val indi = Intent()
                indi.putExtra(Constants.FLAG,data)
                startAct(BindWxOrAlipyAct::class.java,null,indi)
                this.finish()
            }
        }

    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // Every failed request only hides the dialog, so no countdown starts.
        dialog!!.dismiss()
    }

    override fun initLayoutId(): Int{
        return R.layout.activity_bind_vertify
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Captcha result. Without data nothing happens, and RESULT_CANCELED is ignored.
        if (requestCode == 1) {
            if (data == null) {
                return
            }
            when(resultCode){
                RESULT_OK -> {
                    val ret =
                            JSONObject(data.getStringExtra("retJson"))
                    // Only ret 0 leads on to getCode. Any other ret value silently stops the flow.
                    if (ret.getInt("ret") == 0){
                        val ticket = ret.getString("ticket")
                        val randstr = ret.getString("randstr")
                        getCode(ticket,randstr)
                    }
                }
                RESULT_CANCELED ->{
                }
            }
        } else if (requestCode == 2) {
            if (resultCode != RESULT_OK) {
                return
            }
            val code = data!!.getStringExtra(Constants.FLAG)
            val bean = data.getSerializableExtra(Constants.FLAG2) as CountryCodeBean
            if (HyUtil.isNoEmpty(code)) {
                // Scans every entry with no break, so when several values equal code the last
                // matching key wins.
                for (entry in bean.country!!.entries) {
                    if (CommUtil.equals(entry.value,code)) {
                        countryCode = entry.key.toString()
                    }
                }
                // Needs at least one underscore. For "a_b" the array is ["a","b"] and tvZone shows
                // "b". Without an underscore, str[1] throws.
                val str = code.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                tvZone.text = str[1]
                ivCountry.setBackgroundResource(StringUtil.getCountryPic(str[1]))
            }
        }
    }
}
