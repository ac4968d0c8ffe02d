/*
 * Shows a paged list of group members, either ranked by contribution through a statistics endpoint
 * or as a plain member list fetched by group id. initData reads pos, isOwer and groupInfo from the
 * incoming bundle, picks the request mode and sends the first request. Pull-down refresh sets page
 * back to 1 and pull-up increments it; both rebuild the shared drect and send the same kind of
 * request again. Replies come back through onRequestSuccess, keyed by request code, which stores
 * the page in totalBean and lets updateUI merge it into mlist. The filter dialog changes
 * chooseItem, which getType turns into the type code sent with contribution requests.
 */
package com.km.nationalcard.ui.group

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.adapter.ChooseShootAdapter
import com.km.nationalcard.adapter.MemberAdapter
import com.km.nationalcard.bean.GroupInfo
import com.km.nationalcard.bean.GroupMemberPage
import com.km.nationalcard.bean.ResultMemverPage
import com.km.nationalcard.bean.TDirect
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.personal.PersonalInfoAct
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.IdHelper
import com.km.nationalcard.widget.MyUseListView
import kotlinx.android.synthetic.main.activity_member_list.*

class GroupMemberListAct : BaseUnSwipeActivity(), MyUseListView.OnRefreshListener, AdapterView.OnItemClickListener {

    // Request codes are sent with each call and come back in result.requestCode, where
    // onRequestSuccess uses them to decide how to unpack result.obj: 99 for pos 0, 100 for an
    // owner at pos 1, 102 for a non-owner's plain member list.
    val CODE_OWERCLOSEFRI = 99
    val CODE_OWERGROUPFRI = 100
    val CODE_MEMBERGROUPFRI = 102
    // pos 0 shows the close-group-friends list with direct 1 and pos 1 shows group members; any
    // other value sends no request.
    var pos = 0
    var isOwer = false
    var isFrist = true
    // page counts from 1. Pull-down sets it to 1, pull-up increments it, and a failed request
    // moves it back when it is above 1.
    var page = 1
    var size = 20
    var memberAdapter: MemberAdapter? = null
    var groupInfo: GroupInfo? = null
    var http: InterfaceHttp? = null
    var totalBean: GroupMemberPage? = null
    // Collects rows across pages and is the same list handed to MemberAdapter.
    var mlist = ArrayList<UserInfo>()
    var dialog: Dialog? = null
    var mDialog: Dialog? = null
    var mWidth: Int = 0
    // These labels must match getType's strings exactly, or the type sent becomes -1.
    var itemList = arrayListOf("总览", "今日贡献", "昨日贡献", "本周贡献", "上周贡献", "本月贡献", "上月贡献")
    // One drect is reused for every refresh, and its direct, type or gid fields are overwritten
    // before each request.
    var drect = TDirect()
    var chooseItem = "总览"

    override fun initView() {
        setTitle("")
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        // Pull-down repeats the request initData made, but with page 1, so updateUI clears mlist
        // before adding the new rows.
        mulvList.setPullDownRefreshListener(object : MyUseListView.OnRefreshListener {
            override fun onRefresh(lv: MyUseListView?, first: Boolean) {
                isFrist = false
                page = 1
                if (pos == 0) {
                    drect.direct = 1
                    if (!CommUtil.isEmpty(chooseItem)) {
                        drect.type = getType(chooseItem)
                    }
                    getMemberList(drect, CODE_OWERCLOSEFRI)
                } else if (pos == 1) {
                    if (isOwer) {
                        drect.direct = 0
                        if (!CommUtil.isEmpty(chooseItem)) {
                            drect.type = getType(chooseItem)
                        }
                        getMemberList(drect, CODE_OWERGROUPFRI)
                    } else {
                        // The non-owner request sets gid instead of type, and needs a non-null
                        // groupInfo.
                        drect.gid = groupInfo!!.id
                        memberSeeMemberList(drect, CODE_MEMBERGROUPFRI)
                    }
                }
            }
        })
        mulvList.setPullUpRefreshListener(this)
        mulvList.setOnItemClickListener(this)

        tvChooseItem.setOnClickListener(this)
        tvChooseItem.text = getString(R.string.group_contr_all , "总览")
        var mectrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(mectrics)
        mWidth = mectrics.widthPixels
        // The loading dialog must exist before getMemberList or memberSeeMemberList runs, because
        // both call dialog!!.show().
        dialog = DialogCreator.createLoadingDialog(this@GroupMemberListAct, getString(R.string.jmui_loading))
    }

