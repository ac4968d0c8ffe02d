package com.hy.frame.common

import android.content.Intent
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.hy.frame.R
import com.hy.http.MyHttpClient

/**
 * Fragment base, built like BaseActivity: when initLayoutId() is not 0 the view is the framework
 * template (header above a `container` holding initLayoutId()), otherwise initSingleLayoutId()
 * alone. initView() then initData() run in onViewCreated, once the view exists and the fragment is
 * attached. Header left -> onLeftClick() (the activity's back), right icon or text ->
 * onRightClick(), other views -> onViewClick(v).
 *
 * app and client can be read as properties or through getApp() / getClient(); client can also be
 * set with setClient(c).
 */
abstract class BaseFragment : Fragment(), View.OnClickListener {
    private var mClient: MyHttpClient? = null
    private var root: View? = null
    private var mHeader: View? = null
    private var imgLeft: ImageView? = null
    private var imgRight: ImageView? = null
    private var txtTitle: TextView? = null
    private var txtRight: TextView? = null

    val app: BaseApplication?
        @JvmName("appProp") get() = findApp()

    fun getApp(): BaseApplication? = findApp()

    var client: MyHttpClient?
        @JvmName("clientProp") get() = mClient
        @JvmName("clientPropSet") set(value) {
            mClient = value
        }

    fun getClient(): MyHttpClient? = mClient

    fun setClient(client: MyHttpClient?) {
        mClient = client
    }

    abstract fun initLayoutId(): Int

    abstract fun initSingleLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun requestData()

    abstract fun updateUI()

    abstract fun onViewClick(v: View)

    /** A message from the hosting screen. */
    abstract fun sendMsg(flag: Int, obj: Any?)

    private fun findApp(): BaseApplication? {
        return activity?.application as? BaseApplication ?: context?.applicationContext as? BaseApplication
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = initLayoutId()
        val singleId = initSingleLayoutId()
        val view: View
        if (layoutId != 0 || singleId == 0) {
            view = inflater.inflate(R.layout.hy_act_template, container, false)
            bindHeader(view.findViewById<View>(R.id.hy_header)!!)
            if (layoutId != 0) inflater.inflate(layoutId, view.findViewById<ViewGroup>(R.id.container), true)
        } else {
            view = inflater.inflate(singleId, container, false)
        }
        root = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        root = null
    }

    /** A view of this fragment's layout, typed by the caller. */
    fun <T : View> findViewById(@IdRes id: Int): T? {
        return (root ?: view)?.findViewById(id)
    }

    private fun obtainHeader(): View {
        return mHeader ?: LayoutInflater.from(requireContext()).inflate(R.layout.hy_header, null).also { bindHeader(it) }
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
    }

    fun setTitle(@StringRes id: Int) {
        obtainHeader()
        txtTitle?.setText(id)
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

    fun hideHeader() {
        obtainHeader().visibility = View.GONE
    }

    fun showHeader() {
        obtainHeader().visibility = View.VISIBLE
    }

    /** Back on the hosting screen, by default. */
    open fun onLeftClick() {
        activity?.onBackPressed()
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
     * Opens [cls] with [intent] (or a new one), [bundle] under BaseActivity.BUNDLE.
     */
    fun startAct(cls: Class<*>, bundle: Bundle? = null, intent: Intent? = null) {
        val ctx = activity ?: return
        val i = intent ?: Intent()
        i.setClass(ctx, cls)
        if (bundle != null) i.putExtra(BaseActivity.BUNDLE, bundle)
        startActivity(i)
    }

    /**
     * Through the fragment, so the result comes back to this fragment's onActivityResult.
     */
    fun startActForResult(cls: Class<*>, requestCode: Int, bundle: Bundle? = null) {
        val ctx = activity ?: return
        val i = Intent(ctx, cls)
        if (bundle != null) i.putExtra(BaseActivity.BUNDLE, bundle)
        startActivityForResult(i, requestCode)
    }
}
