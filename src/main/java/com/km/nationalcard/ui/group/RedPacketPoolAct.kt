/*
 * Lets a user send a red packet to a group. The amount, count and remark are checked, the server
 * is asked to create the packet, and a JMessage text message carrying the returned order number is
 * then posted into the group chat. The activity reads groupInfo from the launching intent, takes
 * userInfo from cache, and reloads userInfo on every onResume. The http and client fields are
 * replaced on each request, and every reply comes back through onRequestSuccess or onRequestError,
 * where it is routed by requestCode. check() must pass before sendRedPacket runs, because it sets
 * remark and guarantees the inputs that sendRedPacket parses.
 */
package com.km.nationalcard.ui.group

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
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
import com.km.nationalcard.application.JGApplication
import com.km.nationalcard.bean.GroupInfo
import com.km.nationalcard.bean.QABean
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants.FLAG
import com.km.nationalcard.constants.Constants.FLAG2
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.activity.ChatRoomActivity
import com.km.nationalcard.ui.me.SetPwVertifyAct
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.HandleResponseCode
import com.km.nationalcard.utils.SharePreferenceManager
import com.km.nationalcard.widget.PasswordPopup
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_red_packet_pool.*

import java.io.Serializable
import java.math.BigDecimal

class RedPacketPoolAct : BaseUnSwipeActivity() {
    /**
     * Set only by check(), so it stays empty until a send is first attempted. It is sent to the
     * server, copied into the chat message extras and handed to PasswordPopup.
     */
    var remark: String = ""
    /**
     * Null unless the launching intent carries a bundle. Later code dereferences it with !!.
     */
    var groupInfo : GroupInfo? = null
    var http: InterfaceHttp? = null
    /**
     * Created only in sendRedPacket. The success path dismisses it with !!, while onRequestError
     * uses a safe call because other requests can fail before it exists.
     */
    var dialog: Dialog? = null
    /**
     * Starts as the cached user and is replaced by each successful API_GETUSERINFO reply. Both the
     * send branch and sendMsg dereference it with !!.
     */
    var userInfo : UserInfo? =null
    override fun onViewClick(v: View) {
        when(v.id){
            // check() returns false and shows a toast when an input is invalid. On success it also
            // sets remark before either branch runs.
            R.id.btnSend->if(check()){
                // bit 0x80 of userType set: send directly, otherwise go set a password first
                if( (userInfo!!.userType!! and (0x80)) != 0){
                    sendRedPacket()
                }else{
                    val b = Bundle()
                    b.putSerializable(FLAG, userInfo)
                    b.putInt(FLAG2, 0)
                    val i = Intent()
                    i.putExtra(FLAG, b)
                    // After SetPwVertifyAct returns, onResume reloads userInfo, so the next tap
                    // sees the updated userType.
                    startAct(SetPwVertifyAct::class.java, null, i)
                }

            }
        }
    }
    override fun initLayoutId(): Int {
        return R.layout.activity_red_packet_pool
    }

    override fun initView() {
        setTitle(R.string.luck_redp)
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        btnSend.setOnClickListener(this)
        var face_Bold = Typeface.createFromAsset(assets, "fonts/DIN-Alternate-Bold.ttf")
        tvMoney.setTypeface(face_Bold)
    }

    @SuppressLint("StringFormatMatches")
    override fun initData() {
        // The bundle under FLAG holds the GroupInfo, also under FLAG. If the bundle is missing,
        // the labels stay unset and groupInfo stays null.
        val b = intent.getBundleExtra(FLAG)
        if (null != b) {
            groupInfo = b.getSerializable(FLAG) as GroupInfo
            // balanceLock goes through Arith.add and then numberFormat3 before it is shown.
            tvMoney.text= Arith.numberFormat3(Arith.add(groupInfo!!.balanceLock))
            tvGroupInfo.text= getString(R.string.group_member_send_num,groupInfo!!.number.toString())
        }
        userInfo = ComUtil.getUserInfoFromCache(this)

        getQA()
    }

    override fun requestData() {
    }

    override fun updateUI() {
    }

    /**
     * The amount must parse as a BigDecimal and the count as an Int. For example, a count of "5.5"
     * fails toIntOrNull and shows pls_write_num. A remark left blank becomes the send_rp_nitice
     * string. On success, remark holds the trimmed text.
     */
    fun check(): Boolean {
        val s = etPower.text.toString()
        if (HyUtil.isEmpty(s.trim()) || s.trim().toBigDecimalOrNull() == null) {
            MyToast.show(this, R.string.pls_input_power)
            return false
        }
        val s0 = etNum.text.toString()
        if (HyUtil.isEmpty(s0.trim()) || s0.trim().toIntOrNull() == null) {
            MyToast.show(this, R.string.pls_write_num)
            return false
        }

        val ss = etExplain.text.toString()
        if (HyUtil.isNoEmpty(ss.trim())) {
            remark = etExplain.text.toString().trim()
        } else {
            remark = getString(R.string.send_rp_nitice)
        }
        return true
    }

