package com.hy.frame.ui

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.hy.frame.R

/**
 * A small spinner with a message. Back closes it; a touch outside does not.
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.hy_dialog_loading) {
    private val txtMsg: TextView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.hy_dlg_loading, null)
        txtMsg = view.findViewById<TextView>(R.id.hy_loading_msg)!!
        setContentView(view)
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    fun updateMsg(msg: String) {
        txtMsg.text = msg
    }
}
