package com.hy.frame.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.annotation.StringRes
import android.widget.Toast

/**
 * Short toasts. An empty or null message shows nothing. Calls from a worker thread are moved to the
 * main thread.
 */
object MyToast {

    fun show(context: Context, msg: String?) {
        if (msg == null || msg.isEmpty()) return
        val appContext = context.applicationContext ?: context
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show()
        } else {
            Handler(Looper.getMainLooper()).post { Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show() }
        }
    }

    fun show(context: Context, @StringRes resId: Int) {
        show(context, context.getString(resId))
    }
}
