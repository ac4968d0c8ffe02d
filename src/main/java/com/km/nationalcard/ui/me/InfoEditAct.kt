/*
 * Lets the user change their nickname, signature and avatar, starting from a UserInfo passed in
 * through the intent bundle. initView wires the signature counter, the photo picker and a shared
 * loading dialog, and initData fills the fields. The finish button sends only changed text fields,
 * while a cropped photo is encoded as a base64 data URI and uploaded straight away. Each request
 * builds a fresh MyHttpClient and InterfaceHttp, and the responses come back through
 * onRequestSuccess, which tells them apart by request code and dismisses the loading dialog.
 */
package com.km.nationalcard.ui.me

import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.CameraUtil
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.hy.frame.util.PermissionUtil
import com.km.nationalcard.R
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.bean.UserInfoResult
import com.km.nationalcard.common.BaseTipDialog
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.dialog.PictureDialog
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.FileUtils
import kotlinx.android.synthetic.main.activity_info_edit.*

/**
 * 编辑资料界面
 */
class InfoEditAct : BaseUnSwipeActivity(), CameraUtil.CameraDealListener,
    PictureDialog.ConfirmDlgListener {
    // Created lazily by showHeadSelectDlg and then reused; camera must exist for the picker
    // buttons and activity results to do anything.
    private var picDlg: PictureDialog? = null
    private var camera: CameraUtil? = null
    var userInfo: UserInfo? = null
    var dialog: Dialog? = null
    // Prepended to every encoded image so the upload carries a full data URI rather than bare
    // base64.
    var titBase64 = "data:image/jpg;base64,"
    // Set by the three camera callbacks; updatePhoto reads it with !!, and its only caller assigns
    // it first.
    var base64: String? = null
    var http: InterfaceHttp? = null
    override fun initLayoutId(): Int {
        return R.layout.activity_info_edit
    }

    override fun initView() {
        setTitle(R.string.info_edit)
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        setHeaderRightTxt(R.string.finish)
        fltTakePhoto.setOnClickListener {
            showHeadSelectDlg()
        }
        tvLength.visibility = View.INVISIBLE
        etAutograph.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The counter shows how many of 48 characters remain, e.g. 10 typed characters
                // give "38"; an empty field resets it to "48" and hides it.
                if (s == null || s.isEmpty()) {
                    tvLength.text = "48"
                    tvLength.visibility = View.INVISIBLE
                } else {
                    tvLength.text = (48 - s.length).toString()
                    tvLength.visibility = View.VISIBLE
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Focus alone decides visibility here, although typing also makes the counter visible
        // through afterTextChanged.
        etAutograph.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    tvLength.visibility = View.VISIBLE
                } else {
                    tvLength.visibility = View.INVISIBLE
                }
            }

        })
        // One loading dialog serves both uploads, and they dereference it with !!, so initView
        // must run before any request.
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        PermissionUtil.requestPhotographPermission(this)
    }

    override fun initData() {
        // The intent must hold a bundle under Constants.FLAG with a serializable UserInfo under
        // the same key; a missing bundle or a null value throws here.
        userInfo = intent.getBundleExtra(Constants.FLAG).getSerializable(Constants.FLAG) as UserInfo
        if (HyUtil.isNoEmpty(userInfo!!.nickname)) {
            etName.setText(userInfo!!.nickname)
            // The cursor moves to the end only for nicknames shorter than 7 characters, e.g.
            // "Alice" puts it at 5.
            if (userInfo!!.nickname!!.length < 7) {
                etName.setSelection(userInfo!!.nickname!!.length)
            }

        }
        if (HyUtil.isNoEmpty(userInfo!!.photo)) {
            ComUtil.displayImage(take_photo_iv, userInfo!!.photo!!)
        }
        if (HyUtil.isNoEmpty(userInfo!!.autograph)) {
            etAutograph.setText(userInfo!!.autograph)
        }
    }

    override fun onViewClick(v: View) {

    }

    override fun requestData() {

    }

    override fun updateUI() {

    }

    override fun onRightClick() {
        super.onRightClick()
        // Hides the soft keyboard before checking the input.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // A nickname that is blank after trimming stops the save with a toast, and no request is
        // sent.
        if (HyUtil.isEmpty(etName.text.toString().trim())) {
            MyToast.show(this, "请输入昵称")
            return
        }
        updateAutograph()
    }

    fun updateAutograph() {
        val api = getString(R.string.API_UPDATEAUTOGRAPH)
        // This replaces the client and http fields from any earlier request, so the response is
        // told apart only by its request code.
        client = MyHttpClient(this, this, api)
        http = InterfaceHttp(client)
        var nickName = ""
        var autograph = ""
        // A field is sent only when it differs from the loaded value and is otherwise sent as
        // empty, e.g. an unchanged nickname with the signature changed from "hi" to "hello" sends
        // ("", "hello").
        if (!CommUtil.equals(userInfo!!.nickname, etName.text.toString().trim())) {
            nickName = etName.text.toString().trim()
        }
        if (!CommUtil.equals(userInfo!!.autograph, etAutograph.text.toString().trim())) {
            autograph = etAutograph.text.toString().trim()
        }

        // When neither field changed, the screen closes without contacting the server.
        if (CommUtil.isEmpty(nickName) && CommUtil.isEmpty(autograph)) {
            finish()
        } else {
            dialog!!.show()
            http!!.updateAutograph(nickName, autograph)
        }


    }

    fun updatePhoto() {
        dialog!!.show()
        val api = getString(R.string.API_UPDATEPHOTO)
        client = MyHttpClient(this, this, api)
        http = InterfaceHttp(client)
        http!!.updatePhoto(base64!!)
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        when (result.requestCode) {
            InterfaceHttp.API_UPDATEAUTOGRAPH -> {
                dialog!!.dismiss()
                // A null result only dismisses the loading dialog and leaves the screen open.
                val info = result.obj as UserInfoResult?
                if (info != null) {
                    // An empty experienceUsername means a plain success toast and close; otherwise
                    // its text is shown in a tip dialog for 1500 ms before the screen closes.
                    if (CommUtil.isEmpty(info.experienceUsername)) {
                        MyToast.show(this, getString(R.string.modify_success_toast))
                        finish()
                    } else {
                        val addDialog =
                            BaseTipDialog.tipDialog(info.experienceUsername, this@InfoEditAct)
                        addDialog.show()
                        Handler().postDelayed({
                            addDialog.dismiss()
                            finish()
                        }, 1500)
                    }
                }
            }
            InterfaceHttp.API_UPDATEPHOTO -> {
                dialog!!.dismiss()
                val info = result.obj as UserInfoResult?
                if (info != null) {
                    // Unlike the text update, a photo update keeps the screen open, and any
                    // profilePhoto text is shown for 1500 ms.
                    if (CommUtil.isEmpty(info.profilePhoto)) {
                        MyToast.show(this, getString(R.string.modify_success_toast))
                    } else {
                        var addDialog = BaseTipDialog.tipDialog(info.profilePhoto, this@InfoEditAct)
                        addDialog.show()
                        Handler().postDelayed({
                            addDialog.dismiss()

                        }, 1500)
                    }
                }
            }
        }

    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // The loading dialog is dismissed on failure so the user can try again; no message is
        // shown here.
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    /**
     * 弹出修改头像对话框
     */
    private fun showHeadSelectDlg() {
        // Both the dialog and the camera helper are built once per activity and reused on later
        // taps.
        if (picDlg == null) {
            picDlg = PictureDialog(this, this)
        }
        if (camera == null) {
            camera = CameraUtil(this, this)
        }
        picDlg!!.show()
    }

    override fun onDlgCameraClick(dlg: PictureDialog) {
        /**
         * 调用摄像头
         */
        if (camera != null) {
            camera!!.onDlgCameraClick()
        }
    }

    override fun onDlgCancelClick(dlg: PictureDialog) {

    }

    override fun onDlgPhotoClick(dlg: PictureDialog) {
        if (camera != null) {
            camera!!.onDlgPhotoClick()
        }

    }

    // Taking a photo only previews and encodes it; the upload waits for the crop callback.
    override fun onCameraTakeSuccess(path: String) {
        if (HyUtil.isNoEmpty(path)) {
            ComUtil.displayImage(take_photo_iv, path)
            base64 = titBase64 + FileUtils.bitmapToString(path)
        }

    }

    // A gallery pick is handled the same way as a taken photo, with no upload yet.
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
           // Cropping is the only camera step that starts an upload, using the base64 just
           // computed.
           updatePhoto()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is passed to camera, which is created in showHeadSelectDlg; a
        // screen rebuilt while the camera or gallery was open has none, and drops the result.
        camera?.onActivityResult(requestCode, resultCode, data)
    }


}
