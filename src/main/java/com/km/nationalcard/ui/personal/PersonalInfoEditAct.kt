/*
 * Shows a contact's profile, read from a serialized user in the launching intent's bundle, and
 * lets the user blacklist or delete that contact on the server. Each action shows the shared
 * loading dialog and sends one request through a fresh client and InterfaceHttp. The outcome comes
 * back through onRequestSuccess or onRequestError, which branch on the request code. A failed
 * blacklist change puts the switch back without sending another request. A successful delete also
 * removes the local chat conversation and finishes with RESULT_OK.
 */
package com.km.nationalcard.ui.personal

import android.app.Activity
import android.app.Dialog
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import cn.jpush.im.android.api.JMessageClient

import com.hy.frame.bean.ResultInfo
import com.hy.frame.common.BaseActivity
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.hy.frame.widget.CircleImageView
import com.km.nationalcard.R
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.entity.Event
import com.km.nationalcard.entity.EventType
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.DateUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.ToolUtils

import org.greenrobot.eventbus.EventBus

class PersonalInfoEditAct : BaseUnSwipeActivity() {

    /**
     * Read from the display in initView and used to make the delete confirmation dialog 80% of the
     * screen wide.
     */
    var mWidth: Int = 0//屏幕宽度
    var pos: Int = 0
    var http: InterfaceHttp? = null
    var userInfo: UserInfo? = null
    var dialog: Dialog? = null
    var mDialog: Dialog? = null
    /**
     * True only while setBlackSwitch changes the switch from code, so the change listener skips
     * sending a request.
     */
    private var reverting = false


    override fun initLayoutId(): Int {
        return R.layout.activity_personal_info_edit
    }

