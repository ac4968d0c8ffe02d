/*
 * Loads an IM group's members from JMessageClient through a callback and lists them by display
 * name, leaving me out. Tapping one ends the screen with that member as the result. choose starts
 * it for request code 31 with the group id as a string extra, which initData parses to a long.
 * members is replaced when the group info arrives and indexes the rows in order.
 */
package com.km.nationalcard.ui.group

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.callback.GetGroupInfoCallback
import cn.jpush.im.android.api.model.GroupInfo
import cn.jpush.im.android.api.model.UserInfo
import com.km.nationalcard.R
import com.km.nationalcard.application.JGApplication
import com.km.nationalcard.common.BaseUnSwipeActivity

/**
 * Choose who gets an incentive red packet: the members of the IM group, without me. The choice
 * goes back with result code 31, "targetId" (the member's IM user name) and "nickName".
 */
class ChooseInbsObjectAct : BaseUnSwipeActivity(), AdapterView.OnItemClickListener {
    var members = ArrayList<UserInfo>()

    override fun initLayoutId(): Int {
        return R.layout.activity_choose_inbs_object
    }

    override fun initView() {
        setTitle("选择激励对象")
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        findViewById<ListView>(R.id.lvMember).onItemClickListener = this
    }

    override fun initData() {
        // A missing or non-numeric id returns early, leaving the list empty.
        val id = intent.getStringExtra(JGApplication.GROUP_ID)?.toLongOrNull() ?: return
        JMessageClient.getGroupInfo(id, object : GetGroupInfoCallback() {
            override fun gotResult(code: Int, msg: String?, info: GroupInfo?) {
                // A nonzero code or missing info leaves the list as it was, with no message shown.
                if (code != 0 || info == null) return
                // If my info is null, me is null, and the filter keeps every member whose userName
                // is set.
                val me = JMessageClient.getMyInfo()?.userName
                members = ArrayList(info.groupMembers.filter { it.userName != me })
                findViewById<ListView>(R.id.lvMember).adapter = ArrayAdapter(this@ChooseInbsObjectAct,
                        android.R.layout.simple_list_item_1, members.map { it.displayName })
            }
        })
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val u = members[position]
        setResult(31, Intent().putExtra("targetId", u.userName).putExtra("nickName", u.displayName))
        finish()
    }

    override fun requestData() {}
    override fun updateUI() {}
    override fun onViewClick(v: View) {}

    companion object {
        fun choose(act: Activity, chatRoomId: String) {
            act.startActivityForResult(Intent(act, ChooseInbsObjectAct::class.java).putExtra(JGApplication.GROUP_ID, chatRoomId), 31)
        }
    }
}
