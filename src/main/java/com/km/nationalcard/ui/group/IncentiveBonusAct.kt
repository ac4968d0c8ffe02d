/*
 * Screen that sends an amount, with an optional remark, to one chosen member of a group. After the
 * server accepts it, the screen posts a chat message to that member carrying the returned order
 * number. initData reads the GroupInfo bundle, loads the cached user and requests the
 * question-and-answer text, and onResume refreshes the user from the server. All three requests,
 * plus the send request, share the client and http fields, and their replies are routed by
 * requestCode in onRequestSuccess and onRequestError. A send needs a recipient first, which
 * arrives through onActivityResult from the chooser screen.
 */
package com.km.nationalcard.ui.group

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.options.MessageSendingOptions
import cn.jpush.im.api.BasicCallback

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.bean.GroupInfo
import com.km.nationalcard.bean.QABean
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.me.SetPwVertifyAct
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.HandleResponseCode
import com.km.nationalcard.utils.SharePreferenceManager
import com.km.nationalcard.widget.PasswordPopup
import com.lxj.xpopup.XPopup

import java.math.BigDecimal

class IncentiveBonusAct : BaseUnSwipeActivity() {

    /**
     * Filled by check() from the explanation field, or from a string resource when that field is
     * blank; read by sendRedPacket and by PasswordPopup.
     */
    var remark: String = ""
    var dialog: Dialog? = null
    var http: InterfaceHttp? = null
    var mConv: Conversation? = null
    var groupInfo: GroupInfo? = null

    /**
     * Null until onActivityResult receives result code 31 with data. It is both the send request's
     * target and the username for the single chat conversation.
     */
    var chooseId: String? = null
    /**
     * Comes from the cache in initData, then is replaced on each API_GETUSERINFO success;
     * onViewClick and sendMsg dereference it with !!.
     */
    var userInfo: UserInfo? = null

