/*
 * A centered confirm/cancel dialog built on BaseDialog's hooks: initLayoutId names the layout,
 * initView finds the title, content and two button views and registers the buttons for clicks, and
 * initData fills them from the constructor values. initData dereferences the views with !!, so it
 * depends on initView having run first. Button clicks arrive in onViewClick, which closes the
 * dialog and then notifies either the stored cancel listener or the inherited confirm listener.
 */
package com.km.nationalcard.dialog

import android.content.Context
import android.content.DialogInterface
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.hy.frame.common.BaseDialog
import com.hy.frame.util.HyUtil
import com.km.nationalcard.R

class ConfirmDialog(context: Context, val title: String, val message: String, val hideMessage: Boolean = false, val confirm: String? = null, val cancel: String? = null, val hideCancel: Boolean = false) : BaseDialog(context) {
    private var cancelListener: DialogInterface.OnCancelListener? = null

    /**
     * Overrides without calling super, so only the cancel button fires this listener; back presses
     * or outside touches do not.
     */
    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        cancelListener = listener
    }

    override fun initWindow() {
        windowDeploy(0.8f, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        setCancelable(true)
    }

    fun setClose() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun initView() {
        txtTitle = findViewById(R.id.confirm_txtTitle)
        txtContent = findViewById(R.id.confirm_txtContent)
        btnConfirm = setOnClickListener(R.id.confirm_btnConfirm) as TextView
        btnCancel = setOnClickListener(R.id.confirm_btnCancel) as TextView
    }

    override fun initData() {
        txtTitle!!.text = title
        // The message is parsed as HTML, so tags in it render as formatting.
        txtContent!!.text = Html.fromHtml(message)
        // A null or empty label keeps the layout's default button text.
        if (HyUtil.isNoEmpty(confirm)) btnConfirm!!.text = confirm
        if (HyUtil.isNoEmpty(cancel)) btnCancel!!.text = cancel
        btnCancel!!.visibility = if (hideCancel) View.GONE else View.VISIBLE
        // INVISIBLE keeps the content's space in the layout, while the hidden cancel button uses
        // GONE and gives its space up.
        txtContent!!.visibility = if (hideMessage) View.INVISIBLE else View.VISIBLE
    }

    override fun initLayoutId(): Int {
        return R.layout.dlg_confirm
    }

    override fun onViewClick(v: View) {
        // The dialog is dismissed before either listener runs.
        dismiss()
        when (v.id) {
            R.id.confirm_btnCancel -> cancelListener?.onCancel(this)
            R.id.confirm_btnConfirm -> listener?.onDlgConfirm(this)
        }
    }

    private var txtTitle: TextView? = null
    private var txtContent: TextView? = null
    private var btnCancel: TextView? = null
    private var btnConfirm: TextView? = null

}
