/*
 * Shows another user's profile and lets the viewer add them, message them, blacklist them or mute
 * them in a group. initData reads the passed user and an optional group context from the intent,
 * then getInfo asks the server for the full profile. onRequestSuccess stores the reply in userInfo
 * and calls updateUI, which builds one of two layouts from the friend flag: non-friends get
 * add-friend and a blacklist switch, friends get send-message, an edit header button and their
 * group details. Each request shows the shared loading dialog and replaces client and http; the
 * callbacks dismiss the dialog and, on failure, put the blacklist or mute switch back.
 */
package com.km.nationalcard.ui.personal

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.Conversation

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.hy.frame.widget.CircleImageView
import com.km.nationalcard.R
import com.km.nationalcard.application.JGApplication
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.entity.Event
import com.km.nationalcard.entity.EventType
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.activity.ChatActivity
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DateUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.ToolUtils

import org.greenrobot.eventbus.EventBus

/**
 * @Description: 个人资料
 */
class PersonalInfoAct : BaseUnSwipeActivity() {

    /**
     * Profile returned by the friend-info request; it stays null until that reply arrives, and
     * silence, updateUI and the click handlers dereference it with !!, so they assume it is
     * already set.
     */
    var userInfo: UserInfo?=null

    /**
     * Rebuilt for every request around a new client whose API string picks the endpoint; replies
     * come back through onRequestSuccess or onRequestError.
     */
    var http: InterfaceHttp?=null

    /**
     * Created in initView, which has to run before initData, because getInfo shows it straight
     * away.
     */
    var dialog: Dialog?=null

    var isc: Boolean = false
    /**
     * Read from Constants.FLAG2; 1 marks a group context, which loads groupId and conv and shows
     * the mute row.
     */
    var pos = 0
    /**
     * Read from Constants.FLAG3 only when pos is 1; otherwise it stays 0.
     */
    var groupId = 0L
    /**
     * Group conversation from the local JMessage client; it can be null, and then the mute switch
     * keeps its layout state.
     */
    var conv: Conversation?=null
    /**
     * True only while setBlackSwitch changes the switch from code, so the checked-change listener
     * updates the row without sending a request.
     */
    private var reverting = false

    override fun initLayoutId(): Int {
        return R.layout.activity_personal_info
    }

