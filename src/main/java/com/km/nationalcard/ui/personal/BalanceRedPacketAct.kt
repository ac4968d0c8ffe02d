/*
 * Lets the user send a balance-funded red packet to one chat partner and then announces it in that
 * chat. Setup requests the Q&A text and, once the target id is read from the intent, the user's
 * wallet. Every server reply comes back through onRequestSuccess, which dispatches on requestCode.
 * Pressing send runs check(), which validates the amount and fills remark. Then send() asks the
 * server to create the packet, and the returned order number drives sendMsg(), which posts a text
 * message carrying the packet details and opens the chat on success. Each request replaces the
 * shared client and http fields.
 */
package com.km.nationalcard.ui.personal

import android.text.Editable
import android.text.Html
import android.text.TextWatcher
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
import com.km.nationalcard.bean.QABean
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.bean.UserWallet
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.activity.ChatActivity
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.HandleResponseCode
import com.km.nationalcard.utils.SharePreferenceManager

import kotlinx.android.synthetic.main.activity_balance_red_packet.*

import java.math.BigDecimal

/**
 * 余额红包
 */
class BalanceRedPacketAct : BaseUnSwipeActivity() {

    /**
     * Rebuilt with a new client before every request, so it only ever refers to the most recent
     * call.
     */
    var http: InterfaceHttp? = null
    var conversation: Conversation? = null

    /**
     * Filled by check() just before send(); it goes both to the server and into the chat message
     * extras.
     */
    var remark = ""
    /**
     * Null until the user info reply arrives; while it is null the amount watcher updates tvMoney
     * but skips the balance comparison.
     */
    var userWallet: UserWallet? = null
    /**
     * Empty until initData reads it from the launching bundle; used as the packet recipient and as
     * the single-conversation target.
     */
    var targetJpId = ""

    override fun initLayoutId(): Int {
        return R.layout.activity_balance_red_packet
    }

    override fun initView() {
        setTitle(R.string.power_rep)
        getHeader().setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)

        btnSend.setOnClickListener(this)
        getQA()

