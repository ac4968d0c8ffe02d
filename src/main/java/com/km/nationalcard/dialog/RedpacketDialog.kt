/*
 * A bottom-anchored dialog with three tappable areas that slides in and out through a window
 * animation. Each tap closes the dialog, then calls the matching method of the ConfirmDlgListener
 * supplied at construction: balance, challenge bonds or cancel.
 */
package com.km.nationalcard.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.hy.frame.common.BaseDialog
import com.km.nationalcard.R

class RedpacketDialog(context: Context, val confirmDlgListener: ConfirmDlgListener, var show: Boolean? = false) :
    BaseDialog(context) {

    override fun initWindow() {
        windowDeploy(-1, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        window!!.setWindowAnimations(R.style.animBottomInBottomOutStyle)
        setCancelable(true)
        // Back presses and outside taps close the dialog without calling any listener method.
        setCanceledOnTouchOutside(true)
    }

    override fun initView() {
        setOnClickListener(R.id.layBalance)
        setOnClickListener(R.id.layChan)
        setOnClickListener(R.id.picture_btnCancel)
    }

    override fun initData() {

    }

    override fun initLayoutId(): Int {
        return R.layout.dlg_redpacket
    }

    override fun onViewClick(v: View) {
        // Dismissing first means the listener runs after the dialog is already closing.
        dismiss()
        when (v.id) {
            R.id.layBalance -> {
                confirmDlgListener.toBalance()
            }
            R.id.layChan -> {
                confirmDlgListener.toChallengeBonds()
            }
            R.id.picture_btnCancel -> {
                confirmDlgListener.onDlgCancelClick(this)
            }
        }
    }

    /**
     * The owner implements this interface; onDlgCancelClick receives the dialog so it can tell
     * which instance was cancelled.
     */
    interface ConfirmDlgListener {
        fun toBalance()
        fun toChallengeBonds()
        fun onDlgCancelClick(dlg: RedpacketDialog)
    }


}