    /**
     * Sends a one-element id list to the Q&A endpoint. The answers are rendered in
     * onRequestSuccess under API_FINDQALIST.
     */
    fun getQA() {
        setClient(MyHttpClient(this, this, getString(R.string.API_FINDQALIST)))
        http = InterfaceHttp(client)
        val list = ArrayList<Int>()
        list.add(6)
        http!!.findAppAnswer(list)
    }
    /**
     * The empty first argument and false are passed as they stand. The reply overwrites userInfo
     * in onRequestSuccess.
     */
    fun getUserInfo_2(){
        setClient(MyHttpClient(
            this,
            this,
            getString(R.string.API_GETUSERINFO)
        ))
        http = InterfaceHttp(client)
        http!!.getUserInfo("", false)

    }
    /**
     * Shows a loading dialog and then asks the server to create the packet. Success leads to
     * sendMsg with the order number, and failure is handled in onRequestError.
     */
    fun sendRedPacket(){
        dialog = DialogCreator.createLoadingDialog(
            this,
            getString(R.string.jmui_loading)
        )
        dialog!!.show()
        setClient(
            MyHttpClient(
                this,
                this,
                getString(R.string.API_GENERATEGROUPREDPACKET)
            )
        )
        http = InterfaceHttp(client)
        // check() rejects blank fields, a count that does not parse as an Int and an amount that
        // does not parse as a BigDecimal.
        http!!.sendRedPacket(etNum.text.toString().trim().toInt(),BigDecimal(etPower.text.toString().trim()),remark)

    }
    /**
     * Runs on first start and after returning from other screens, such as SetPwVertifyAct, so that
     * userInfo stays current.
     */
    override fun onResume() {
        super.onResume()
        getUserInfo_2()
    }

    /**
     * Builds a text message whose extras carry a redPocket marker, the order number, the amount as
     * typed, the remark and the sender id. A receiving side can use these extras to tell this
     * message apart from plain text.
     */
    fun sendMsg(orderNo: String) {
        val s = userInfo!!.nickname + "发了个红包"
        val content = TextContent(s)
        content.setStringExtra("redPocket", "redPocket")
        content.setStringExtra("orderNo", orderNo)
        content.setStringExtra("money", etPower.text.toString().trim())
        content.setStringExtra("remark", remark)
        content.setStringExtra("owerId", userInfo!!.userId.toString())

        // Fetches the group conversation by the group's jpChatRoomId, or creates it when none is
        // stored locally yet, so the red-packet message goes to that group's chat.
        val conv = JMessageClient.getGroupConversation(groupInfo!!.jpChatRoomId) ?: Conversation.createGroupConversation(groupInfo!!.jpChatRoomId)
        val message = conv.createSendMessage(content)
        val options = MessageSendingOptions()
        // Asks JMessage to track read receipts for this message.
        options.isNeedReadReceipt = true
        JMessageClient.sendMessage(message, options)
        message.setOnSendCompleteCallback(object : BasicCallback() {
            override fun gotResult(i: Int, s: String) {
                // A code of 0 means the send succeeded. Any other code is passed to
                // HandleResponseCode.
                if (i == 0) {
                    SharePreferenceManager.setIsOpen(true)
                    Toast.makeText(this@RedPacketPoolAct, "发送成功", Toast.LENGTH_SHORT).show()
                    // The group id, title and GroupInfo are put into this activity's own intent.
                    // That same intent then opens ChatRoomActivity after exitToMain.
                    intent.putExtra(JGApplication.GROUP_ID, groupInfo!!.jpChatRoomId)
                    intent.putExtra(JGApplication.CONV_TITLE, conv.title)
                    intent.putExtra(FLAG2, groupInfo as Serializable)
                    getApp()!!.exitToMain()
                    startAct(ChatRoomActivity::class.java, null, intent)

                } else {
                    HandleResponseCode.onHandle(this@RedPacketPoolAct, i, false)
                }
            }

        })
    }


    /**
     * Replies are told apart by requestCode, because every request reuses the same callbacks.
     */
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        if (result.requestCode == InterfaceHttp.API_GENERATEGROUPREDPACKET) {
            dialog!!.dismiss()
            // The packet endpoint returns the order number as a String. A null value would throw
            // at the !! on the next line.
            val orderNo = result.obj as String?
            sendMsg(orderNo!!)
        } else if(result.requestCode == InterfaceHttp.API_FINDQALIST){
            if(result.obj!= null){
                val list = result.obj as List<QABean>
                if(list.size >0){
                    var answers = ""
                    // Each answer is followed by "\n". For example, answers "a" and "b" build
                    // "a\nb\n" before Html.fromHtml runs.
                    for(i in 0 until list.size)
                        answers = answers+list.get(i).answer+"\n"
                    tvQAContent.text = Html.fromHtml(answers)
                }
            }
        }else if(result.requestCode == InterfaceHttp.API_GETUSERINFO){
            // Replaces the cached user, so the userType bit check uses server data.
            val bean = result.obj as UserEntity?
            userInfo = bean!!.user
        }
    }

    /**
     * Dismisses the loading dialog on any failure so it does not stay on screen.
     */
    override fun onRequestError(result: ResultInfo) {
        dialog?.dismiss()
        if (result.requestCode == InterfaceHttp.API_GENERATEGROUPREDPACKET) {
            // Error code 505550 opens a PasswordPopup instead of the default handling. The popup
            // is given the typed amount, the returned order number, remark, the chat id, 1 and
            // groupInfo.
            if (result.errorCode == 505550) {
                val orderNo = result.obj as String?
                XPopup.Builder(this).autoOpenSoftInput(true)
                    .asCustom(

                        PasswordPopup(
                            this,
                            etPower.text.toString().trim(),
                            orderNo,
                            remark,
                            groupInfo!!.jpChatRoomId,
                            1, groupInfo)

                    ).show()
            } else {
                super.onRequestError(result)
            }
        } else if(result.requestCode == InterfaceHttp.API_FINDQALIST){
            // Only these three request codes reach the base error handler. Other codes are ignored
            // after the dialog is dismissed.
            super.onRequestError(result)
        }else if(result.requestCode == InterfaceHttp.API_GETUSERINFO){
            super.onRequestError(result)
        }
    }
}
