package com.hy.frame.common

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.annotation.IdRes
import android.view.View
import android.view.WindowManager
import com.hy.frame.R

/**
 * Dialog base. The layout and views are set up in onCreate, on the first show(), so that the
 * subclass's own fields are initialised by then: setContentView(initLayoutId()), initWindow(),
 * initView(), initData(). Views registered with setOnClickListener(id) report to onViewClick.
 */
abstract class BaseDialog(context: Context) : Dialog(context, R.style.hy_dialog), View.OnClickListener {

    interface IConfirmListener {
        fun onDlgConfirm(dialog: BaseDialog)
    }

    private var mListener: IConfirmListener? = null

    protected val listener: IConfirmListener?
        get() = mListener

    fun setListener(listener: IConfirmListener?) {
        mListener = listener
    }

    abstract fun initLayoutId(): Int

    abstract fun initWindow()

    abstract fun initView()

    abstract fun initData()

    abstract fun onViewClick(v: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(initLayoutId())
        initWindow()
        initView()
        initData()
    }

    /**
     * Width as a fraction of the screen width.
     */
    protected fun windowDeploy(widthFraction: Float, height: Int, gravity: Int) {
        val width = (context.resources.displayMetrics.widthPixels * widthFraction).toInt()
        windowDeploy(width, height, gravity)
    }

    /**
     * Width in pixels, or MATCH_PARENT (-1) / WRAP_CONTENT (-2).
     */
    protected fun windowDeploy(width: Int, height: Int, gravity: Int) {
        val window = window ?: return
        window.decorView.setPadding(0, 0, 0, 0)
        val params: WindowManager.LayoutParams = window.attributes
        params.width = width
        params.height = height
        params.gravity = gravity
        window.attributes = params
    }

    /**
     * Finds the view, makes this dialog its click listener and returns it (null when absent).
     */
    protected fun setOnClickListener(@IdRes id: Int): View? {
        val v = findViewById<View>(id) ?: return null
        v.setOnClickListener(this)
        return v
    }

    override fun onClick(v: View) {
        onViewClick(v)
    }
}
