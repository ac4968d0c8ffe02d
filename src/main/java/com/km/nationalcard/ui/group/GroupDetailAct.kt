/*
 * Shows a chat group's details and lets the user act on them. The group id comes from the
 * launching intent in initData. Each onResume shows the loading dialog and requests the group by
 * that id, and onRequestSuccess stores the returned GroupInfo and hands it to updateUI(GroupInfo).
 * That method branches on whether the current user owns the group: owners get two member-list
 * requests plus the ban switch, wallet and level views, while others get one member list and have
 * those views hidden. Responses arrive in onRequestSuccess or onRequestError and are told apart by
 * request code; the groupInfo, isower and conv fields set there drive later clicks and the back
 * result.
 */
package com.km.nationalcard.ui.group

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.api.BasicCallback

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.hy.frame.widget.CircleImageView
import com.km.nationalcard.R
import com.km.nationalcard.adapter.MemberAdapter
import com.km.nationalcard.application.JGApplication
import com.km.nationalcard.bean.GroupInfo
import com.km.nationalcard.bean.GroupMemberPage
import com.km.nationalcard.bean.ResultMemverPage
import com.km.nationalcard.bean.TDirect
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.personal.PersonalInfoAct
import com.km.nationalcard.ui.personal.ReportAct
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.widget.MyListView

/**
 * 群组详情
 */
class GroupDetailAct : BaseUnSwipeActivity(),AdapterView.OnItemClickListener{

    override fun updateUI() {

    }
    override fun requestData() {

    }
    
    /**
     * Replaced on every request along with the inherited client, so it wraps the client of the
     * most recent call.
     */
    var http:InterfaceHttp?=null
    var groupId:Long=0
    var groupInfo:GroupInfo?=null
    /**
     * Request codes passed into the member-list calls and matched against result.requestCode in
     * onRequestSuccess to pick the list a response fills: 99 and 100 are the owner's two lists,
     * and 102 is the non-owner's single list.
     */
    val CODE_OWERCLOSEFRI=99
    val CODE_OWERGROUPFRI=100
    val CODE_MEMBERGROUPFRI=102
    var isower=false
    var owerId=0
    /**
     * Holds only the last TDirect built in updateUI; the owner branch builds two in turn, so
     * afterwards this is the one with direct 0.
     */
    var drect:TDirect?=null
    var conv:Conversation?=null
    
    /**
     * groupId stays 0 when the intent carries no bundle under Constants.FLAG, and the group
     * request then goes out with 0.
     */
    override fun initData() {
        var bd=intent.getBundleExtra(Constants.FLAG)
        if (bd!=null){
            groupId=bd.getLong(Constants.FLAG)
        }
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_group_detail
    }

