package com.km.nationalcard.common

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.km.nationalcard.R

/**
 * Short notice on a dark card in the middle of the screen, such as the experience a change earned.
 * It has no buttons and does not close on a touch: callers show it and dismiss it after a moment.
 */
class BaseTipDialog {
    companion object {
        @JvmStatic
        fun tipDialog(msg: String, context: Context): Dialog {
            val view = LayoutInflater.from(context).inflate(R.layout.dlg_tip, null) as TextView
            view.text = msg
            val dialog = Dialog(context, R.style.dlg_creator_loading_style)
            dialog.setContentView(view)
            dialog.setCancelable(false)
            return dialog
        }
    }
}
