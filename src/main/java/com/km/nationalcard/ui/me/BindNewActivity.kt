/*
 * Lets the user bind a new phone number or email address, with the mode chosen by the pos value
 * passed in the launching bundle. The flow is: a get-code button validates the field and opens a
 * Tencent captcha popup (request 1). A passing captcha result sends its ticket and randstr through
 * getCode. When that request succeeds, the matching 60-second countdown starts. The header's right
 * button validates the field and code, then calls commit, and a successful binding shows a toast
 * and closes the screen. The zone row opens CountryListAct (request 2), whose result sets
 * countryCode, which both requests send.
 */
package com.km.nationalcard.ui.me

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.bean.CountryCodeBean
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.activity.CountryListAct
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.StringUtil
import com.km.nationalcard.utils.ToolUtils
import com.km.nationalcard.widget.TimeCount
import com.tencent.captchasdk.TCaptchaPopupActivity

import org.json.JSONObject

/**
 * 绑定新手机或邮箱
 */
class BindNewActivity : BaseUnSwipeActivity(){

    /**
     * Filled from the bundle's FLAG2 entry in initData.
     */
    var userInfo:UserInfo?=null
    /**
     * 1 means phone mode and 2 means email mode, set in initData; onRightClick, getCode and commit
     * treat any value other than 1 as email.
     */
    var pos = 0
    /**
     * Type value sent to the server: 0 for phone and 1 for email, set alongside pos; it stays -1
     * if pos is neither.
     */
    var type = -1
    /**
     * oldCode and oldName come from the bundle's FLAG4 and FLAG3 entries and are forwarded
     * unchanged in commit.
     */
    var oldCode: String = ""
    var oldName: String = ""
    /**
     * Both timers are created in initView and started only in onRequestSuccess after the send-code
     * call succeeds.
     */
    var timePhone: TimeCount?=null
    var timeEmail: TimeCount?=null
    var http: InterfaceHttp?=null
    /**
     * Holds the map key found in CountryCodeBean for the chosen zone; it stays "0" until a zone is
     * picked.
     */
    var countryCode="0"//区号

    override fun initLayoutId(): Int {
        return R.layout.activity_bind_new
    }

    override fun onViewClick(v: View) {
    }

    override fun requestData() {
    }

    override fun updateUI() {
    }

    /**
     * Called by the base activity to set up the header, the click handlers and the countdown
     * timers.
     */
    override fun initView() {
        getHeader().setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        setHeaderRightTxt(R.string.finish)

        // Neither get-code button requests a code directly; each only opens the captcha, and the
        // code is requested from onActivityResult.
        findViewById<TextView>(R.id.tvGetPhoneCode).setOnClickListener {
            if(checkPhone()){
                fangshuiqiang()
            }
        }
        findViewById<TextView>(R.id.tvGetEmailCode).setOnClickListener {
            if(checkEmail()){
                fangshuiqiang()
            }
        }
        findViewById<LinearLayout>(R.id.lyZone).setOnClickListener {
            startActForResult(CountryListAct::class.java,2)
        }

        // 60000 ms total with a 1000 ms tick gives 60 one-second updates on the button text.
        timePhone = TimeCount(60000, 1000, findViewById<TextView>(R.id.tvGetPhoneCode), this)
        timeEmail = TimeCount(60000, 1000, findViewById<TextView>(R.id.tvGetEmailCode), this)
    }

