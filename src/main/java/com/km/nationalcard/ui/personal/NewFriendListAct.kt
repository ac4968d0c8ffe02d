/*
 * Shows the user's pending friend requests and lets them accept one. initData fetches the list
 * through InterfaceHttp, and each request first installs a new MyHttpClient named after its API.
 * Replies come back to onRequestSuccess and are told apart by requestCode. The list reply builds a
 * NewFriendAdapter whose agree callback records the tapped row in item and posts the acceptance.
 * The acceptance reply reloads the list and sends a chat message through JMessageClient. The
 * loading dialog is shown before each request and dismissed in both the success and error
 * callbacks.
 */
package com.km.nationalcard.ui.personal

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.options.MessageSendingOptions

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.adapter.NewFriendAdapter
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.SharePreferenceManager
import com.km.nationalcard.widget.MyUseListView

class NewFriendListAct : BaseUnSwipeActivity() {

    var http: InterfaceHttp? = null
    var dialog: Dialog? = null
    var mList: MutableList<UserInfo>? = null
    /**
     * Index into mList of the row last accepted, and -1 until the first agree tap; sendConv reads
     * mList[item], so this must be set before an acceptance reply arrives.
     */
    var item: Int = -1

    override fun initLayoutId(): Int {
        return R.layout.activity_new_friend_list
    }

    override fun initView() {
        setTitle(R.string.friend_request_title)
        header.setBackgroundResource(R.color.white)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))

        // Tapping a row opens PersonalInfoAct with its UserInfo put in a Bundle under
        // Constants.FLAG, and that Bundle put in the intent under the same key.
        findViewById<MyUseListView>(R.id.mulvFriend).setOnItemClickListener { parent, view, position, id ->
            val info = parent.getItemAtPosition(position) as UserInfo
            val bundle = Bundle().apply {
                putSerializable(Constants.FLAG, info)
            }
            val intent = Intent().apply {
                putExtra(Constants.FLAG, bundle)
            }
            startAct(PersonalInfoAct::class.java, null, intent)
        }
    }

    /**
     * 朋友验证请求列表
     */
    fun getFriendReqList() {
        dialog!!.show()
        // A new client is made for each call so the request carries this API's name, and http is
        // rebuilt around it.
        setClient(MyHttpClient(this, this, getString(R.string.API_FINDAPPLYFRIENDLIST)))
        http = InterfaceHttp(client)
        http!!.applyList()
    }

    /**
     * 同意请求
     * @param friendId
     */
    fun agree(friendId: Int) {
        dialog!!.show()
        setClient(MyHttpClient(this, this, getString(R.string.API_AGREEORREJECTREQUEST)))
        http = InterfaceHttp(client)
        http!!.agree(friendId)
    }

    override fun initData() {
        getFriendReqList()
    }

    override fun requestData() {
    }

    override fun updateUI() {
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        val requestCode = result.requestCode
        when (requestCode) {
            InterfaceHttp.API_FINDAPPLYFRIENDLIST -> {
                dialog!!.dismiss()
                // Unchecked cast; a null obj leaves mList null and hands null to the adapter.
                mList = result.obj as MutableList<UserInfo>?
                val adapter = NewFriendAdapter(this, mList)
                adapter.setAgreeListener(object : NewFriendAdapter.onAgreeListener {
                    override fun agree(position: Int) {
                        // Kept so that sendConv can find this user's jpushName once the server
                        // confirms the acceptance.
                        item = position
                        this@NewFriendListAct.agree(mList!!.get(position).userId!!)
                    }
                })

                findViewById<MyUseListView>(R.id.mulvFriend).adapter = adapter
                // Loading the list resets the cached count of new friend requests to zero.
                SharePreferenceManager.setCachedNewFriendNum(0)
            }
            InterfaceHttp.API_AGREEORREJECTREQUEST -> {
                dialog!!.dismiss()
                MyToast.show(this, result.msg)

                // Reloads the list from the server after an acceptance.
                getFriendReqList()

                // Greets the accepted user so the chat starts with a message.
                sendConv()
            }
        }
    }

    /**
     * 点击同意发送添加好友会话消息
     */
    fun sendConv() {
        val text = TextContent("我通过了你的朋友验证请求，现在我们可以开始聊天了")
        // Opens a single conversation with the accepted user's jpushName under the app key; a null
        // result shows an error toast and sends nothing.
        val conv = Conversation.createSingleConversation(mList!![item].jpushName!!, Config.CONFIG_JPUSH_APPKEY)
        if (conv != null) {
            val msg = conv.createSendMessage(text)
            val options = MessageSendingOptions().apply {
                setNeedReadReceipt(true)//设置是否需要对方发送消息已读回执
            }
            JMessageClient.sendMessage(msg, options)
        } else {
            MyToast.show(this, "数据异常，请退出重试")
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // Hides the dialog when either request fails.
        dialog!!.dismiss()
    }

    override fun onViewClick(v: View) {
    }
}
