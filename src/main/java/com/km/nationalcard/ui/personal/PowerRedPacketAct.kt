/*
 * Lets the user send a red packet to one chat target and then announce it in a JMessage chat. The
 * screen reads a target ID and a packet type from the intent, loads help text and the user's
 * wallet, and validates the amount. It then asks the server to create the packet and sends a text
 * message carrying the returned order number. Each request replaces client and http first. Replies
 * come back through onRequestSuccess or onRequestError and are routed by requestCode.
 */
package com.km.nationalcard.ui.personal

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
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
import com.km.nationalcard.bean.QABean
import com.km.nationalcard.bean.UserEntity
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
import kotlinx.android.synthetic.main.activity_power_red_packet.*

import java.math.BigDecimal

class PowerRedPacketAct:BaseUnSwipeActivity(){

    /**
     * Set only in sendMsg, where the single conversation with targetJpId is looked up or created.
     */
    var conversation:Conversation?=null

    /**
     * Rebuilt around the current client before every request, so it only ever points at the
     * endpoint set last.
     */
    var http:InterfaceHttp?=null

    /**
     * Shown by send and sendBalance, and dismissed when either of those requests succeeds or
     * fails.
     */
    var  dialog:Dialog?=null

    /**
     * Stays null until API_GETUSERINFO succeeds; while it is null, pressing send only requests
     * user info again.
     */
    var userEntity:UserEntity?=null

    /**
     * Read from FLAG2. A value of 1 selects the balance wallet, QA category 10 and sendBalance. A
     * value of 0 selects balanceLock, QA category 8 and send.
     */
    var type=0

    /**
     * Set by check() and later passed to the server, to PasswordPopup and to the message extras.
     */
    var remark=""

    /**
     * Read from the bundle's FLAG entry; used as the server recipient and as the JMessage
     * conversation target.
     */
    var targetJpId=""
    override fun initLayoutId(): Int {
        return R.layout.activity_power_red_packet
    }