    override fun initView() {
        setTitle(R.string.personal_info)
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        findViewById<LinearLayout>(R.id.layAddFriend).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.laySendMsg).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layReport).setOnClickListener(this)
        dialog = DialogCreator.createLoadingDialog(this@PersonalInfoAct, getString(R.string.jmui_loading))
        // A click listener, not a checked-change listener, so setting isChecked from updateUI or
        // onRequestError never sends a silence request.
        findViewById<Switch>(R.id.swForbidden).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                silence()
            }
        })
    }

    override fun initData() {
        // The bundle and the user inside it share the Constants.FLAG key; the passed user only
        // supplies jpushName, and the screen shows the server's copy.
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            val data = bundle.getSerializable(Constants.FLAG) as UserInfo
            pos = bundle.getInt(Constants.FLAG2)
            if (pos == 1) {
                groupId = bundle.getLong(Constants.FLAG3)
                conv = JMessageClient.getGroupConversation(groupId)
            }
            if (data != null) {
                getInfo(data.jpushName!!)
            }
        }
    }

    /**
     * Starts the profile fetch; the reply lands in onRequestSuccess under
     * API_FINDFRIENDINFOBYFRIENDID.
     */
    fun getInfo(jpushName: String) {
        dialog!!.show()
        client = com.km.nationalcard.common.MyHttpClient(this, this, getString(R.string.API_FINDFRIENDINFOBYFRIENDID))
        http = InterfaceHttp(client)
        http!!.getFriendInfo(jpushName)
    }

    /**
     * The blacklist endpoints take a list, so the single name is wrapped in a one-element list.
     */
    fun addBlackList(jpushName: String) {
        dialog!!.show()
        client = com.km.nationalcard.common.MyHttpClient(this, this, getString(R.string.API_ADDBLACKLIST))
        http = InterfaceHttp(client)
        val list = arrayListOf<String>()
        list.add(jpushName)
        http!!.addBlackList(list)
    }

    fun removeBlackList(jpushName: String) {
        dialog!!.show()
        client = com.km.nationalcard.common.MyHttpClient(this, this, getString(R.string.API_REMOVEBLACKLIST))
        http = InterfaceHttp(client)
        val list = arrayListOf<String>()
        list.add(jpushName)
        http!!.RemoveBlackList(list)
    }

    /**
     * Runs after the switch has already toggled, so its new state is sent: checked gives 1,
     * unchecked gives 0.
     */
    fun silence() {
        val list = arrayListOf<String>()
        list.add(userInfo!!.jpushName!!)
        dialog!!.show()
        client = com.km.nationalcard.common.MyHttpClient(this, this, getString(R.string.API_SILENCE))
        http = InterfaceHttp(client)
        http!!.silence(0, list, if (findViewById<Switch>(R.id.swForbidden).isChecked) 1 else 0)
    }

    @SuppressLint("SetTextI18n")
    override fun updateUI() {
        // Each field is written only when non-empty, so the layout's default text stays for
        // missing values.
        if (HyUtil.isNoEmpty(userInfo!!.photo))
            ComUtil.displayImage(findViewById<CircleImageView>(R.id.civPhoto), userInfo!!.photo!!)
        if (HyUtil.isNoEmpty(userInfo!!.nickname))
            findViewById<TextView>(R.id.tvName).text = userInfo!!.nickname
        if (HyUtil.isNoEmpty(userInfo!!.email))
            findViewById<TextView>(R.id.tvPhone).text = ToolUtils.replaceEmail(userInfo!!.email)
        // Runs after the email line and writes the same view, so when both are set the masked
        // phone replaces the masked email.
        if (HyUtil.isNoEmpty(userInfo!!.mobilePhone))
            findViewById<TextView>(R.id.tvPhone).text = ToolUtils.replacePhone(userInfo!!.mobilePhone)
        if (HyUtil.isNoEmpty(userInfo!!.autograph))
            findViewById<TextView>(R.id.tvIntroduce).text = userInfo!!.autograph
        // friend 0 means not a friend: no register time, add-friend shown unless blacklisted,
        // online state shown.
        if (userInfo!!.friend == 0) {
            findViewById<TextView>(R.id.tvRegisterTime).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.layAddFriend).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.laySendMsg).visibility = View.GONE
            findViewById<View>(R.id.viewAddBlackList).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layAddBlackList).visibility = View.VISIBLE
            // Set before the listener below is attached, so the starting state sends no request.
            findViewById<Switch>(R.id.swBlackList).isChecked = (userInfo!!.black == 1)
            if (findViewById<Switch>(R.id.swBlackList).isChecked) {
                findViewById<LinearLayout>(R.id.layAddFriend).visibility = View.GONE
            }
            // The add-friend row is hidden or shown right away, without waiting for the blacklist
            // response; a failed request flips the switch back, which restores the row but sends
            // no request.
            findViewById<Switch>(R.id.swBlackList).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isChecked) {
                        if (!reverting) addBlackList(userInfo!!.jpushName!!)
                        findViewById<LinearLayout>(R.id.layAddFriend).visibility = View.GONE
                    } else {
                        if (!reverting) removeBlackList(userInfo!!.jpushName!!)
                        findViewById<LinearLayout>(R.id.layAddFriend).visibility = View.VISIBLE
                    }
                }

            })
            if (userInfo!!.online == 1) {
                findViewById<TextView>(R.id.tvState).text = getString(R.string.online)
            } else {
                findViewById<TextView>(R.id.tvState).text = getString(R.string.offline)
            }
        } else {
            // Friend layout: register time, edit button, send-message and the friend's group
            // details.
            findViewById<TextView>(R.id.tvRegisterTime).visibility = View.VISIBLE
            setHeaderRightTxt(R.string.edit)
            findViewById<LinearLayout>(R.id.layAddFriend).visibility = View.GONE
            findViewById<LinearLayout>(R.id.laySendMsg).visibility = View.VISIBLE
            if (HyUtil.isNoEmpty(userInfo!!.addTime))
                // addTime is parsed to a long and formatted as year and month, then appended to
                // the register_time label.
                findViewById<TextView>(R.id.tvRegisterTime).text = getString(R.string.register_time) + DateUtil.DateToString(DateUtil.StringTolong(userInfo!!.addTime), "yyyy-MM")
            if (HyUtil.isNoEmpty(userInfo!!.lastFailTime))
                // For friends the state text is a relative time from lastFailTime instead of
                // online or offline.
                findViewById<TextView>(R.id.tvState).text = DateUtil.getTimeFormatText(DateUtil.StringTolong(userInfo!!.lastFailTime))
            findViewById<TextView>(R.id.tvgroupInfo).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layGroupInfo).visibility = View.GONE
            // friendGroup is assumed present for every friend.
            findViewById<TextView>(R.id.tvGroupName).text = userInfo!!.friendGroup!!.name

            // Levels 0, 13, 14 and 15 have fixed labels; any other level shows as "Lv" plus the
            // number, so level 5 gives "Lv5".
            when (userInfo!!.friendGroup!!.level) {
                0 -> {
                    findViewById<TextView>(R.id.tvLevel).text = "新手群"
                }
                13 -> {
                    findViewById<TextView>(R.id.tvLevel).text = "动力节点群"
                }
                14 -> {
                    findViewById<TextView>(R.id.tvLevel).text = "超级节点群"
                }
                15 -> {
                    findViewById<TextView>(R.id.tvLevel).text = "合伙人"
                }
                else -> {
                    findViewById<TextView>(R.id.tvLevel).text = "Lv" + userInfo!!.friendGroup!!.level
                }
            }
            // Member count with a "人" suffix, so 12 shows "12人".
            findViewById<TextView>(R.id.tvPeopleCount).text = userInfo!!.friendGroup!!.number.toString() + "人"
        }
        if (pos == 1) {
            findViewById<View>(R.id.viewForbidden).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layForbidden).visibility = View.VISIBLE
            findViewById<View>(R.id.viewForbidden).visibility = View.VISIBLE
            if (conv != null) {
                val info: cn.jpush.im.android.api.model.GroupInfo = conv!!.targetInfo as cn.jpush.im.android.api.model.GroupInfo
                // Cleared first, then checked if any silenced member's userName matches this
                // user's jpushName; an empty list leaves it unchecked.
                findViewById<Switch>(R.id.swForbidden).isChecked = false
                if (info.groupSilenceMemberInfos.size > 0)
                    for (i in 0..info.groupSilenceMemberInfos.size - 1) {
                        if (CommUtil.equals(info.groupSilenceMemberInfos[i].userInfo.userName, userInfo!!.jpushName))
                            findViewById<Switch>(R.id.swForbidden).isChecked = true
                    }
            }
        }
    }

    /**
     * The edit button is only set in the friend layout; the profile goes to the edit screen with
     * request code 10.
     */
    override fun onRightClick() {
        super.onRightClick()
        val bundle = Bundle()
        bundle.putSerializable(Constants.FLAG, userInfo)
        startActForResult(PersonalInfoEditAct::class.java, 10, bundle)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.layAddFriend -> {
                val bundle = Bundle()
                bundle.putSerializable(Constants.FLAG, userInfo)
                val intent = Intent()
                intent.putExtra(Constants.FLAG, bundle)
                startAct(AddFriendAct::class.java, null, intent)
            }
            R.id.laySendMsg -> {
                // Opens the chat with the user's nickname, id and app key, posts
                // createConversation with either the existing or a new single conversation, then
                // closes this screen.
                Conversation.createSingleConversation(userInfo!!.jpushName, Config.CONFIG_JPUSH_APPKEY)
                val intent = Intent()
                intent.setClass(this@PersonalInfoAct, ChatActivity::class.java)
                intent.putExtra(JGApplication.CONV_TITLE, userInfo!!.nickname)
                intent.putExtra(JGApplication.TARGET_ID, userInfo!!.jpushName)
                intent.putExtra(JGApplication.TARGET_APP_KEY, Config.CONFIG_JPUSH_APPKEY)
                startActivity(intent)
                var conversation = JMessageClient.getSingleConversation(userInfo!!.jpushName, Config.CONFIG_JPUSH_APPKEY)
                if (conversation == null) {
                    /*创建单聊会话*/
                    conversation = Conversation.createSingleConversation(userInfo!!.jpushName, Config.CONFIG_JPUSH_APPKEY)
                    EventBus.getDefault().post(Event.Builder()
                            .setType(EventType.createConversation)
                            .setConversation(conversation)
                            .build())
                } else {
                    EventBus.getDefault().post(Event.Builder()
                            .setType(EventType.createConversation)
                            .setConversation(conversation)
                            .build())
                }
                finish()
            }
            R.id.layReport -> {
                // The report screen gets no extras here.
                startAct(ReportAct::class.java)
            }
        }
    }

    /**
     * Left empty; loading starts from initData instead.
     */
    override fun requestData() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK closes this screen, whatever the requestCode, so a saved edit (code 10)
        // returns straight to the previous screen.
        when (resultCode) {
            Activity.RESULT_OK -> {
                finish()
            }
            else -> return
        }
    }

    /**
     * Only the profile and mute replies are handled here; the profile cast accepts null, and a
     * null profile leaves the views unchanged.
     */
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        dialog!!.dismiss()
        if (result.requestCode == InterfaceHttp.API_FINDFRIENDINFOBYFRIENDID) {
            userInfo = result.obj as UserInfo?
            if (userInfo != null)
                updateUI()
        } else if (result.requestCode == InterfaceHttp.API_SILENCE) {
            dialog!!.dismiss()
            MyToast.show(this@PersonalInfoAct, "操作成功")
        }
    }

    /**
     * The dialog is null-checked here because the error can arrive before or without a shown
     * dialog.
     */
    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (dialog != null)
            dialog!!.dismiss()
        if (result.requestCode == InterfaceHttp.API_SILENCE) {
            MyToast.show(this@PersonalInfoAct, "操作失败")
            // Flips the switch back to its state before the click; this sends no new request
            // because the mute switch only listens for clicks.
            findViewById<Switch>(R.id.swForbidden).isChecked = !findViewById<Switch>(R.id.swForbidden).isChecked
        } else if (result.requestCode == InterfaceHttp.API_ADDBLACKLIST) {
            // A failed add means the user is not blacklisted, so the switch goes back to
            // unchecked; a failed remove puts it back to checked.
            setBlackSwitch(false)
        } else if (result.requestCode == InterfaceHttp.API_REMOVEBLACKLIST) {
            setBlackSwitch(true)
        }
    }

    /**
     * Setting isChecked calls the checked-change listener at once when the state changes, so the
     * flag is true during that call: the listener only toggles the add-friend row, and the flag is
     * cleared right after.
     */
    private fun setBlackSwitch(checked: Boolean) {
        reverting = true
        findViewById<Switch>(R.id.swBlackList).isChecked = checked
        reverting = false
    }
}
