/*
 * Implements a friend-application screen that receives a UserInfo wrapped in a Bundle under
 * Constants.FLAG. initData unwraps it. Tapping the right header text shows a loading dialog and
 * posts an add-friend application, including the typed message, to the server. When the reply for
 * API_APPLYADDFRIEND arrives, the dialog closes and a JPush IM invitation is sent to the same
 * user's jpushName. The screen closes only after that invitation reports code zero. A failed
 * server request only closes the dialog.
 */
package com.km.nationalcard.ui.personal

import android.app.Dialog
import android.view.View

import cn.jpush.im.android.api.ContactManager
import cn.jpush.im.api.BasicCallback

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.DialogCreator

import kotlinx.android.synthetic.main.activity_add_friend.*

class AddFriendAct : BaseUnSwipeActivity() {
    var http: InterfaceHttp? = null
    var userInfo: UserInfo? = null
    // Created in initView, so addFriend depends on initView having run first.
    var dialog: Dialog? = null
    override fun initLayoutId(): Int {
        return R.layout.activity_add_friend
    }

    override fun initView() {
        setTitle(R.string.apply_for_vertify)
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        setHeaderRightTxt(R.string.finish)
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
    }

    override fun initData() {
        // Reads the two-level wrapping written by the launching screen: first the Bundle extra,
        // then the Serializable user inside it.
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            val obj = bundle.getSerializable(Constants.FLAG)
            userInfo = obj as UserInfo
        }
    }

    override fun requestData() {

    }

    override fun updateUI() {

    }

    override fun onViewClick(v: View) {

    }

    override fun onRightClick() {
        super.onRightClick()
        // Relies on the launching screen having passed a user whose jpushName is set.
        addFriend(userInfo!!.jpushName!!)
    }

    fun addFriend(jpushName: String) {
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_APPLYADDFRIEND))
        http = InterfaceHttp(client)
        // Apart from the target name and the trimmed message, the arguments are fixed values
        // passed to InterfaceHttp.addFriend.
        http!!.addFriend(1, jpushName, detApplyForContent.text.toString().trim(), 2)
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        // Only success for the add-friend request starts the IM invitation. Results for other
        // request codes are ignored here.
        if (result.requestCode == InterfaceHttp.API_APPLYADDFRIEND) {
            dialog!!.dismiss()
            // Uses the app key from Config and an empty reason string. The typed message was sent
            // to the server only.
            ContactManager.sendInvitationRequest(userInfo!!.jpushName!!, Config.CONFIG_JPUSH_APPKEY, "", object : BasicCallback() {
                override fun gotResult(responseCode: Int, responseMessage: String) {
                    // Any nonzero code leaves the screen open and shows no message.
                    if (responseCode == 0) {
                        MyToast.show(context!!, "已发出验证申请，等待对方通过")
                        finish()
                    }
                }
            })
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // Closes the loading dialog so the user can tap the right header text again to retry.
        dialog?.dismiss()
    }
}