    /**
     * 验证手机
     */
    fun checkPhone(): Boolean {
        val phone = findViewById<EditText>(R.id.etPhone).text.toString()
        if(HyUtil.isEmpty(phone.trim())){
            MyToast.show(getContext()!!,"请输入手机号")
            return false
        }
        return true
    }
    /**
     * 验证邮箱
     */
    fun checkEmail(): Boolean {
        val email = findViewById<EditText>(R.id.etEmail).text.toString()
        if(HyUtil.isEmpty(email.trim())){
            MyToast.show(getContext()!!,"请输入邮箱账号")
            return false
        }
        val email2 = findViewById<EditText>(R.id.etEmail).text.toString()
        if(!ToolUtils.isEmail(email2.trim())){
            MyToast.show(getContext()!!,"请输入正确格式的邮箱地址")
            return false
        }
        return true
    }
    //点击确认按钮验证手机
    fun checkPhoneCommit(): Boolean {

        val phone = findViewById<EditText>(R.id.etPhone).text.toString()
        if(HyUtil.isEmpty(phone.trim())){
            MyToast.show(getContext()!!,"请输入手机号")
            return false
        }
        val code = findViewById<EditText>(R.id.etCode).text.toString()
        if(HyUtil.isEmpty(code.trim())){
            MyToast.show(getContext()!!,"请输入验证码")
            return false
        }

        return true
    }
    //点击确认按钮验证邮箱
    fun checkEmailCommit(): Boolean {

        val email = findViewById<EditText>(R.id.etEmail).text.toString()
        if(HyUtil.isEmpty(email.trim())){
            MyToast.show(getContext()!!,"请输入邮箱账号")
            return false
        }
        val email2 = findViewById<EditText>(R.id.etEmail).text.toString()
        if(!ToolUtils.isEmail(email2.trim())){
            MyToast.show(getContext()!!,"请输入正确格式的邮箱地址")
            return false
        }

        val code = findViewById<EditText>(R.id.etCode).text.toString()
        if(HyUtil.isEmpty(code.trim())){
            MyToast.show(getContext()!!,"请输入验证码")
            return false
        }

        return true
    }
    /**
     * Runs when the header's right text is tapped; it submits only after the mode's checks pass.
     */
    override fun onRightClick() {
        super.onRightClick()
        if(pos ==1){
            if(checkPhoneCommit()){
                commit()
            }
        }else{
            if(checkEmailCommit()){
                commit()
            }
        }
    }
    /**
     * Request code 1 is matched in onActivityResult to read the captcha result; the captcha app id
     * is taken from Config.
     */
    fun fangshuiqiang(){

        var intent =  Intent((getApp() as Context), TCaptchaPopupActivity::class.java)
        intent.putExtra(Constants.TCAPTCHA_APPID, Config.CONFIG_CAPTCHA_APPID);
        startActivityForResult(intent, 1);
    }
    /**
     * Each call builds a new client bound to the send-code URL, and the reply reaches
     * onRequestSuccess under InterfaceHttp.API_SENDCODETONEW. Note that randstr is passed before
     * the ticket in sendCodeToNew.
     */
    fun getCode(tikect:String,randstr:String){

        val url = getString(R.string.API_SENDCODETONEW)
        setClient(MyHttpClient(this,this,url))
        http = InterfaceHttp(getClient())
        var data = ""
        if(pos == 1){
            data = findViewById<EditText>(R.id.etPhone).text.toString().trim()
        }else{
            data = findViewById<EditText>(R.id.etEmail).text.toString().trim()
        }
        http!!.sendCodeToNew(type, countryCode,data,randstr,tikect)
    }
    /**
     * Like getCode, replaces the client and http objects for the update-binding URL. It sends
     * type, countryCode, the trimmed code, the new value and the old code and name.
     */
    fun commit(){
        val url = getString(R.string.API_UPDATEBINDING)
        setClient(MyHttpClient(this,this,url))
        http = InterfaceHttp(getClient())
        var data = ""
        if(pos == 1){
            data = findViewById<EditText>(R.id.etPhone).text.toString().trim()
        }else{
            data = findViewById<EditText>(R.id.etEmail).text.toString().trim()
        }
        http!!.updateBinding(type, countryCode,findViewById<EditText>(R.id.etCode).text.toString().trim(),data,oldCode,oldName)
    }

    /**
     * Requires the FLAG bundle. pos 1 shows only the phone row and pos 2 shows only the email row,
     * and any other pos leaves both rows and type unchanged.
     */
    override fun initData() {
        val bundle = intent.getBundleExtra(Constants.FLAG)
        pos = bundle.getInt(Constants.FLAG)
        oldCode = bundle.getString(Constants.FLAG4)
        oldName = bundle.getString(Constants.FLAG3)
        userInfo = bundle.getSerializable(Constants.FLAG2) as UserInfo
        if(pos ==1){
            setTitle("绑定手机")
            findViewById<RelativeLayout>(R.id.rlPhone).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlEmail).visibility = View.GONE
            type = 0
        }else if(pos == 2){
            setTitle("绑定邮箱")
            findViewById<RelativeLayout>(R.id.rlPhone).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlEmail).visibility = View.VISIBLE
            type = 1
        }
    }
    /**
     * Replies are told apart by request code. A send-code success starts the countdown for the
     * current mode, and a binding success shows a toast and finishes.
     */
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        var code = result.requestCode
        if(code == InterfaceHttp.API_SENDCODETONEW){
            if(pos ==1){
                timePhone!!.start()
            }else if(pos == 2){
                timeEmail!!.start()
            }
        }else if(code == InterfaceHttp.API_UPDATEBINDING){
            if(pos ==1){
                MyToast.show(this,getString(R.string.phone_bind_succ))
            }else{
                MyToast.show(this,getString(R.string.emali_bind_succ))
            }
            finish()
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (data != null) {
                when (resultCode) {
                    RESULT_OK -> {
                        // The captcha returns a JSON string; only a ret of 0 leads to a code
                        // request, and any other ret does nothing.
                        val json = JSONObject(data.getStringExtra("retJson"))

                        if (json.getInt("ret") == 0) {
                            var ticket = json.getString("ticket")
                            var randstr = json.getString("randstr")
                            getCode(ticket,randstr)
                        }
                    }
                    Activity.RESULT_CANCELED -> return
                    else -> return
                }
            }
        }else if(requestCode == 2){
            when (resultCode) {
                RESULT_OK -> {
                    val key = data!!.getStringExtra(Constants.FLAG)
                    val bean = data!!.getSerializableExtra(Constants.FLAG2) as CountryCodeBean
                    if (HyUtil.isNoEmpty(key)) {
                        // Scans the whole country map for an entry whose value equals the returned
                        // key; if several match, the last one scanned sets countryCode.
                        for((code,value) in bean.country!!){
                            if(CommUtil.equals(value,key)){
                                countryCode = "" + code
                            }
                        }
                        // The key is split on "_" with trailing empty parts dropped, so a key like
                        // a_b gives arr[1] = b, which becomes the zone label and picks the flag
                        // image.
                        var arr = key.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        findViewById<TextView>(R.id.tvZone).setText(arr[1])
                        findViewById<ImageView>(R.id.ivCountry).setBackgroundResource(StringUtil.getCountryPic(arr[1]))
                    }
                }
                Activity.RESULT_CANCELED -> return
                else -> return
            }
        }
    }
}
