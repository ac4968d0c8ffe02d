/*
 * The BaseDialog hooks supply the layout (dlg_picture), the window placement and the clickable
 * buttons, and onViewClick turns a click on one of the three buttons into the matching
 * ConfirmDlgListener call.
 */
package com.km.nationalcard.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.hy.frame.common.BaseDialog
import com.km.nationalcard.R

/**
 * Bottom sheet: take a photo, pick one from the album, or cancel. The dialog closes before the
 * listener hears the choice.
 */
class PictureDialog(context: Context, val confirmDlgListener: ConfirmDlgListener) : BaseDialog(context) {
    override fun initWindow() {
        // Width -1, the value of LayoutParams.MATCH_PARENT, with content height, anchored to the
        // bottom of the screen.
        windowDeploy(-1, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        window!!.setWindowAnimations(R.style.animBottomInBottomOutStyle)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    override fun initView() {
        // These three ids are the ones onViewClick dispatches on.
        setOnClickListener(R.id.picture_btnCamera)
        setOnClickListener(R.id.picture_btnPhoto)
        setOnClickListener(R.id.picture_btnCancel)
    }

    override fun initData() {
    }

    override fun initLayoutId(): Int {
        return R.layout.dlg_picture
    }

    override fun onViewClick(v: View) {
        dismiss()
        when (v.id) {
            R.id.picture_btnCamera -> confirmDlgListener.onDlgCameraClick(this)
            R.id.picture_btnPhoto -> confirmDlgListener.onDlgPhotoClick(this)
            R.id.picture_btnCancel -> confirmDlgListener.onDlgCancelClick(this)
        }
    }

    interface ConfirmDlgListener {
        fun onDlgCameraClick(dlg: PictureDialog)
        fun onDlgPhotoClick(dlg: PictureDialog)
        fun onDlgCancelClick(dlg: PictureDialog)
    }
}
