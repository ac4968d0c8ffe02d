/*
 * Shows a group's notice in an editable field and, when the caller allows it, publishes the edited
 * text through the group-update API. initData reads a mode flag and the group from the launching
 * bundle. The right header button checks the text and calls publish, which shows a loading dialog
 * and sends the request. On success the new notice is written into the group and returned to the
 * caller; on error only the dialog is closed.
 */
package com.km.nationalcard.ui.group

import android.app.Dialog
import android.view.View

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.R
import com.km.nationalcard.application.JGApplication
import com.km.nationalcard.bean.GroupInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DialogCreator
import kotlinx.android.synthetic.main.activity_group_notice.*

import java.io.Serializable

/**
 * 描述：群公告
 */
class GroupNoticeAct : BaseUnSwipeActivity() {
    var groupInfo: GroupInfo? = null
    var http: InterfaceHttp? = null
    var dialog: Dialog? = null
    override fun initLayoutId(): Int {
        return R.layout.activity_group_notice
    }

    override fun initView() {
        setTitle(R.string.group_notice)
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
    }

    override fun initData() {
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            // A FLAG2 value of 1 adds the publish button; any other value, including a missing key
            // (getInt returns 0), makes the field read-only.
            if (bundle.getInt(Constants.FLAG2) == 1) {
                setHeaderRightTxt(R.string.publish)
            } else {
                etNotice!!.isEnabled = false
            }
            groupInfo = bundle.getSerializable(Constants.FLAG) as GroupInfo?
            if (groupInfo != null) {
                if (!CommUtil.isEmpty(groupInfo!!.notice)) {
                    etNotice!!.setText(groupInfo!!.notice)
                    // Puts the cursor after the existing notice text.
                    etNotice!!.setSelection(groupInfo!!.notice!!.length)
                }
            }
        }
    }

    override fun onViewClick(v: View) {}
    fun publish() {
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        dialog!!.show()
        setClient(MyHttpClient(this, this,
                getString(R.string.API_UPDATEGROUPINFOBYID)))
        http = InterfaceHttp(client)
        // Only the notice argument carries a value; the other fields are sent as empty strings.
        // This relies on groupInfo having been set in initData.
        http!!.updateGroupInfoById(groupInfo!!.jpChatRoomId, "", "", etNotice!!.text.toString().trim(), "")
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        if (dialog != null) {
            dialog!!.dismiss()
        }
        MyToast.show(this, "群公告设置成功")
        // Stores the trimmed text, so the returned group matches what was sent.
        groupInfo!!.notice = etNotice!!.text.toString().trim()
        intent.putExtra(JGApplication.CONV_TITLE, groupInfo!!.name)
        intent.putExtra(Constants.FLAG, groupInfo as Serializable?)
        // Returns result code 16 using the activity's own intent, which now carries the updated
        // group and its name.
        setResult(16, intent)
        finish()
    }

    override fun onRightClick() {
        super.onRightClick()
        val content = etNotice!!.text.toString().trim()
        // Whitespace-only input counts as empty because it is trimmed first.
        if (HyUtil.isEmpty(content)) {
            MyToast.show(this@GroupNoticeAct, getString(R.string.pls_input_group_notice))
            return
        }
        publish()
    }

    override fun requestData() {}
    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    override fun updateUI() {}
}
