/*
 * Shows a paged list of the users waiting to join one group, fetched 20 at a time into the shared
 * mlist. initData reads the GroupInfo from the intent bundle, binds a UserAdapter over mlist and
 * requests page 1. Pull-down resets page to 1 and pull-up increments it. Each reply is stored in
 * totalBean, and updateUI then merges it into mlist and turns pull-up loading on or off. A failed
 * request rolls page back, and tapping a row opens PersonalInfoAct for that user with the group's
 * chat room id.
 */
package com.km.nationalcard.ui.group

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.adapter.UserAdapter
import com.km.nationalcard.bean.GroupInfo
import com.km.nationalcard.bean.GroupMemberPage
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.personal.PersonalInfoAct
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.widget.MyUseListView
import kotlinx.android.synthetic.main.activity_wait_in_group_list.*

class WaitInGroupListAct : BaseUnSwipeActivity(), MyUseListView.OnRefreshListener, AdapterView.OnItemClickListener {
    var groupInfo: GroupInfo? = null
    var memberAdapter: UserAdapter? = null
    var http: InterfaceHttp? = null

    var isFrist: Boolean = true
    var page = 1
    // Last page reply; total is the server-side count, list the current page.
    var totalBean: GroupMemberPage? = null
    var size = 20
    var mlist = ArrayList<UserInfo>()
    var dialog: Dialog? = null
    override fun updateUI() {

        // Example with total 45 and size 20: page 1 gives 20 rows, page 2 gives 40, page 3 gives
        // 45, which equals total, so pull-up is switched off. A new page is appended only while
        // mlist holds fewer rows than total.
        if (totalBean != null) {
            // A pull-down refresh comes back as page 1, so the old rows are dropped before the
            // fresh ones are added.
            if (page == 1) {
                mlist.clear()
            }
            // With a total of 0 the list view is hidden entirely.
            mulvList?.visibility = if (totalBean?.total!! < 1) View.GONE else View.VISIBLE
            if (mlist!!.size < totalBean!!.total!!) {
                mlist!!.addAll(totalBean!!.list!!)
                memberAdapter!!.refresh(mlist)
                mulvList!!.setPullUpRefresh(true)
            }
            if (mlist!!.size == totalBean!!.total) {
                mulvList!!.setPullUpRefresh(false)
            }
        }
    }

    override fun initView() {
        setTitle(R.string.wait_in_group)
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        dialog = DialogCreator.createLoadingDialog(this, this.getString(R.string.jmui_loading))
        mulvList.setPullUpRefreshListener(this)
        mulvList.setOnItemClickListener(this)
        mulvList.setPullDownRefreshListener(object : MyUseListView.OnRefreshListener {
            override fun onRefresh(lv: MyUseListView?, frist: Boolean) {
                isFrist = false
                page = 1
                requestData()
            }
        })

    }

    override fun initData() {
        var bundle: Bundle? = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            // groupInfo stays null without the bundle; onItemClick reads its jpChatRoomId.
            groupInfo = bundle?.getSerializable(Constants.FLAG3) as GroupInfo
        }
        // The adapter is built once over mlist, so later refresh calls reuse the same list
        // instance.
        if (memberAdapter == null) {
            memberAdapter = UserAdapter(this, mlist)
        }
        mulvList.setAdapter(memberAdapter)
        requestData()
    }

    override fun requestData() {
        dialog!!.show()
        client = MyHttpClient(this, this, this.getString(R.string.API_GETWAITJOINGROUPNEW))
        http = InterfaceHttp(client)
        http!!.getWaitInGroupList2(page, size)
    }

    override fun onViewClick(v: View) {

    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        // The same callbacks receive every request made by this screen, so only the wait-to-join
        // reply is handled.
        if (result.requestCode == InterfaceHttp.API_GETWAITJOINGROUPNEW) {
            dialog!!.dismiss()
            totalBean = result.obj as GroupMemberPage?
            updateUI()
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (result.requestCode == InterfaceHttp.API_GETWAITJOINGROUPNEW) {
            dialog?.dismiss()
            // If loading page 3 fails, page goes back to 2 so the next pull-up asks for page 3
            // again; a failed page-1 request leaves page at 1.
            if (page > 1) page--
            mulvList.onRefreshComplete()
        }
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_wait_in_group_list
    }

    override fun onRefresh(lv: MyUseListView?, first: Boolean) {
        isFrist = false
        page++
        requestData()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        var item: UserInfo? = parent!!.getItemAtPosition(position) as UserInfo
        var bundle: Bundle? = Bundle()
        // The tapped user, the int 1 under FLAG2 and the group's chat room id are packed into one
        // bundle, which is sent as the FLAG extra.
        bundle!!.putSerializable(Constants.FLAG, item!!)
        bundle!!.putInt(Constants.FLAG2, 1)
        bundle!!.putLong(Constants.FLAG3, groupInfo!!.jpChatRoomId)

        val intent = Intent()
        intent.putExtra(Constants.FLAG, bundle)
        startAct(PersonalInfoAct::class.java, null, intent)
    }
}