    override fun initView() {
        setTitle(R.string.vip_redp)
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        findViewById<Button>(R.id.btnSend).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layChooseOb).setOnClickListener(this)
        val typeFaceOne: Typeface = Typeface.createFromAsset(this.assets, "fonts/DIN-Alternate-Bold.ttf")
        findViewById<TextView>(R.id.tvMoney).setTypeface(typeFaceOne)
    }

    override fun initData() {
        val b = intent.getBundleExtra(Constants.FLAG)
        if (b != null) {
            // Without this bundle groupInfo stays null, and the layChooseOb click needs it through
            // !!.
            groupInfo = b.getSerializable(Constants.FLAG) as GroupInfo
            findViewById<TextView>(R.id.tvMoney).text = Arith.numberFormat3(Arith.add(groupInfo!!.balanceLock))
        }
        userInfo = ComUtil.getUserInfoFromCache(this)
        getQA()
    }

    @Suppress("IMPLICIT_CAST_TO_ANY")
    fun check(): Boolean {
        // The amount must be non-blank after trimming and accepted by BigDecimal. For example,
        // "12.5" passes and "abc" or "" fail, while "-3" and "1e3" also pass.
        if(HyUtil.isEmpty(findViewById<EditText>(R.id.etPower).text.toString().trim()) || !isAmount(findViewById<EditText>(R.id.etPower).text.toString().trim())){
            MyToast.show(this,R.string.pls_input_power)
            return false
        }
        if(HyUtil.isEmpty(chooseId)){
            MyToast.show(this,"请选择激励对象")
            return false
        }
        remark = if (HyUtil.isNoEmpty(findViewById<EditText>(R.id.etExplain).text.toString().trim())) {
            findViewById<EditText>(R.id.etExplain).text.toString().trim()
        } else {
            getString(R.string.send_rp_nitice)
        }
        return true
    }

    /**
     * Succeeds exactly when the BigDecimal constructor parses the string without throwing
     * NumberFormatException.
     */
    private fun isAmount(s: String): Boolean = try {
        BigDecimal(s)
        true
    } catch (e: NumberFormatException) {
        false
    }

    fun sendRedPacket(){
        // This dialog is dismissed only in the API_GENERATEGROUPPERSONALREDPACKET success and
        // error branches.
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        dialog!!.show()
        // Each request swaps in a new client and http, and replies are told apart only by
        // requestCode.
        setClient(MyHttpClient(this@IncentiveBonusAct, this, getString(R.string.API_GENERATEGROUPPERSONALREDPACKET)))
        http = InterfaceHttp(client)
        // Relies on check() having passed just before, so BigDecimal parses the field and chooseId
        // is non-null.
        http!!.sendGroupJiRedPacket(chooseId!!, BigDecimal(findViewById<EditText>(R.id.etPower).text.toString().trim()), remark)
    }

    fun getUserInfo_2() {
        setClient(MyHttpClient(this, this, getString(R.string.API_GETUSERINFO)))
        http = InterfaceHttp(client)
        http!!.getUserInfo("", false)
    }

    fun getQA() {
        // fetch the answers of question type 7
        setClient(MyHttpClient(this, this, getString(R.string.API_FINDQALIST)))
        http = InterfaceHttp(client)
        val questionTypes: ArrayList<Int> = ArrayList()
        questionTypes.add(7)
        http!!.findAppAnswer(questionTypes)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from SetPwVertifyAct, so the userType bit
        // test in onViewClick sees the latest server value.
        getUserInfo_2()
    }

    override fun onRequestSuccess(resultInfo: ResultInfo) {
        super.onRequestSuccess(resultInfo)
        when (resultInfo.requestCode) {
            InterfaceHttp.API_GENERATEGROUPPERSONALREDPACKET -> {
                dialog!!.dismiss()
                // On success obj holds the order number, which sendMsg attaches to the chat
                // message before the screen closes.
                val orderNo = resultInfo.obj as String
                sendMsg(orderNo)
                MyToast.show(this,"发送成功")
                finish()
            }
            InterfaceHttp.API_FINDQALIST -> {
                if (resultInfo.obj != null) {
                    @Suppress("UNCHECKED_CAST") val list = resultInfo.obj as MutableList<QABean>
                    if(list.size > 0){
                        var str = ""
                        // Two answers "a" and "b" give "a\nb\n". Html.fromHtml treats the newlines
                        // as whitespace, so visible breaks come only from tags inside the answers.
                        for (i in 0..(list.size - 1)){
                            str += list[i].answer + "\n"
                        }
                        findViewById<TextView>(R.id.tvQAContent).text = Html.fromHtml(str)
                    }
                }
            }
            InterfaceHttp.API_GETUSERINFO -> {
                val entity = resultInfo.obj as UserEntity
                userInfo = entity.user
            }
        }
    }

    override fun onRequestError(resultInfo: ResultInfo) {
        when(resultInfo.requestCode){
            InterfaceHttp.API_GENERATEGROUPPERSONALREDPACKET -> {
                dialog!!.dismiss()
                // Only this error code opens PasswordPopup, which gets the amount, the order number
                // carried in obj, the remark, chooseId and mode 2. Every other error falls through
                // to the base handling.
                if(resultInfo.errorCode.toString() == "505550"){
                    // Nullable cast, so a missing order number reaches PasswordPopup as null
                    // instead of throwing.
                    val orderNo = resultInfo.obj as String?
                    XPopup.Builder(this)
                            .autoOpenSoftInput(true)
                            .asCustom(PasswordPopup(this, findViewById<EditText>(R.id.etPower).text.toString().trim(), orderNo, remark, chooseId, 2))
                            .show()
                }else{
                    super.onRequestError(resultInfo)
                }
            }
            InterfaceHttp.API_FINDQALIST -> {
                super.onRequestError(resultInfo)
            }
            InterfaceHttp.API_GETUSERINFO -> {
                super.onRequestError(resultInfo)
            }
        }
    }

    override fun onViewClick(view: View) {
        when (view.id) {
            R.id.layChooseOb -> {
                // The chooser is given the group's chat room id as a string, and its pick comes
                // back through onActivityResult.
                ChooseInbsObjectAct.choose(this, "${groupInfo!!.jpChatRoomId}")
            }
            R.id.btnSend -> {
                if (check()){
                    // Bit 128 of userType decides the path. For example, 130 and 128 is 128, so
                    // the request is sent; 2 and 128 is 0, so SetPwVertifyAct opens with userInfo
                    // and FLAG2 set to 0 instead.
                    if(userInfo!!.userType!!.toInt() and 128 != 0){
                        sendRedPacket()
                    }else{
                        val bundle = Bundle()
                        bundle.putSerializable(Constants.FLAG, userInfo)
                        bundle.putInt(Constants.FLAG2,0)
                        val intent = Intent()
                        intent.putExtra(Constants.FLAG, bundle)
                        startAct(SetPwVertifyAct::class.java, null, intent)
                    }
                }
            }
        }
    }

    fun sendMsg(orderNo: String){
        val str = userInfo!!.nickname + "发了个激励红包"
        val content = TextContent(str)
        // Three string extras ride alongside the visible text, one of them the order number
        // returned by the server.
        content.setStringExtra("personalRedPocket", "personalRedPocket")
        content.setStringExtra("orderNo", orderNo)
        content.setStringExtra("type","customPrp")
        // Reuses an existing single conversation with the recipient, or creates one if none is
        // found.
        mConv = JMessageClient.getSingleConversation(chooseId)
        if (mConv == null) {
            mConv = Conversation.createSingleConversation(chooseId)
        }
        val message = mConv!!.createSendMessage(content)
        val options = MessageSendingOptions()
        options.isNeedReadReceipt = true
        JMessageClient.sendMessage(message, options)
        message.setOnSendCompleteCallback(object : BasicCallback() {
            override fun gotResult(responseCode: Int, responseMessage: String) {
                // Code 0 marks a delivered message and sets the shared preference flag; any other
                // code goes to HandleResponseCode.
                if (responseCode == 0) {
                    SharePreferenceManager.setIsOpen(true)
                    Toast.makeText(this@IncentiveBonusAct, "发送成功", Toast.LENGTH_SHORT).show()
                } else {
                    HandleResponseCode.onHandle(this@IncentiveBonusAct, responseCode, false)
                }
            }
        })
    }

    override fun updateUI() {}

    override fun requestData() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 31 with non-null data updates the recipient; any other result keeps the
        // previous chooseId and name.
        if (resultCode == 31) {
            if (data != null) {
                chooseId = data.getStringExtra("targetId")
                val choosenName = data.getStringExtra("nickName")
                findViewById<TextView>(R.id.tvChooseName).text = choosenName
            }
        }
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_incentive_bonus
    }
}
