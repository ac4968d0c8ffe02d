/*
 * Lets the user edit a chat group's name, introduction and avatar, or dissolve the group. initData
 * fills the form from a GroupInfo passed in the intent bundle. The avatar path goes from
 * PictureDialog to CameraUtil and back through the camera callbacks, which store the image as a
 * base64 data URL in a field. The header's right button validates the form and sends the update.
 * The dissolve button opens a confirm dialog that sends the cancel request. Both requests share
 * one loading dialog, and their replies come back in onRequestSuccess or onRequestError, told
 * apart by request code.
 */
package com.km.nationalcard.ui.group

import android.app.Dialog
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

import cn.jpush.im.android.api.JMessageClient

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.CameraUtil
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.application.JGApplication
import com.km.nationalcard.bean.GroupInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.dialog.PictureDialog
import com.km.nationalcard.entity.Event
import com.km.nationalcard.entity.EventType
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.activity.MainActivity
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.FileUtils

import kotlinx.android.synthetic.main.activity_edit_group_info.*

import org.greenrobot.eventbus.EventBus

/**
 * 文件描述：编辑群信息
 */
class EditGroupInfoAct : BaseUnSwipeActivity(), CameraUtil.CameraDealListener, PictureDialog.ConfirmDlgListener {
    /**
     * Stays null until the photo area is first tapped, so onActivityResult and the dialog
     * callbacks use safe calls and do nothing before then.
     */
    private var camera: CameraUtil? = null
    private var picDlg: PictureDialog? = null
    var http: InterfaceHttp? = null
    var dialog: Dialog? = null
    var groupInfo: GroupInfo? = null
    var mDialog: Dialog? = null
    /**
     * Screen width in pixels, read in initView; the confirm dialog is 80% of it, e.g. 1080 gives
     * 864.
     */
    var mWidth: Int = 0
    /**
     * Null until an image is picked; after that it holds titBase64 plus the encoded bitmap of the
     * latest image.
     */
    var base64: String? = null
    var titBase64 = "data:image/jpg;base64,"
    override fun initLayoutId(): Int {
        return R.layout.activity_edit_group_info
    }

