/*
 * Shows a group's locked balance and lets the user open the lucky red packet screen or the VIP red
 * packet screen, but only when the user's growth value is high enough. The GroupInfo arrives in a
 * Bundle stored under Constants.FLAG. initData then starts a Q&A request and a user-info request
 * through the shared client and http fields. The replies come back in onRequestSuccess, told apart
 * by requestCode. The button handlers read the stored userEntity to choose between refetching it,
 * showing the growth tip dialog or opening the target screen. Each target screen gets the same
 * GroupInfo.
 */
package com.km.nationalcard.ui.group

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.bean.GroupInfo
import com.km.nationalcard.bean.QABean
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.h5.CommomH5Act
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.DialogCreator

class GroupWalletAct : BaseUnSwipeActivity() {

    /**
     * Replaced on each request. Each InterfaceHttp wraps the MyHttpClient built for one API
     * string, so the last request started owns this field.
     */
    var http: InterfaceHttp? = null
    /**
     * Created in initView. getUserInfo shows it, and it is dismissed on a user-info reply or on
     * any request error.
     */
    var dialog: Dialog? = null
    var groupInfo: GroupInfo? = null

    override fun initLayoutId(): Int {
        return R.layout.activity_group_wallet
    }

    override fun initView() {
        setTitle(R.string.group_packet)
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        setHeaderRightTxt(R.string.rp_pool_detail)

        val type = Typeface.createFromAsset(assets, "fonts/DIN-Alternate-Bold.ttf")
        (findViewById<View>(R.id.tvMoney) as TextView).setTypeface(type)
        findViewById<View>(R.id.btnLuckRedp).setOnClickListener(this)
        findViewById<View>(R.id.btnVipRedp).setOnClickListener(this)
        // Must be created before initData runs, because getUserInfo calls dialog!!.show() without
        // a null check.
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        // showDialog uses this to size the tip dialog to 80% of the screen width; for example,
        // 1080 px gives 864 px.
        mWidth = dm.widthPixels
    }

    override fun initData() {
        val bundle = intent.getBundleExtra(Constants.FLAG)

        if (bundle != null) {
            // If the bundle is absent, groupInfo stays null and the balance text is left as laid
            // out. That null is then what gets forwarded to the next screens.
            groupInfo = bundle.getSerializable(Constants.FLAG) as GroupInfo
            (findViewById<View>(R.id.tvMoney) as TextView).text = Arith.numberFormat3(groupInfo!!.balanceLock)
        }
        // The two requests are started back to back. getUserInfo overwrites client and http, so
        // the replies are routed only by request code.
        getQA()

        getUserInfo()
    }

    lateinit var tipDialog: Dialog
    internal var mWidth: Int = 0


    fun getQA() {
        client = MyHttpClient(this, this, getString(R.string.API_FINDQALIST))
        http = InterfaceHttp(client)
        val list = ArrayList<Int>()
        list.add(5)
        // Sends a one-element list holding 5 to findAppAnswer.
        http!!.findAppAnswer(list)
    }

    var userEntity: UserEntity? = null
    fun getUserInfo() {
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_GETUSERINFO))
        http = InterfaceHttp(client)
        http!!.getUserInfo("")
    }

    override fun requestData() {
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        val requestCode = result.requestCode
        if (requestCode == InterfaceHttp.API_FINDQALIST) {

            if (result.obj != null) {
                val datas = result.obj as List<QABean>?
                if (datas!!.size > 0) {
                    var qaContent = ""
                    // All answers are joined in list order with no separator, then rendered as
                    // HTML once. For example, "<p>A</p>" and "<p>B</p>" become "<p>A</p><p>B</p>".
                    for (i in 0..datas.size - 1) {
                        qaContent += datas[i].answer
                    }

                    (findViewById<View>(R.id.tvQAContent) as TextView).text = Html.fromHtml(qaContent)
                }
            }
        } else if (requestCode == InterfaceHttp.API_GETUSERINFO) {
            // Only the user-info reply closes the loading dialog; the Q&A reply leaves it
            // untouched.
            dialog!!.dismiss()
            // If obj is null, userEntity stays null, so the next button tap refetches instead of
            // navigating.
            userEntity = result.obj as UserEntity?
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    override fun updateUI() {

    }

    override fun onRightClick() {
        super.onRightClick()
        val bun = Bundle()
        bun.putSerializable(Constants.FLAG, groupInfo)
        val it = Intent()
        it.putExtra(Constants.FLAG, bun)
        // Forwards GroupInfo in a nested Bundle under Constants.FLAG, the same shape this screen
        // read it from.
        startAct(RedPacketRecordAct::class.java, null, it)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.btnLuckRedp ->

                if (userEntity == null) {
                    // A tap made before the user info arrives only retries the fetch, so the user
                    // has to tap again to go on.
                    getUserInfo()
                } else if (userEntity!!.exp < userEntity!!.expMax) {
                    showDialog()
                } else {
                    val bun = Bundle()
                    bun.putSerializable(Constants.FLAG, groupInfo)
                    val it = Intent()
                    it.putExtra(Constants.FLAG, bun)
                    startAct(RedPacketPoolAct::class.java, null, it)
                }

            // Same growth-value gate as the lucky packet button, but the target is
            // IncentiveBonusAct.
            R.id.btnVipRedp ->

                if (userEntity == null) {
                    getUserInfo()
                } else if (userEntity!!.exp < userEntity!!.expMax) {
                    showDialog()
                } else {
                    val bun = Bundle()
                    bun.putSerializable(Constants.FLAG, groupInfo)
                    val it = Intent()
                    it.putExtra(Constants.FLAG, bun)
                    startAct(IncentiveBonusAct::class.java, null, it)
                }
        }
    }

    /**
     * tipDialog is assigned below before the dialog is shown, so the listener, which only runs on
     * a click, always sees it initialised.
     */
    fun showDialog() {

        val listener = View.OnClickListener{

            when (it.id) {
                R.id.jmui_cancel_btn -> tipDialog!!.dismiss()
                R.id.jmui_commit_btn -> {
                    tipDialog.dismiss()
                    val bundle = Bundle()
                    // The page address is the environment-specific growth-value URL with the user
                    // token appended directly.
                    bundle.putString(Constants.FLAG, Config.getGrowthValue(getString(R.string.Environment)) + ComUtil.getUserToken(this@GroupWalletAct)!!)
                    val i = Intent(this@GroupWalletAct, CommomH5Act::class.java)
                    i.putExtra(Constants.FLAG, bundle)
                    startActivity(i)
                }
            }

        }
        // The message includes expMax. It relies on userEntity being non-null, which onViewClick
        // checks before calling this method.
        tipDialog = DialogCreator.tipDialog(this, listener, "如何获得成长值？", "成长值不足" + userEntity!!.expMax + ",暂时无法使用社群红包功能")
        val window = tipDialog!!.window!!
        window.setLayout((mWidth * 0.80).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        tipDialog!!.show()
    }
}
