package com.hy.frame.common

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.hy.frame.R
import com.hy.http.MyHttpClient

/**
 * Screen base.
 *
 * onCreate registers the screen with the BaseApplication, finishes it at once when
 * isPermissionDenied(), then sets the content: when initLayoutId() is not 0, the framework
 * template (a header with left icon, title, right icon and right text, above a FrameLayout with id
 * `container` holding initLayoutId()); otherwise initSingleLayoutId() alone, without header (the
 * header then still exists, detached, so header calls do no harm). Then initView() and initData().
 * requestData() and updateUI() are left to the screen.
 *
 * Header clicks: left -> onLeftClick() (back), right icon or text -> onRightClick(); any other view
 * that has this screen as click listener -> onViewClick(v).
 *
 * app, context, client and header can be read as properties or through getApp(), getContext(),
 * getClient() and getHeader(); client can also be set with setClient(c).
 */
abstract class BaseActivity : FragmentActivity(), View.OnClickListener {
    private var mApp: BaseApplication? = null
    private var mClient: MyHttpClient? = null
    private var mHeader: View? = null
    private var mContainer: ViewGroup? = null
    private var imgLeft: ImageView? = null
    private var imgRight: ImageView? = null
    private var txtTitle: TextView? = null
    private var txtRight: TextView? = null
    private var statusBarPadding = 0

    val app: BaseApplication?
        @JvmName("appProp") get() = mApp

    fun getApp(): BaseApplication? = mApp

    val context: Context?
        @JvmName("contextProp") get() = this

    fun getContext(): Context? = this

    var client: MyHttpClient?
        @JvmName("clientProp") get() = mClient
        @JvmName("clientPropSet") set(value) {
            mClient = value
        }

    fun getClient(): MyHttpClient? = mClient

    fun setClient(client: MyHttpClient?) {
        mClient = client
    }

    val header: View
        @JvmName("headerProp") get() = obtainHeader()

    fun getHeader(): View = obtainHeader()

    /** The bundle handed over by startAct / startActForResult. */
    val bundle: Bundle?
        get() = intent?.getBundleExtra(BUNDLE)

    /** Layout shown under the framework header, or 0. */
    abstract fun initLayoutId(): Int

    /** Layout shown alone, without framework header, when initLayoutId() is 0. */
    abstract fun initSingleLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun requestData()

    abstract fun updateUI()

    abstract fun onViewClick(v: View)

    /** True finishes the screen in onCreate before any content is set. */
    open fun isPermissionDenied(): Boolean = false

    /** True draws the screen under a translucent status bar; the header is padded below it. */
    open fun isTranslucentStatus(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mApp = application as? BaseApplication
        mApp?.addAct(this)
        if (isPermissionDenied()) {
            finish()
            return
        }
        if (isTranslucentStatus() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            statusBarPadding = statusBarHeight()
        }
        val layoutId = initLayoutId()
        val singleId = initSingleLayoutId()
        if (layoutId != 0 || singleId == 0) {
            val root = LayoutInflater.from(this).inflate(R.layout.hy_act_template, null)
            val container = root.findViewById<ViewGroup>(R.id.container)!!
            mContainer = container
            bindHeader(root.findViewById<View>(R.id.hy_header)!!)
            if (layoutId != 0) LayoutInflater.from(this).inflate(layoutId, container, true)
            setContentView(root)
        } else {
            setContentView(singleId)
        }
        initView()
        initData()
    }

    override fun onDestroy() {
        mApp?.removeAct(this)
        super.onDestroy()
    }

    private fun obtainHeader(): View {
        // A single-layout screen gets a detached header, so header calls there change nothing visible.
        return mHeader ?: LayoutInflater.from(this).inflate(R.layout.hy_header, null).also { bindHeader(it) }
    }

    private fun bindHeader(header: View) {
        mHeader = header
        imgLeft = header.findViewById(R.id.hy_header_left)
        imgRight = header.findViewById(R.id.hy_header_right)
        txtTitle = header.findViewById(R.id.hy_header_title)
        txtRight = header.findViewById(R.id.hy_header_right_txt)
        imgLeft?.setOnClickListener(this)
        imgRight?.setOnClickListener(this)
        txtRight?.setOnClickListener(this)
        if (statusBarPadding > 0) {
            header.setPadding(header.paddingLeft, header.paddingTop + statusBarPadding, header.paddingRight, header.paddingBottom)
        }
    }

    private fun statusBarHeight(): Int {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else (24 * resources.displayMetrics.density).toInt()
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        txtTitle?.text = title
    }

    override fun setTitle(titleId: Int) {
        setTitle(getText(titleId))
    }

    /** Left header icon; 0 hides it. */
    fun setHeaderLeft(@DrawableRes id: Int) {
        obtainHeader()
        setIcon(imgLeft, id)
    }

    /** Right header icon; 0 hides it. */
    fun setHeaderRight(@DrawableRes id: Int) {
        obtainHeader()
        setIcon(imgRight, id)
    }

    /** Right header text; 0 hides it. */
    fun setHeaderRightTxt(@StringRes id: Int) {
        obtainHeader()
        val txt = txtRight ?: return
        if (id == 0) {
            txt.visibility = View.GONE
        } else {
            txt.setText(id)
            txt.visibility = View.VISIBLE
        }
    }

    private fun setIcon(img: ImageView?, id: Int) {
        if (img == null) return
        if (id == 0) {
            img.setImageDrawable(null)
            img.visibility = View.GONE
        } else {
            img.setImageResource(id)
            img.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the header. Under a translucent status bar the content then gets the status bar's
     * padding instead.
     */
    fun hideHeader() {
        obtainHeader().visibility = View.GONE
        mContainer?.let { it.setPadding(it.paddingLeft, statusBarPadding, it.paddingRight, it.paddingBottom) }
    }

    fun showHeader() {
        obtainHeader().visibility = View.VISIBLE
        mContainer?.let { it.setPadding(it.paddingLeft, 0, it.paddingRight, it.paddingBottom) }
    }

    fun getStrings(@StringRes id: Int): String = resources.getString(id)

    /** Back, by default: onBackPressed(). */
    open fun onLeftClick() {
        onBackPressed()
    }

    open fun onRightClick() {}

    override fun onClick(v: View) {
        when {
            v === imgLeft -> onLeftClick()
            v === imgRight || v === txtRight -> onRightClick()
            else -> onViewClick(v)
        }
    }

    /**
     * Opens [cls] with [intent] (or a new one), [bundle] under BUNDLE.
     */
    fun startAct(cls: Class<*>, bundle: Bundle? = null, intent: Intent? = null) {
        val i = intent ?: Intent()
        i.setClass(this, cls)
        if (bundle != null) i.putExtra(BUNDLE, bundle)
        startActivity(i)
    }

    fun startAct(cls: Class<*>, extra: Intent) {
        startAct(cls, null, extra)
    }

    fun startActForResult(cls: Class<*>, requestCode: Int, bundle: Bundle? = null) {
        val i = Intent(this, cls)
        if (bundle != null) i.putExtra(BUNDLE, bundle)
        startActivityForResult(i, requestCode)
    }

    /**
     * Finishes every open screen (this one too), then opens [cls].
     */
    fun startActClear(cls: Class<*>, bundle: Bundle? = null, intent: Intent? = null) {
        mApp?.clear()
        startAct(cls, bundle, intent)
    }

    companion object {
        /** Extra key of the bundle passed by startAct / startActForResult. */
        const val BUNDLE = "hy_bundle"
    }
}