        // Mirrors the typed amount into tvMoney and compares it with the wallet balance. For
        // example, with a balance of 10, typing 12.5 shows the red shortage text, while typing 8
        // shows the available balance in hint colour.
        etPower.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (!CommUtil.isEmpty(s.toString())) {
                    // Empty text is skipped above, and partial input such as "." does not parse,
                    // so the watcher returns and tvMoney keeps its previous value.
                    val amount = s.toString().toBigDecimalOrNull() ?: return
                    tvMoney.text = Arith.numberFormat3(amount)
                    val wallet = userWallet ?: return
                    if (amount > wallet.balance) {
                        tvCanUsePower.text = "钱包余额不足"
                        tvCanUsePower.setTextColor(resources.getColor(R.color.red))
                    } else {
                        tvCanUsePower.text = "可用余额 " + userWallet!!.balance
                        tvCanUsePower.setTextColor(resources.getColor(R.color.hint_color))
                    }
                }
            }
        })
    }

    fun getUserInfo() {
        client = MyHttpClient(this, this, getString(R.string.API_GETUSERINFO))
        http = InterfaceHttp(client)
        http!!.getUserInfo("", false)
    }

    /**
     * 发送红包
     */
    fun send() {
        client = MyHttpClient(this, this, getString(R.string.API_GENERATEFRIENDREDPACKET))
        http = InterfaceHttp(client)
        // check() has already ensured the trimmed amount is a valid number and has set remark.
        http!!.generateFriendRedPacket(targetJpId, BigDecimal(etPower.text.toString().trim()), remark, 0)
    }

    /**
     * Asks for the Q&A entries with a one-element id list; the reply is rendered in
     * onRequestSuccess.
     */
    fun getQA() {
        client = MyHttpClient(this, this, getString(R.string.API_FINDQALIST))
        http = InterfaceHttp(client)
        val list = ArrayList<Int>()
        list.add(8)
        http!!.findAppAnswer(list)
    }

    override fun initData() {
        // Without the bundle the target id stays empty and the wallet is never requested.
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            targetJpId = bundle.getString(Constants.FLAG)
            getUserInfo()
        }
    }

    /**
     * Rejects empty or non-numeric amounts with a toast and returns false. On success it also sets
     * remark, falling back to the default notice text when the note is blank, so it must run
     * before send() and sendMsg().
     */
    fun check(): Boolean {
        if (HyUtil.isEmpty(etPower.text.toString().trim()) || etPower.text.toString().trim().toBigDecimalOrNull() == null) {
            MyToast.show(this, R.string.pls_input_power)
            return false
        }

        if (HyUtil.isNoEmpty(etExplain.text.toString().trim())) {
            remark = etExplain.text.toString().trim()
        } else {
            remark = getString(R.string.send_rp_nitice)
        }
        return true
    }

    override fun onViewClick(v: View) {

        when (v.id) {
            R.id.btnSend//发红包
            -> if (check()) {
                send()
            }
        }
    }

    /**
     * Called with the order number from the create-packet reply.
     */
    fun sendMsg(orderNo: String) {
        val userInfo = ComUtil.getUserInfoFromCache(this)
        val message = TextContent(userInfo!!.nickname + "发了个红包")
        message.setStringExtra("redPocket", "redPocket")
        message.setStringExtra("orderNo", orderNo)
        // The amount is read from the field again here rather than taken from the value passed in
        // send().
        message.setStringExtra("money", etPower.text.toString().trim())
        message.setStringExtra("remark", remark)
        message.setStringExtra("owerId", userInfo.userId.toString())
        // Reuses the existing single chat with the target, or creates one when none exists.
        conversation = JMessageClient.getSingleConversation(targetJpId)
        if (conversation == null) {
            conversation = Conversation.createSingleConversation(targetJpId)
        }

        val sendMessage = conversation!!.createSendMessage(message)
        val options = MessageSendingOptions()
        options.isNeedReadReceipt = true
        JMessageClient.sendMessage(sendMessage, options)
        sendMessage.setOnSendCompleteCallback(object : BasicCallback() {

            override fun gotResult(responseCode: Int, responseMessage: String) {
                // Code 0 is success: the open flag is set, the app returns to its main screen, and
                // ChatActivity starts with this activity's intent carrying the target id. Any
                // other code goes to the shared error handler.
                if (responseCode == 0) {
                    SharePreferenceManager.setIsOpen(true)
                    Toast.makeText(this@BalanceRedPacketAct, "发送成功", Toast.LENGTH_SHORT).show()
                    app!!.exitToMain()
                    intent.putExtra(JGApplication.TARGET_ID, targetJpId)
                    startAct(ChatActivity::class.java, null, intent)
                } else {
                    HandleResponseCode.onHandle(this@BalanceRedPacketAct, responseCode, false)
                }
            }
        })
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        val requestCode = result.requestCode
        if (requestCode == InterfaceHttp.API_GETUSERINFO) {
            val userEntity = result.obj as UserEntity?
            userWallet = userEntity!!.userWallet
            if (userWallet != null) {
                // The send button is enabled only when balanceLock is above zero; otherwise this
                // code leaves the button state unchanged.
                if (Arith.compareTo(userWallet!!.balanceLock, BigDecimal.ZERO) > 0) {
                    btnSend.isEnabled = true
                }
            }
        } else if (requestCode == InterfaceHttp.API_GENERATEFRIENDREDPACKET) {
            // The reply object is the order number that sendMsg attaches to the chat message.
            val orderNo = result.obj as String?
            sendMsg(orderNo!!)
        } else if (requestCode == InterfaceHttp.API_FINDQALIST) {
            if (result.obj != null) {
                val list = result.obj as List<QABean>
                if (list.size > 0) {
                    var content = ""
                    // Each answer is followed by a newline, and the joined text is parsed as HTML,
                    // so markup inside the answers is rendered.
                    for (i in list.indices) {
                        val qaBean = list[i]
                        content += qaBean.answer + "\n"
                    }
                    tvQAContent.text = Html.fromHtml(content)
                }
            }
        }
    }

    override fun updateUI() {

    }

    override fun requestData() {

    }
}