    override fun initView() {
        setTitle(R.string.keepower_group_info)
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        findViewById<RelativeLayout>(R.id.rlPowerValue).setOnClickListener(this)
        findViewById<TextView>(R.id.tvGroupMenberAll).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCloseMenberAll).setOnClickListener(this)
        findViewById<TextView>(R.id.tvUpgrade).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layReport).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layNotice).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layWaitInGroup).setOnClickListener(this)
        findViewById<MyListView>(R.id.lvCloseFri).setOnItemClickListener(this)
        findViewById<MyListView>(R.id.lvGroupFri).setOnItemClickListener(this)
        // The Switch has already toggled itself when this listener runs, so isChecked is the state
        // the user asked for: checked sends 1 and unchecked sends 0 to the IM group's no-disturb
        // setting. A separate local loading dialog is used here, not the dialog field.
        findViewById<Switch>(R.id.swNotDisturb).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var dialog=DialogCreator.createLoadingDialog(this@GroupDetailAct,getString(R.string.processing))
                dialog.show()
              
                // conv is set only in updateUI, so a tap before the group info has loaded takes
                // the else branch, which flips the switch back and sends nothing.
                if (conv!=null){
                  
                    var groupInfo=conv!!.targetInfo as cn.jpush.im.android.api.model.GroupInfo
                    groupInfo.setNoDisturb(if (findViewById<Switch>(R.id.swNotDisturb).isChecked())1 else 0,object :BasicCallback(){
                        override fun gotResult(responseCode: Int, responseMessage: String?) {
                            if (dialog!=null){
                                if (dialog.isShowing()){
                                    dialog.dismiss()
                                }
                            }
                           
                            // Only code 0 counts as success, and the toast reads the switch to say
                            // whether the mode is now on or off.
                            if (responseCode==0){
                                if (findViewById<Switch>(R.id.swNotDisturb).isChecked()){
                                    MyToast.show(this@GroupDetailAct,"成功设置免打扰")
                                }else{
                                    MyToast.show(this@GroupDetailAct,"成功取消免打扰")
                                }
                               
                            }else {
                                // 设置失败时恢复开关状态
                                if (findViewById<Switch>(R.id.swNotDisturb).isChecked()){
                                    findViewById<Switch>(R.id.swNotDisturb).setChecked(false)
                                }else{
                                    findViewById<Switch>(R.id.swNotDisturb).setChecked(true)
                                }
                                MyToast.show(this@GroupDetailAct,"设置失败")
                            }
                        }

                    })
                } else {
                    dialog.dismiss()
                    findViewById<Switch>(R.id.swNotDisturb).setChecked(!findViewById<Switch>(R.id.swNotDisturb).isChecked())
                }
            }
        })
        findViewById<Switch>(R.id.swForbidden).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                silence()
            }
            
        })
        
        // This is the shared loading dialog for the group-info and ban requests. getGroupInfo_2
        // and silence both use dialog!!, so this assignment must come before either runs.
        dialog=DialogCreator.createLoadingDialog(this,getString(R.string.jmui_loading))
        var fromAsset = Typeface.createFromAsset(assets,
                "fonts/DIN-Alternate-Bold.ttf")
        findViewById<TextView>(R.id.tvValue).setTypeface(fromAsset)
        findViewById<TextView>(R.id.tvChangeValue).setTypeface(fromAsset)
    }

    var page:GroupMemberPage?=null
    
    var dialog:Dialog?=null
    /**
     * Called from every onResume, so returning from any screen started here reloads the group and,
     * through updateUI, its member lists.
     */
    fun getGroupInfo_2(){//获取群信息
        dialog!!.show()
        client= MyHttpClient(this,this,getString(R.string.API_FINDGROUPINFOBYID))
        http=InterfaceHttp(client)
        http!!.getGroupInfo(groupId)
    }

    /**
     * Owner-side list request; code is the value onRequestSuccess later finds in
     * result.requestCode, which routes the reply to lvCloseFri (direct 1) or lvGroupFri (direct
     * 0).
     */
    fun getMemberList(direct: TDirect,code:Int){//群好友列表
        client= MyHttpClient(this,this,getString(R.string.API_STATISTICTRANSACTIONDETAILSBYGIDANDUNITANDDATE))
        http=InterfaceHttp(client)
        http!!.getContributionList(1,5,direct,code)
    }
    
    /**
     * Non-owner counterpart: direct carries the group id in gid instead of a direction, and the
     * reply is routed by CODE_MEMBERGROUPFRI.
     */
    fun memberSeeMemberList(direct: TDirect,code:Int){
        client= MyHttpClient(this,this,getString(R.string.API_GETMEMBERBYGID))
        http=InterfaceHttp(client)
        http!!.getMemberByGid(1,5,direct,code)
    }
    /**
     * Sends the whole-group ban state from swForbidden, which has already toggled when its click
     * listener calls this: checked sends 1, unchecked sends 0. If the request fails,
     * onRequestError flips the switch back.
     */
    fun silence(){
        var array=ArrayList<String>()
        dialog!!.show()
        client= MyHttpClient(this,this,getString(R.string.API_SILENCE))
        http=InterfaceHttp(client)
        http!!.silence(1,array,if (findViewById<Switch>(R.id.swForbidden).isChecked())1 else 0)
    }

    /**
     * Returns the group name and member count to the caller with RESULT_CODE_CHAT_DETAIL, reusing
     * the launching intent as the result. The count sent is groupInfo.number as it is, not the
     * reduced figure shown on screen. Any exception while building the result still ends in
     * finish(), so the screen closes either way.
     */
    override fun onBackPressed() {
       
        if (groupInfo==null){
            finish()
        }
        try {
            intent.putExtra(JGApplication.CONV_TITLE,groupInfo!!.name)
            intent.putExtra(JGApplication.MEMBERS_COUNT,groupInfo!!.number)
            setResult(JGApplication.RESULT_CODE_CHAT_DETAIL,intent)
            finish()
        }catch (e:Exception){
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        getGroupInfo_2()
    }
    /**
     * Fills the screen from a loaded GroupInfo and fires the member-list requests, so every
     * group-info response also reloads the lists. It also looks up the IM conversation for
     * groupId, which the no-disturb switch needs. Example for the member label: number 20 with
     * notJoinNum 3 shows "17成员".
     */
    fun updateUI(groupInfo:GroupInfo){
        isower=groupInfo.isOwn
        owerId=groupInfo.userId
        conv= JMessageClient.getGroupConversation(groupId)
        if (isower){
         
            findViewById<LinearLayout>(R.id.layCloseFri).visibility= View.VISIBLE
            setHeaderRightTxt(R.string.edit)
            // A separate TDirect is built for each request so that each call keeps its own
            // direction: 1 for lvCloseFri and 0 for lvGroupFri.
            drect=TDirect()
            drect!!.direct=1
            getMemberList(drect!!,CODE_OWERCLOSEFRI)
            drect=TDirect()
            drect!!.direct=0
            getMemberList(drect!!,CODE_OWERGROUPFRI)
            // An isTotalBan of 1 shows as checked, and any other value shows as unchecked.
            findViewById<Switch>(R.id.swForbidden).setChecked(if (groupInfo.isTotalBan==1)true else false)
            findViewById<LinearLayout>(R.id.layWaitInGroup).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlPowerValue).visibility = View.VISIBLE
            if (groupInfo.isChallenge==0){//没有开启答题时
                findViewById<TextView>(R.id.tvNotClock).visibility = View.VISIBLE
            }
            // The blank text and purple background set here stay for any level outside 0 to 15,
            // which leaves an empty purple badge. Only levels 1 to 12 write the number; levels 0
            // and 13 to 15 show an image alone.
            findViewById<TextView>(R.id.tvLevel).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvLevel).text = ""
            findViewById<TextView>(R.id.tvLevel).setBackgroundResource(R.drawable.icon_purple)
            when(groupInfo.level){
                0->{//0级
                    findViewById<TextView>(R.id.tvLevel).setBackgroundResource(R.drawable.icon_zero)
                }
                1,2,3,4,5,6,7,8,9,10,11,12->{//1-12级   数字
                    findViewById<TextView>(R.id.tvLevel).setBackgroundResource(R.drawable.icon_purple)
                    findViewById<TextView>(R.id.tvLevel).text = groupInfo.level.toString()
                }
                13->{//13点
                    findViewById<TextView>(R.id.tvLevel).setBackgroundResource(R.mipmap.level_ic_jiedian)
                }
                14->{//14点
                    findViewById<TextView>(R.id.tvLevel).setBackgroundResource(R.mipmap.me_ic_jiedian_white)
                }
                15->{//15点
                    findViewById<TextView>(R.id.tvLevel).setBackgroundResource(R.mipmap.me_ic_jiedian_black)
                }
            }
        }else{
            drect=TDirect()
            drect!!.gid=groupInfo.id
            memberSeeMemberList(drect!!,CODE_MEMBERGROUPFRI)
            // For non-owners the ban row, close-friends block, upgrade link and wallet row are
            // hidden or removed, so their click handlers cannot be reached from the screen.
            findViewById<LinearLayout>(R.id.layForbidden).visibility=View.GONE
            findViewById<View>(R.id.viewForbidden).visibility=View.GONE
            findViewById<LinearLayout>(R.id.layCloseFri).visibility=View.GONE

            findViewById<TextView>(R.id.tvUpgrade).visibility=View.INVISIBLE
            findViewById<ImageView>(R.id.ivArrow).visibility=View.INVISIBLE
            findViewById<RelativeLayout>(R.id.rlPowerValue).visibility=View.GONE
        }
        // Text fields are overwritten only when the value is non-empty, so an empty value leaves
        // whatever the layout or an earlier load put there.
        if (HyUtil.isNoEmpty(groupInfo.introduction)){
            findViewById<TextView>(R.id.tvIntroduce).text=groupInfo.introduction
        }
        if (HyUtil.isNoEmpty(groupInfo.name)){
            findViewById<TextView>(R.id.tvGroupName).text=groupInfo.name
        }
        //成员数=群总人数-预加入未同意人数
        findViewById<TextView>(R.id.tvPeopleCount).text=(groupInfo.number-groupInfo.notJoinNum).toString() + "成员"
        // balanceLock is formatted by Arith.numberFormat3 and shown in the DIN font that initView
        // set on this view.
        findViewById<TextView>(R.id.tvValue).text=Arith.numberFormat3(groupInfo.balanceLock)
        if (HyUtil.isNoEmpty(groupInfo.photo)){
            ComUtil.displayImage(findViewById<CircleImageView>(R.id.civPhoto), groupInfo.photo!!)
        }
        if (HyUtil.isNoEmpty(groupInfo.notice)){
            findViewById<TextView>(R.id.tvNotice).text=groupInfo.notice
        }
        // Mirrors the IM side's no-disturb flag: 1 checks the switch and any other value unchecks
        // it. With no conversation, the switch keeps its current state.
        if (conv!=null){
            var groupInfo=conv!!.targetInfo as cn.jpush.im.android.api.model.GroupInfo
            findViewById<Switch>(R.id.swNotDisturb).setChecked(if (groupInfo.noDisturb==1)true else false)
        }
    }
    
    /**
     * Opens EditGroupInfoAct with the current groupInfo under Constants.FLAG. The header-right
     * text that leads here is set only in the owner branch of updateUI.
     */
    override fun onRightClick() {
        super.onRightClick()
        var bd=Bundle()
        bd.putSerializable(Constants.FLAG,groupInfo)
        var intent=Intent()
        intent.putExtra(Constants.FLAG,bd)
        startAct(EditGroupInfoAct::class.java,null,intent)
    }
    
    override fun onViewClick(v: View) {
        when(v.id){
            // Non-owners get no action from this row, and updateUI also hides it for them.
            R.id.rlPowerValue->{
                if (isower){
                    if (groupInfo==null){
                        MyToast.show(this,"数据异常，请退出重试")
                        return
                    }
                    var bd=Bundle()
                    bd.putSerializable(Constants.FLAG,groupInfo)

                    var intent= Intent()
                    intent.putExtra(Constants.FLAG,bd)
                    startAct(GroupWalletAct::class.java,null,intent)
                }
            }
            // This branch and the next open the same member-list screen with the owner flag,
            // groupInfo and a mode in FLAG2: 1 from this link and 0 from tvCloseMenberAll.
            R.id.tvGroupMenberAll->{
                if (groupInfo==null){
                    MyToast.show(this,"数据异常，请退出重试")
                    return
                }
                var bd=Bundle()
                bd.putBoolean(Constants.FLAG,isower)
                bd.putInt(Constants.FLAG2,1)
                bd.putSerializable(Constants.FLAG3,groupInfo)
                var intent=Intent()
                intent.putExtra(Constants.FLAG,bd)
                startAct(GroupMemberListAct::class.java,null,intent)
            }
            R.id.tvCloseMenberAll->{
                if (groupInfo==null){
                    MyToast.show(this,"数据异常，请退出重试")
                    return
                }
                var bd=Bundle()
                bd.putBoolean(Constants.FLAG,isower)
                bd.putInt(Constants.FLAG2,0)
                bd.putSerializable(Constants.FLAG3,groupInfo)
                var intent=Intent()
                intent.putExtra(Constants.FLAG,bd)
                startAct(GroupMemberListAct::class.java,null,intent)
            }
            R.id.tvUpgrade->{
                startAct(GroupWebUpgradeAct::class.java)
            }
            R.id.layReport->{
                startAct(ReportAct::class.java)
            }
            // Passes groupInfo and, under FLAG2, 1 for owners or 0 for everyone else.
            R.id.layNotice->{
                if (groupInfo==null){
                    MyToast.show(this,"数据异常，请退出重试")
                    return
                }
                var bd=Bundle()
                bd.putSerializable(Constants.FLAG,groupInfo)
                bd.putInt(Constants.FLAG2,if(isower)1 else 0)
                var intent= Intent()
                intent.putExtra(Constants.FLAG,bd)
                startAct(GroupNoticeAct::class.java,null,intent)
            }
            // Unlike the other branches, the group goes under FLAG3 inside the FLAG bundle here,
            // not under FLAG.
            R.id.layWaitInGroup->{
                if (groupInfo==null){
                    MyToast.show(this,"数据异常，请退出重试")
                    return
                }
                var bd=Bundle()
                bd.putSerializable(Constants.FLAG3,groupInfo)
                var intent= Intent()
                intent.putExtra(Constants.FLAG,bd)
                startAct(WaitInGroupListAct::class.java,null,intent)
            }
        }
    }
    
    /**
     * Routes on requestCode: two API constants for group info and the ban, and three local codes
     * for the member lists. Only the group-info and ban branches dismiss the shared dialog, since
     * only those requests showed it.
     */
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        var obj:Any?
        when(result.requestCode){
            InterfaceHttp.API_FINDGROUPINFOBYID->{//群信息
                if (dialog!!.isShowing){
                    dialog!!.dismiss()
                }
                // A null payload leaves both groupInfo and the screen unchanged.
                if (result.obj!=null){
                    obj=result.obj
                    groupInfo=obj as GroupInfo?
                    updateUI(groupInfo!!)
                }
            }
            // total fills the count label; the adapter's third argument is 1 only for
            // non-owners.
            CODE_OWERCLOSEFRI->{//群主界面,关闭好友列表 
                // Owner replies carry a GroupMemberPage directly, and isower is true on this path,
                // so the adapter gets 0.
                obj=result.obj as GroupMemberPage?
                findViewById<TextView>(R.id.tvGroupCloseNum).setText(getString(R.string.close_group_friends_number,obj!!.total.toString()))
                findViewById<MyListView>(R.id.lvCloseFri).adapter= MemberAdapter(this,obj!!.list,(if(isower)0 else 1))
            }
            CODE_OWERGROUPFRI->{//群主界面,所有群好友列表
                obj=result.obj as GroupMemberPage?
                findViewById<TextView>(R.id.tvGroupMemberNum).setText(getString(R.string.group_member_number,obj!!.total.toString()))
                findViewById<MyListView>(R.id.lvGroupFri).adapter= MemberAdapter(this,(obj!!.list),(if(isower)0 else 1))
            }
            CODE_MEMBERGROUPFRI->{//群成员
                // Fills the same views as CODE_OWERGROUPFRI, but reads total and list from the
                // page nested in resultMemberByGids.
                obj=result.obj as ResultMemverPage?
                findViewById<TextView>(R.id.tvGroupMemberNum).setText(getString(R.string.group_member_number,obj!!.resultMemberByGids!!.total.toString()))
                findViewById<MyListView>(R.id.lvGroupFri).adapter= MemberAdapter(this,(obj!!.resultMemberByGids!!.list),(if(isower)0 else 1))
            }
            InterfaceHttp.API_SILENCE->{//全群禁言
                if (dialog!!.isShowing){
                    dialog!!.dismiss()
                }
                MyToast.show(this,"操作成功")
            }
        }
    }

    /**
     * Member-list failures get only the base-class handling, so those lists keep their previous
     * contents.
     */
    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        when(result.requestCode){
            InterfaceHttp.API_FINDGROUPINFOBYID->{
                if (dialog!!.isShowing){
                    dialog!!.dismiss()
                }
            }
            InterfaceHttp.API_SILENCE->{
                if (dialog!!.isShowing){
                    dialog!!.dismiss()
                }
                MyToast.show(this,"操作失败")
                // The switch moved when it was tapped, so flipping it again restores the state it
                // had before the tap.
                findViewById<Switch>(R.id.swForbidden).setChecked(!findViewById<Switch>(R.id.swForbidden).isChecked)
            }
        }
    }

    /**
     * Serves both lvCloseFri and lvGroupFri, and the tapped item must be a UserInfo. Owners pass 1
     * and the group id to PersonalInfoAct; everyone else passes 0 and no id.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        var uInfo=parent!!.getItemAtPosition(position) as UserInfo
        var bd=Bundle()
        bd.putSerializable(Constants.FLAG,uInfo)
        if (isower){
            bd.putInt(Constants.FLAG2,1)
            bd.putLong(Constants.FLAG3,groupId)
        }else{
            bd.putInt(Constants.FLAG2,0)
        }
        var intent=Intent()
        intent.putExtra(Constants.FLAG,bd)
        startAct(PersonalInfoAct::class.java,null,intent)
        
    }
}
