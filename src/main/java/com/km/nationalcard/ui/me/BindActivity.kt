/*
 * Checks the user's currently bound phone or email before a rebind. initData reads pos, userInfo
 * and isPhone from the launching bundle, then sets name and type. Tapping the get-code view opens
 * the captcha popup. On success, onActivityResult passes the ticket and randstr to getCode, which
 * asks for a code sent to the old contact. onRequestSuccess starts the TimeCount once that code is
 * sent. After commit's code is accepted, it forwards userInfo, name, the code and a 1-or-2 flag to
 * BindNewActivity and closes. initData must run before any click, since name, type and userInfo
 * are only set there.
 */
package com.km.nationalcard.ui.me

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.ToolUtils
import com.km.nationalcard.widget.TimeCount
import com.tencent.captchasdk.TCaptchaPopupActivity
import kotlinx.android.synthetic.main.activity_bind.*

import org.json.JSONObject

class BindActivity: BaseUnSwipeActivity() {

    /**
     * Read from the bundle: 1 means the old contact is the phone and 2 the email. Any other value
     * leaves name null and type at -1.
     */
    var pos = 0
    //0-手机号 1-邮箱
    var isPhone = 0
    var http: InterfaceHttp?=null
    var userInfo:UserInfo?=null
    //0--phone 1--email
    var type = -1
    /**
     * The country entry split on "_". Index 1 is shown in parentheses before the masked phone.
     */
    var code:List<String>?=null
    var time:TimeCount?=null
    var name:String?=null

    override fun initLayoutId(): Int = R.layout.activity_bind

    override fun initView() {
        header.setBackgroundResource(R.color.bar_bg)

        setHeaderLeft(R.drawable.nav_back_tongyong)
        setHeaderRightTxt(R.string.finish)

        findViewById<TextView>(R.id.tvGetCode).setOnClickListener {
            // name!! throws if initData matched neither pos 1 nor pos 2.
            fangshuiqiang(name!!)
        }

        // Built with 60000 and 1000 and tied to the same get-code view, so the countdown and the
        // button share one view.
        time = TimeCount(60000,1000,findViewById(R.id.tvGetCode),this)
    }

    fun fangshuiqiang(phone:String){
        // Nothing happens for an empty contact. Request code 1 is the one onActivityResult checks
        // for.
        if (HyUtil.isNoEmpty(phone)) {
            val captchaIntent = Intent(getApp(), TCaptchaPopupActivity::class.java)
            captchaIntent.putExtra(Constants.TCAPTCHA_APPID, Config.CONFIG_CAPTCHA_APPID)
            startActivityForResult(captchaIntent, 1)
        }
    }



    override fun onRightClick() {
        super.onRightClick()
        commit()
    }

    override fun requestData() {

    }

    override fun updateUI() {

    }

    fun getCode(tikect:String,randstr:String){
        // Each request gets a new client. Its API string is what onRequestSuccess matches as the
        // requestCode.
        client = MyHttpClient(this@BindActivity,this@BindActivity,getString(R.string.API_SENDCODETOOLD))
        http = InterfaceHttp(client)
        http!!.sendCodeToOld(type,userInfo!!.country!!,name!!,randstr,tikect)
    }

    fun commit(){
        // A blank or whitespace-only code stops here, before any request.
        if (HyUtil.isEmpty(etCode.text.toString().trim())){
            MyToast.show(this,"请输入验证码")
            return
        }
        client = MyHttpClient(this@BindActivity,this@BindActivity,getString(R.string.API_UPDATEBINDINGOLDCODECOMMIT))
        http = InterfaceHttp(client)
        http!!.updateBindingOLdCodeCommit(etCode.text.toString().trim(),name!!)
    }

    override fun onViewClick(v: View) {

    }

    override fun initData() {
        val bundle = intent.getBundleExtra(Constants.FLAG)
        pos = bundle.getInt(Constants.FLAG)
        userInfo = bundle.getSerializable(Constants.FLAG2) as UserInfo
        isPhone = bundle.getInt(Constants.FLAG3)
        if (pos == 1){
            if (isPhone == 0){
                setTitle(R.string.bind_new_phone)
            }else{
                setTitle("绑定邮箱")
            }
            // userInfo.country is parsed as an int index into the country list, so a non-numeric
            // value throws.
            code = ComUtil.getCountry(this)!!.country!![userInfo!!.country!!.toInt()]!!.split("_")
            findViewById<TextView>(R.id.tvName).text = "("+code!![1]+")"+ToolUtils.replacePhone(userInfo!!.mobilePhone)
            name = userInfo!!.mobilePhone
            type = 0
        }else if (pos == 2){
            if (isPhone == 1){
                setTitle(R.string.bind_new_email)
            }else{
                setTitle("绑定手机")
            }
            findViewById<TextView>(R.id.tvName).text = ToolUtils.replaceEmail(userInfo!!.email)
            name = userInfo!!.email
            type = 1
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        if (result.requestCode == InterfaceHttp.API_SENDCODETOOLD){
            time!!.start()
        }else if (result.requestCode == InterfaceHttp.API_UPDATEBINDINGOLDCODECOMMIT){
            // Calls onFinish directly to end the countdown before leaving the screen.
            time!!.onFinish()
            val bundle = Bundle()
            // Example: pos 1, isPhone 0 and a non-empty mobilePhone give flag 1, while pos 1 with
            // isPhone 1 gives 2. The pos 2 branch mirrors this with email and otherwise falls back
            // to 1.
            if (pos == 1){
                if (isPhone == 0){
                    if (HyUtil.isNoEmpty(userInfo!!.mobilePhone)){
                        bundle.putInt(Constants.FLAG,1)
                    }else{
                        bundle.putInt(Constants.FLAG,2)
                    }
                }else{
                    bundle.putInt(Constants.FLAG,2)
                }
            }else{
                if (isPhone == 1){
                    if (HyUtil.isNoEmpty(userInfo!!.email)){
                        bundle.putInt(Constants.FLAG,2)
                    }else{
                        bundle.putInt(Constants.FLAG,1)
                    }
                }else{
                    bundle.putInt(Constants.FLAG,1)
                }
            }
            bundle.putSerializable(Constants.FLAG2,userInfo)
            bundle.putString(Constants.FLAG3,name)
            bundle.putString(Constants.FLAG4,etCode.text.toString().trim())
            val intent = Intent()
            intent.putExtra(Constants.FLAG,bundle)
            startAct(BindNewActivity::class.java,null,intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 with data is handled. A retJson "ret" of 0 means the captcha passed;
        // any other value, or a cancel, sends no code.
        if (requestCode == 1 && data != null) {
            when (resultCode) {
                RESULT_OK -> {
                    val object1 = JSONObject(data.getStringExtra("retJson"))
                    if (object1.getInt("ret") == 0){
                        val tikect = object1.getString("ticket")
                        val randstr = object1.getString("randstr")
                        getCode(tikect,randstr)
                    }
                }
                RESULT_CANCELED -> {
                }
                else -> {
                }
            }
        }
    }
}