    override fun initView() {
        setTitle(R.string.personal_info)
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        findViewById<LinearLayout>(R.id.layUpdateRemark).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layDel).setOnClickListener(this)
        // One loading dialog is shared by all three requests and dismissed in both result
        // callbacks.
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        mWidth = dm.widthPixels// 屏幕宽度
    }


    override fun initData() {
        // If the bundle is missing, no profile fields are filled and the blacklist listener is
        // never attached.
        val bundle = intent.getBundleExtra(BaseActivity.BUNDLE)
        if (bundle != null) {
            userInfo = bundle.getSerializable(Constants.FLAG) as UserInfo
            if (HyUtil.isNoEmpty(userInfo!!.photo)) {
                ComUtil.displayImage(findViewById<CircleImageView>(R.id.civPhoto), userInfo!!.photo!!)
            }
            if (HyUtil.isNoEmpty(userInfo!!.nickname)) {
                findViewById<TextView>(R.id.tvName).text = userInfo!!.nickname
            }
            // Email and phone both write tvPhone, so when both are present the phone set below is
            // what shows.
            if (HyUtil.isNoEmpty(userInfo!!.email)) {
                findViewById<TextView>(R.id.tvPhone).text = ToolUtils.replaceEmail(userInfo!!.email)
            }
            if (HyUtil.isNoEmpty(userInfo!!.mobilePhone)) {
                findViewById<TextView>(R.id.tvPhone).text = ToolUtils.replacePhone(userInfo!!.mobilePhone)
            }
            if (HyUtil.isNoEmpty(userInfo!!.addTime)) {
                // The register label is followed by the year and month, for example a label plus
                // "2020-05".
                findViewById<TextView>(R.id.tvRegisterTime).text = getString(R.string.register_time) + DateUtil.DateToString(DateUtil.StringTolong(userInfo!!.addTime), "yyyy-MM")
            }
            if (HyUtil.isNoEmpty(userInfo!!.lastFailTime)) {
                findViewById<TextView>(R.id.tvState).text = DateUtil.getTimeFormatText(DateUtil.StringTolong(userInfo!!.lastFailTime))
            }

            // The state is set before the listener is attached, so showing the current value does
            // not send a request.
            findViewById<Switch>(R.id.swBlackList).isChecked = userInfo!!.black == 1
            findViewById<Switch>(R.id.swBlackList).setOnCheckedChangeListener { _, b ->
                if (reverting) return@setOnCheckedChangeListener
                // b is the new checked state: checked adds the contact to the blacklist and
                // unchecked removes them.
                if (b) {
                    addBlackList(userInfo!!.jpushName!!)
                } else {
                    removeBlackList(userInfo!!.jpushName!!)
                }
            }
        }

    }

    /**
     * 黑名单
     */
    fun addBlackList(jpushName: String) {
        dialog!!.show()
        // Each request replaces client and http, so only the request code in the result tells
        // which action finished.
        client = MyHttpClient(this, this, getString(R.string.API_ADDBLACKLIST))
        http = InterfaceHttp(client)
        http!!.addBlackList(arrayListOf(jpushName))
    }

    /**
     * 移除黑名单
     */
    fun removeBlackList(jpushName: String) {
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_REMOVEBLACKLIST))
        http = InterfaceHttp(client)
        http!!.RemoveBlackList(arrayListOf(jpushName))
    }

    /**
     * 删除好友
     */
    fun delFriend(jpushName: String) {
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_DELFRIEND))
        http = InterfaceHttp(client)
        http!!.delFriend(arrayListOf(jpushName))
    }

    override fun onRightClick() {
        super.onRightClick()
        finish()
    }


    override fun onViewClick(v: View) {
        when (v.id) {
          R.id.layDel -> {
                // This lambda's v shadows the clicked view and is the button tapped inside the
                // dialog.
                val listener = View.OnClickListener { v ->
                    when (v.id) {
                        R.id.jmui_cancel_btn -> mDialog!!.cancel()
                        R.id.jmui_commit_btn -> {
                            mDialog!!.dismiss()
                            this.delFriend(userInfo!!.jpushName!!)
                        }
                        else -> {
                        }
                    }


                }
                // Only the commit button leads to deletion; cancel just closes the dialog.
                mDialog = DialogCreator.createCommomDialog(this, listener, "确认需要删除好友吗？")
                val window = mDialog!!.window
                // For a 1080-pixel-wide screen this gives 1080 * 0.8 = 864 pixels, with height
                // fitting the content.
                window!!.setLayout((mWidth * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                mDialog!!.show()
            }
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        when (result.requestCode) {
            InterfaceHttp.API_ADDBLACKLIST -> {
                dialog!!.dismiss()
                MyToast.show(this, "成功加入黑名单")
            }
            InterfaceHttp.API_REMOVEBLACKLIST -> {
                dialog!!.dismiss()
                MyToast.show(this, "成功移除黑名单")
            }
            InterfaceHttp.API_DELFRIEND -> {
                dialog!!.dismiss()
                MyToast.show(this, "删除好友成功")
                // The conversation is fetched before it is deleted, so the posted event can still
                // carry it.
                val conv = JMessageClient.getSingleConversation(userInfo!!.jpushName!!, Config.CONFIG_JPUSH_APPKEY)
                EventBus.getDefault().post(Event.Builder().setType(EventType.deleteConversation).setConversation(conv).build())
                //删除对话
                JMessageClient.deleteSingleConversation(userInfo!!.jpushName!!, Config.CONFIG_JPUSH_APPKEY)
                // RESULT_OK tells the caller the friend was deleted.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onRequestError(result: ResultInfo) {
        if (dialog != null) {
            dialog!!.dismiss()
        }
        when (result.requestCode) {
            // A failed add sets the switch back to unchecked, and a failed remove sets it back to
            // checked.
            InterfaceHttp.API_ADDBLACKLIST -> setBlackSwitch(false)
            InterfaceHttp.API_REMOVEBLACKLIST -> setBlackSwitch(true)
        }
        super.onRequestError(result)
    }

    private fun setBlackSwitch(checked: Boolean) {
        // Setting isChecked fires the listener right away when the value changes, so the flag must
        // be raised before the set and lowered after it.
        reverting = true
        findViewById<Switch>(R.id.swBlackList).isChecked = checked
        reverting = false
    }

    /**
     * Both overrides are empty, because this screen loads its data from the intent and not from a
     * request.
     */
    override fun updateUI() {}
    override fun requestData() {}
}
