/*
 * Two helpers build the same ConfirmDialog from their arguments and differ only in what confirm
 * does: dlgShow closes the dialog, while closeApp calls JGApplication.exit(true). Neither sets a
 * cancel listener, so the cancel button only dismisses. Both cast the context to Activity, which
 * throws ClassCastException for any other Context, and skip showing when that activity is
 * finishing.
 */
package com.km.nationalcard.dialog

import android.app.Activity
import android.content.Context

import com.hy.frame.common.BaseDialog
import com.km.nationalcard.application.JGApplication

class DialogShow {
    companion object {
        fun dlgShow(
            context: Context,
            title: String,
            message: String,
            hideMessage: Boolean,
            confirm: String? = null,
            cancel: String? = null,
            hideCancel: Boolean = false
        ) {
            val dialog = ConfirmDialog(
                context,
                title,
                message,
                hideMessage,
                confirm,
                cancel,
                hideCancel
            )

            dialog.setListener(object : BaseDialog.IConfirmListener {
                override fun onDlgConfirm(dialog: BaseDialog) {
                    dialog.dismiss()
                }
            })
            // Skipping show on a finishing activity avoids attaching a window to an activity that
            // is closing.
            if (!(context as Activity).isFinishing) {
                dialog.show()
            }
        }

        fun closeApp(
            context: Context,
            title: String,
            message: String,
            hideMessage: Boolean,
            confirm: String? = null,
            cancel: String? = null,
            hideCancel: Boolean = false
        ) {
            val dialog = ConfirmDialog(
                context,
                title,
                message,
                hideMessage,
                confirm,
                cancel,
                hideCancel
            )

            dialog.setListener(object : BaseDialog.IConfirmListener {
                override fun onDlgConfirm(dialog: BaseDialog) {
                    // Confirming here exits the application instead of only closing the dialog.
                    JGApplication.exit(true)
                }
            })
            if (!(context as Activity).isFinishing) {
                dialog.show()
            }
        }
    }
}