    override fun initView() {
        setTitle("挑战金红包")
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        btnSend.setOnClickListener(this)
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))


    }


    /**
     * Without the bundle, targetJpId stays empty, type stays 0 and no QA text is requested.
     */
    override fun initData() {
        var bundle=intent.getBundleExtra(Constants.FLAG)
        bundle?.let {
            targetJpId=bundle.getString(Constants.FLAG)
            type=bundle.getInt(Constants.FLAG2)
            if(type==1){
                setTitle("动力红包")
                getQA(10)
            }else{
                setTitle("挑战金红包")
                getQA(8)
            }
        }

    }

    override fun updateUI() {

    }

    override fun requestData() {

    }

    /**
     * User info is fetched on every resume, so the wallet and userType are reloaded after
     * returning from SetPwVertifyAct.
     */
    override fun onResume() {
        super.onResume()
        getUserInfo()
    }
    fun getUserInfo(){
        setClient(MyHttpClient(this,this,getString(R.string.API_GETUSERINFO)))
        http=InterfaceHttp(client)
        http!!.getUserInfo("",false)
    }


    /**
     * The parameter hides the field type. It is a QA category ID, sent to findAppAnswer as a
     * one-element list.
     */
    fun getQA(type:Int){
        setClient(MyHttpClient(this, this, getString(R.string.API_FINDQALIST)))
        http=InterfaceHttp(client)
        var list=ArrayList<Int>()
        list.add(type)
        http!!.findAppAnswer(list)
    }


    /**
     * Rejects an empty or non-numeric amount, so "12.5" passes and "abc" shows a toast. On success
     * it sets remark to the trimmed explanation, or to a default string when the explanation is
     * blank.
     */
    fun check():Boolean{
        if(HyUtil.isEmpty(etPower.text.toString().trim()) || etPower.text.toString().trim().toBigDecimalOrNull()==null){
            MyToast.show(this,R.string.pls_input_power)
            return false
        }
        if(HyUtil.isNoEmpty(etExplain.text.toString().trim())){
            remark=etExplain.text.toString().trim()
        }else{
            remark=getString(R.string.send_rp_nitice)
        }
        return true
    }

    override fun onViewClick(v: View) {
        when(v.id){
            R.id.btnSend->{
                if(userEntity==null){
                    getUserInfo()
                }else if(check()){
                    val user =userEntity!!.user
                    // When bit 0x80 of userType is set, the request goes to send or sendBalance
                    // depending on type; otherwise SetPwVertifyAct opens instead.
                    val isSetPw=user!!.userType!! and 0x80
                    if(isSetPw!=0){
                        if(type==0){
                            send()
                        }else{
                            sendBalance()
                        }

                    }else{
                        // Passes the user under FLAG and 0 under FLAG2 to SetPwVertifyAct.
                        var bundle=Bundle()
                        bundle.putSerializable(Constants.FLAG,userEntity!!.user)
                        bundle.putInt(Constants.FLAG2,0)
                        var intent= Intent()
                        intent.putExtra(Constants.FLAG,bundle)
                        startAct(SetPwVertifyAct::class.java, intent=intent)
                    }
                }
            }
        }
    }




    fun send(){
        dialog!!.show()
        setClient(MyHttpClient(this, this, getString(R.string.API_GENERATEFRIENDREDPACKET)))
        http=InterfaceHttp(client)
        // The BigDecimal constructor receives the same trimmed text that check() just parsed on
        // this click.
        http!!.generateFriendRedPacket(targetJpId,BigDecimal(etPower.text.toString().trim()),remark,0)
    }

    fun sendBalance(){
        dialog!!.show()
        setClient(MyHttpClient(this, this, getString(R.string.API_GENERATEPOWERREDPACKET)))
        http=InterfaceHttp(client)
        http!!.generateBalanceRedPacket(targetJpId,BigDecimal(etPower.text.toString().trim()),remark,0)
    }



    /**
     * Dispatches each successful reply by requestCode after the base class has handled it.
     */
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        when(result.requestCode){
            InterfaceHttp.API_GETUSERINFO->{
                // The button is only ever enabled here, when the relevant wallet amount is above
                // zero. For example, with type 1 and a balance of 0, the button stays in whatever
                // state it was already in.
                userEntity=result.obj as UserEntity?
                userEntity!!.let {
                    val  userWallet = it.userWallet!!
                    userWallet?.let {
                        if(type==1){
                            tvMoney.text=Arith.numberFormat3(it.balance)
                            if(Arith.compareTo(it.balance, BigDecimal.ZERO) > 0){
                                btnSend.isEnabled=true
                            }
                        }else{
                            tvMoney.text=Arith.numberFormat3(it.balanceLock)
                            if(Arith.compareTo(it.balanceLock, BigDecimal.ZERO) > 0){
                                btnSend.isEnabled=true
                            }
                        }



                    }
                }

            }

            // The reply's obj is the order number, which sendMsg puts into the chat message.
            InterfaceHttp.API_GENERATEFRIENDREDPACKET->{
                dialog?.dismiss()
                // 生成发送记录
                val orderNo= result.obj as String?
                sendMsg(orderNo!!)
            }
            InterfaceHttp.API_GENERATEPOWERREDPACKET->{
                dialog?.dismiss()
                // 生成发送记录
                val orderNo= result.obj as String?
                sendMsg(orderNo!!)
            }
            // Answers are joined with "\n" and rendered with Html.fromHtml; an empty list leaves
            // the text unchanged.
            InterfaceHttp.API_FINDQALIST->{
                result.obj?.let {
                    val qaList=it as List<QABean>
                    if(qaList.size>0){
                        var content=""
                        for(i in 0..qaList.size-1){
                            content+=qaList.get(i).answer+"\n"
                        }
                        tvQAContent.setText(Html.fromHtml(content))
                    }
                }
            }
        }

    }


    override fun onRequestError(result: ResultInfo) {
        when(result.requestCode){
            InterfaceHttp.API_GENERATEFRIENDREDPACKET->{
                dialog?.dismiss()
                // On error code 505550, the reply's obj is read as an order number. A
                // PasswordPopup then opens with the amount, order, remark, type and target; other
                // codes go to the base handler.
                if (result.errorCode==505550){
                    var orderNo=result.obj  as String?
                    XPopup.Builder(this).autoOpenSoftInput(true)
                            .asCustom(PasswordPopup(this,etPower.text.toString().trim(),orderNo,remark,type,targetJpId,0)).show()
                }else{
                    super.onRequestError(result)
                }
            }
            InterfaceHttp.API_GENERATEPOWERREDPACKET->{
                dialog?.dismiss()
                if (result.errorCode==505550){
                    var orderNo=result.obj  as String?
                    XPopup.Builder(this).autoOpenSoftInput(true)
                            .asCustom(PasswordPopup(this,etPower.text.toString().trim(),orderNo,remark,type,targetJpId,0)).show()
                }else{
                    super.onRequestError(result)
                }
            }
            InterfaceHttp.API_GETUSERINFO->{
                super.onRequestError(result)
            }
            InterfaceHttp.API_FINDQALIST->{
                super.onRequestError(result)
            }
        }
    }

    /**
     * Builds a text message whose extras carry the order, amount, remark, sender ID and type. It
     * reuses or creates the single conversation with targetJpId, then sends the message with a
     * read receipt requested.
     */
    fun sendMsg(orderNo: String) {
        val userInfo= ComUtil.getUserInfoFromCache(this)!!
        val content = TextContent(userInfo.nickname+"发了个红包")
        content.setStringExtra("redPocket", "redPocket")
        content.setStringExtra("orderNo", orderNo)
        content.setStringExtra("money", etPower.text.toString().trim())
        content.setStringExtra("remark", remark)
        content.setStringExtra("owerId", userInfo.userId.toString())
        content.setStringExtra("redpocketType", type.toString())
        conversation = JMessageClient.getSingleConversation(targetJpId)
        if (null == conversation) {
            conversation = Conversation.createSingleConversation(targetJpId)
        }
        val message = conversation!!.createSendMessage(content)
        val options = MessageSendingOptions()
        options.isNeedReadReceipt = true
        JMessageClient.sendMessage(message, options)

        // On response code 0, the callback sets the open flag, shows a toast and closes the
        // screen; any other code is passed to HandleResponseCode.
        message.setOnSendCompleteCallback(object : BasicCallback() {
            override fun gotResult(responseCode: Int, responseMessage: String) {
                when (responseCode) {
                    0 -> {
                        SharePreferenceManager.setIsOpen(true)
                        Toast.makeText(this@PowerRedPacketAct, "发送成功", Toast.LENGTH_SHORT).show()
                        finish()

                    }
                    else -> HandleResponseCode.onHandle(this@PowerRedPacketAct, responseCode, false)
                }
            }
        })

    }
}