    // Builds a new client bound to this activity for the statistics endpoint and asks for one page
    // of contribution data. The reply arrives later through onRequestSuccess or onRequestError,
    // carrying the given code.
    fun getMemberList(direct: TDirect, code: Int) {
        dialog!!.show()
        setClient(com.km.nationalcard.common.MyHttpClient(this@GroupMemberListAct, this@GroupMemberListAct, getString(R.string.API_STATISTICTRANSACTIONDETAILSBYGIDANDUNITANDDATE)))
        http = InterfaceHttp(getClient())
        http!!.getContributionList(page, size, direct, code)
    }

    // Same pattern as getMemberList, but against the member-by-gid endpoint, which the caller
    // feeds with drect.gid.
    fun memberSeeMemberList(direct: TDirect, code: Int) {
        dialog!!.show()
        setClient(com.km.nationalcard.common.MyHttpClient(this@GroupMemberListAct, this@GroupMemberListAct, getString(R.string.API_GETMEMBERBYGID)))
        http = InterfaceHttp(getClient())
        http!!.getMemberByGid(page, size, direct, code)
    }

    override fun initData() {
        // All setup depends on the bundle stored under Constants.FLAG. Without it, no request is
        // sent and no adapter is attached.
        var bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            pos = bundle.getInt(Constants.FLAG2)
            isOwer = bundle.getBoolean(Constants.FLAG)
            groupInfo = bundle.getSerializable(Constants.FLAG3) as GroupInfo

            if (pos == 0) {
                setTitle(R.string.close_group_friends)
                drect.direct = 1
                drect.type = getType(chooseItem)
                getMemberList(drect, CODE_OWERCLOSEFRI)
            } else if (pos == 1) {
                setTitle(R.string.group_member)
                if (isOwer) {
                    drect.direct = 0
                    drect.type = getType(chooseItem)
                    getMemberList(drect, CODE_OWERGROUPFRI)
                } else {
                    // Non-owners get no filter button, because their request carries only gid and
                    // no type.
                    tvChooseItem.visibility = View.GONE

                    drect.gid = groupInfo!!.id
                    memberSeeMemberList(drect, CODE_MEMBERGROUPFRI)
                }
            }

            // The adapter's third argument is 0 for owners and 1 for everyone else.
            if (memberAdapter == null) {
                memberAdapter = MemberAdapter(this@GroupMemberListAct, mlist, if (isOwer) 0 else 1)
            }
            mulvList.adapter = memberAdapter
        }
    }
    
    override fun requestData() {

    }

    // Pull-up load increments page before requesting. If the request fails, onRequestError
    // decrements it again, so the next pull-up asks for the same page.
    override fun onRefresh(lv: MyUseListView?, first: Boolean) {
        isFrist = false
        page++
        if (pos == 0) {
            drect.direct = 1
            if (!CommUtil.isEmpty(chooseItem)) {
                drect.type = getType(chooseItem)
            }
            getMemberList(drect, CODE_OWERCLOSEFRI)
        } else if (pos == 1) {
            if (isOwer) {
                drect.direct = 0
                if (!CommUtil.isEmpty(chooseItem)) {
                    drect.type = getType(chooseItem)
                }
                getMemberList(drect, CODE_OWERGROUPFRI)
            } else {
                drect.gid = groupInfo!!.id
                memberSeeMemberList(drect, CODE_MEMBERGROUPFRI)
            }
        }
    }

    // Each known code dismisses the loading dialog and stores the page; the member-list reply
    // wraps its page inside ResultMemverPage. onRefreshComplete runs for every code, including
    // unknown ones.
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        if (result.requestCode == CODE_OWERCLOSEFRI) {
            dialog!!.dismiss()
            totalBean = result.obj as GroupMemberPage
            updateUI()
        } else if (result.requestCode == CODE_OWERGROUPFRI) {
            dialog!!.dismiss()
            totalBean = result.obj as GroupMemberPage
            updateUI()
        } else if (result.requestCode == CODE_MEMBERGROUPFRI) {
            dialog!!.dismiss()
            totalBean = (result.obj as ResultMemverPage).resultMemberByGids
            updateUI()
        }
        mulvList.onRefreshComplete()
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (dialog != null) {
            dialog!!.dismiss()
        }
        // Undoes the pull-up increment, and page 1 never drops to 0.
        if (page > 1) {
            page--
        }
        mulvList.onRefreshComplete()
    }

    // Page 1 replaces mlist, and later pages are appended only while mlist is smaller than total.
    // For example, with total 45 and size 20: page 1 gives 20 rows and page 2 gives 40, with
    // pull-up still enabled. Page 3 gives 45, which equals total and turns pull-up off.
    override fun updateUI() {
        if (totalBean != null) {
            if (page == 1) {
                mlist.clear()
            }

            if (mulvList != null) {
                // The list is hidden when total is below 1.
                mulvList.visibility = if (totalBean?.total!! < 1) View.GONE else View.VISIBLE
            }

            if (mlist.size < totalBean!!.total!!.toInt()) {
                mlist.addAll(totalBean!!.list!!)
                memberAdapter!!.refresh(mlist)
                mulvList.setPullUpRefresh(true)
            }

            if (mlist.size == totalBean!!.total) {
                mulvList.setPullUpRefresh(false)
            }

        }
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_member_list
    }

    // Opens PersonalInfoAct for the tapped user. Owners also pass mode 1 and the group's
    // jpChatRoomId, while others pass mode 0.
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        var info = parent!!.getItemAtPosition(position) as UserInfo
        var bundle = Bundle()
        bundle.putSerializable(Constants.FLAG, info)
        if (isOwer) {
            bundle.putInt(Constants.FLAG2, 1)
            bundle.putLong(Constants.FLAG3, groupInfo!!.jpChatRoomId)
        } else {
            bundle.putInt(Constants.FLAG2, 0)
        }
        val intent = Intent()
        intent.putExtra(Constants.FLAG, bundle)
        startAct(PersonalInfoAct::class.java, null, intent)
    }

    // The filter dialog is stretched to the screen width captured in initView and anchored to the
    // bottom of the screen.
    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tvChooseItem -> {

                val listener = View.OnClickListener { v ->
                    when (v.id) {
                        R.id.ivCancel -> {
                            mDialog!!.dismiss()
                        }
                    }
                }
                mDialog = createChooseItemDialog(this, listener)
                mDialog!!.window!!.setLayout(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                mDialog!!.show()
            }
        }
    }

    // Builds a 3-column grid of the period labels, with the current chooseItem passed to the
    // adapter. Picking a label closes mDialog, updates the button text and chooseItem, resets page
    // to 1 and requests the list again.
    fun createChooseItemDialog(context: Context, listener: View.OnClickListener): Dialog {
        val dialog = Dialog(context, IdHelper.getStyle(context, "jmui_default_dialog_style"))
        val view = LayoutInflater.from(context).inflate(R.layout.layout_group_member_shoot, null)
        dialog.setContentView(view)
        view.findViewById<ImageView>(R.id.ivCancel).setOnClickListener { dialog.dismiss() }

        val recyclerView = view.findViewById<RecyclerView>(R.id.rvChooseTye)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.isNestedScrollingEnabled = false
        var adapter = ChooseShootAdapter(this, itemList, chooseItem)
        adapter.setOnItemClickListener(object : ChooseShootAdapter.OnitemClickListener {
            override fun onitemClick(content: String?) {
                if (mDialog != null) {
                    mDialog!!.dismiss()
                }
                tvChooseItem.text = getString(R.string.group_contr_all , content)
                chooseItem = content!!

                // This uses a fresh local TDirect rather than the drect field. Any pos other than
                // 0 takes the owner request; non-owners at pos 1 never reach this point, because
                // initData hides the button.
                val drect = TDirect()
                page = 1
                if (pos == 0) {
                    drect.direct = 1
                    drect.type = getType(chooseItem)
                    getMemberList(drect, CODE_OWERCLOSEFRI)
                } else {
                    drect.direct = 0
                    drect.type = getType(chooseItem)
                    getMemberList(drect, CODE_OWERGROUPFRI)
                }
            }
        })
        recyclerView.adapter = adapter

        // Back and outside taps cannot close the dialog; only ivCancel or picking an item
        // dismisses it.
        dialog.setCancelable(false)
        val window = dialog.window!!
        window.setGravity(Gravity.BOTTOM) //可以设置dialog显示的位置
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    // Maps a label to a type code from 0 to 6, in the order of itemList. For example, "本周贡献" gives
    // 3, and any unknown label gives -1.
    fun getType(content: String): Int {
        when (content) {
            "总览" -> return 0
            "今日贡献" -> return 1
            "昨日贡献" -> return 2
            "本周贡献" -> return 3
            "上周贡献" -> return 4
            "本月贡献" -> return 5
            "上月贡献" -> return 6
        }
        return -1
    }
}
