/*
 * Shows the groups the current user has joined and opens a group chat when one is tapped. initData
 * triggers requestData, which shows the loading dialog built in initView and asks the server for
 * the group list. A successful reply or an error both close that dialog, and a successful reply
 * fills mulvGroup through GroupAdapter. Tapping a row finds or creates the group conversation for
 * that row's chat room id, then starts ChatRoomActivity with its title, id and the full GroupInfo.
 */
package com.km.nationalcard.ui.personal

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.AdapterView

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.Conversation

import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.adapter.GroupAdapter
import com.km.nationalcard.application.JGApplication
import com.km.nationalcard.bean.GroupInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.activity.ChatRoomActivity
import com.km.nationalcard.utils.DialogCreator

import kotlinx.android.synthetic.main.activity_group_list.*

import java.io.Serializable

/**
 * 我加入的社群
 */
class GroupListAct : BaseUnSwipeActivity() {

    /**
     * Created in initView; requestData dereferences it with !!, so initView must run before
     * requestData.
     */
    var dialog: Dialog? = null
    var http: InterfaceHttp? = null

    override fun initLayoutId(): Int {
        return R.layout.activity_group_list
    }

    override fun initView() {
        setTitle("我加入的社群")
        getHeader().setBackgroundResource(R.color.white)
        setHeaderLeft(R.drawable.nav_back_tongyong)

        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))

        // Looks up the existing group conversation for the row's chat room id and creates one when
        // none exists yet, so the chat can open on a first visit.
        mulvGroup.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val groupInfo = parent.getItemAtPosition(position) as GroupInfo
            var conv = JMessageClient.getGroupConversation(groupInfo.jpChatRoomId)
            if (conv == null) {
                conv = Conversation.createGroupConversation(groupInfo.jpChatRoomId)
            }
            if (conv != null) {
                val intent = Intent()
                intent.putExtra(JGApplication.CONV_TITLE, conv.title)
                intent.putExtra(JGApplication.GROUP_ID, groupInfo.jpChatRoomId)
                // This cast requires GroupInfo to be Serializable, otherwise it throws.
                intent.putExtra(Constants.FLAG2, groupInfo as Serializable)
                intent.setClass(this@GroupListAct, ChatRoomActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun updateUI() {

    }

    override fun requestData() {
        dialog!!.show()
        // Each call builds a new client, so a repeated call replaces the previous client and http.
        client = MyHttpClient(this, this, getString(R.string.API_FINDUPGROUPBYUSERID))
        http = InterfaceHttp(client)
        http!!.getFindupgroupbyuserid()
    }

    override fun initData() {
        requestData()
    }

    override fun onViewClick(v: View) {

    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)

        val requestCode = result.requestCode
        if (requestCode == InterfaceHttp.API_FINDUPGROUPBYUSERID) {
            dialog!!.dismiss()
            // The list may be null, and it is handed to the adapter as it is.
            val list = result.obj as List<GroupInfo>?
            val adapter = GroupAdapter(this, list)
            mulvGroup.adapter = adapter
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)

        // Null-checked here, unlike the success path, which dismisses with !!.
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }
}