    override fun initView() {
        setTitle(R.string.keepower_group_info)
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        setHeaderRightTxt(R.string.finish)
        layDissmiss.setOnClickListener(this)
        fltTakePhoto.setOnClickListener(this)
        tvLength.visibility = View.INVISIBLE
        // Shows how many of 80 characters remain: 30 typed shows 50. Empty text resets it to 80
        // and hides it.
        etIntroduce.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                if (editable != null && editable.isNotEmpty()) {
                    tvLength.text = (80 - editable.length).toString()
                    tvLength.visibility = View.VISIBLE
                } else {
                    tvLength.text = "80"
                    tvLength.visibility = View.INVISIBLE
                }
            }
        })
        // Focus decides visibility on its own terms: the counter shows on focus even when the text
        // is empty, and hides on blur even when text is present.
        etIntroduce.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                tvLength.visibility = View.VISIBLE
            } else {
                tvLength.visibility = View.INVISIBLE
            }
        }
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        mWidth = dm.widthPixels
        // Created once here; update and cancelGroup show it and the request callbacks dismiss it,
        // so initView must run before either request.
        dialog = DialogCreator.createLoadingDialog(this, "正在提交数据")
    }

    override fun initData() {
        // The bundle and the GroupInfo inside it share the Constants.FLAG key. update and the
        // dissolve success path read groupInfo with !!, so they need it set here.
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (null != bundle) {
            groupInfo = bundle.getSerializable(Constants.FLAG) as GroupInfo
            if (null != groupInfo) {
                val photo = groupInfo!!.photo!!
                if (HyUtil.isNoEmpty(photo)) {
                    ComUtil.displayImage(take_photo_iv, photo)
                }
                if (HyUtil.isNoEmpty(groupInfo!!.name)) {
                    etName.setText(groupInfo!!.name)
                }
                if (HyUtil.isNoEmpty(groupInfo!!.introduction)) {
                    etIntroduce.setText(groupInfo!!.introduction)
                }
            }
        }
    }

    override fun requestData() {
    }

    override fun updateUI() {
    }

    /**
     * 验证
     */
    fun check(): Boolean {
        // Trimmed, so a name of only spaces fails the check.
        val name = etName.text.toString().trim()

        if (HyUtil.isEmpty(name.trim())) {
            MyToast.show(this, getString(R.string.pls_input_group_name))
            return false
        }
        return true
    }

    /**
     * 编辑
     */
    fun update() {
        // Each call builds a new client bound to the update API and a new InterfaceHttp; the reply
        // arrives in onRequestSuccess or onRequestError.
        dialog!!.show()
        setClient(com.km.nationalcard.common.MyHttpClient(this, this, getString(R.string.API_UPDATEGROUPINFOBYID)))
        http = InterfaceHttp(client)
        // This local shadows the field and stays "" when no new image was chosen, so the request
        // then carries an empty image string.
        var base64 = ""
        if (!CommUtil.isEmpty(this.base64)) {
            base64 = this@EditGroupInfoAct.base64!!
        }
        http!!.updateGroupInfoById(groupInfo!!.jpChatRoomId,
                etIntroduce.text.toString().trim(), etName.text.toString().trim(), "", base64)
    }

    /**
     * 解散本群
     */
    fun cancelGroup() {
        dialog!!.show()
        // Same pattern as update, bound to the cancel API; no group id is passed from this class.
        setClient(com.km.nationalcard.common.MyHttpClient(this, this, getString(R.string.API_CANCELGROUP)))
        http = InterfaceHttp(client)
        http!!.cancelGroup()
    }

    override fun onRightClick() {
        super.onRightClick()
        // Submits only when the name passes check; otherwise the toast from check is the only
        // result.
        if (check()) {
            update()
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        when (result.requestCode) {
            InterfaceHttp.API_UPDATEGROUPINFOBYID -> {
                dialog!!.dismiss()
                finish()
            }
            // Dissolve succeeded: both dialogs close, subscribers get a deleteConversation event,
            // the local conversation is deleted, the app exits with false and MainActivity starts.
            InterfaceHttp.API_CANCELGROUP -> {
                dialog!!.dismiss()
                if (null != mDialog) {
                    mDialog!!.dismiss()
                }
                MyToast.show(this, "本群解散成功")
                // Fetched before deleteGroupConversation below, so the posted event still carries
                // the conversation object.
                val conversation = JMessageClient.getGroupConversation(groupInfo!!.jpChatRoomId)
                EventBus.getDefault().post(Event.Builder()
                        .setType(EventType.deleteConversation)
                        .setConversation(conversation).build())
                JMessageClient.deleteGroupConversation(groupInfo!!.jpChatRoomId)
                JGApplication.exit(false)
                startAct(MainActivity::class.java)
            }
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        when (result.requestCode) {
            InterfaceHttp.API_UPDATEGROUPINFOBYID -> {
                dialog!!.dismiss()
            }
            InterfaceHttp.API_CANCELGROUP -> {
                dialog!!.dismiss()
                if (null != mDialog) {
                    mDialog!!.dismiss()
                }
            }
        }
        // Runs for every failed request code, including ones not matched above, so the confirm
        // dialog never stays open after an error.
        if (null != mDialog) {
            mDialog!!.dismiss()
        }
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.fltTakePhoto -> {
                showHeadSelectDlg()
            }
            R.id.layDissmiss -> {
                // The commit button leaves the confirm dialog open while the request runs; the
                // success and error callbacks close it.
                val listener = View.OnClickListener { v ->
                    when (v.id) {
                        R.id.jmui_commit_btn -> {
                            cancelGroup()
                        }
                        R.id.jmui_cancel_btn -> {
                            mDialog!!.cancel()
                        }
                        else -> {
                        }
                    }
                }
                // A new dialog is built on each tap and replaces the previous mDialog reference.
                mDialog = DialogCreator.createCommomDialog(this, listener, "确认需要解散本群吗？")
                val window = mDialog!!.window!!
                window.setLayout((mWidth * 0.8).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                mDialog!!.show()
            }
        }
    }

    /**
     * Both choices are forwarded to CameraUtil, which reports back through the onCamera callbacks
     * below.
     */
    override fun onDlgCameraClick(dlg: PictureDialog) {
        camera?.onDlgCameraClick()
    }

    override fun onDlgPhotoClick(dlg: PictureDialog) {
        camera?.onDlgPhotoClick()
    }

    override fun onDlgCancelClick(dlg: PictureDialog) {
    }

    /**
     * The take, pick and crop callbacks all do the same thing: preview the image and overwrite
     * base64. The last image delivered is the one update sends.
     */
    override fun onCameraTakeSuccess(path: String) {
        if (HyUtil.isNoEmpty(path)) {
            ComUtil.displayImage(take_photo_iv, path)
            base64 = titBase64 + FileUtils.bitmapToString(path)
        }
    }

    override fun onCameraPickSuccess(path: String) {
        if (HyUtil.isNoEmpty(path)) {
            ComUtil.displayImage(take_photo_iv, path)
            base64 = titBase64 + FileUtils.bitmapToString(path)
        }
    }

    override fun onCameraCutSuccess(path: String) {
        if (HyUtil.isNoEmpty(path)) {
            ComUtil.displayImage(take_photo_iv, path)
            base64 = titBase64 + FileUtils.bitmapToString(path)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so CameraUtil can finish a camera or gallery result and call the callbacks
        // above.
        camera?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Both objects are created on first use and reused afterwards; this activity is the listener
     * for each.
     */
    private fun showHeadSelectDlg() {
        if (null == picDlg) {
            picDlg = PictureDialog(this, this)
        }
        if (null == camera) {
            camera = CameraUtil(this, this)
        }
        picDlg!!.show()
    }
}
