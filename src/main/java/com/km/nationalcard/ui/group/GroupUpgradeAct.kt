/*
 * Shows a group's upgrade levels in a horizontally snapping pager, along with Q&A text. initData
 * sends three requests. Each request replaces the shared client with a new MyHttpClient built for
 * one API string. Responses come back to onRequestSuccess, which tells them apart by requestCode.
 * The level-config response is stored in page, and updateUI then builds the pager from it. A
 * loading dialog is shown before the config and upgrade requests and is dismissed on their success
 * or on any request error.
 */
package com.km.nationalcard.ui.group

import android.annotation.SuppressLint
import android.app.Dialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SnapHelper
import android.text.Html
import android.util.DisplayMetrics
import android.view.View
import android.widget.TextView

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.adapter.QDRecyclerViewAdapter
import com.km.nationalcard.bean.GroupUpgradeConfigPage
import com.km.nationalcard.bean.QABean
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.bean.UserWallet
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.widget.HorizontalRecycleview

class GroupUpgradeAct : BaseUnSwipeActivity() {
    var http: InterfaceHttp? = null
    var page: GroupUpgradeConfigPage? = null
    var mRecyclerViewAdapter: QDRecyclerViewAdapter? = null
    var mPagerLayoutManager: LinearLayoutManager? = null

    var mSnapHelper: SnapHelper? = null
    /**
     * One more than the snap position last computed by the pager's snap helper; the upgrade
     * success toast reports this value as the new level.
     */
    var targetPos: Int = 0
    var userWallet: UserWallet? = null

    private var mScreenWidth: Int = 0

    var mWidth: Int = 0


    var mDialog: Dialog? = null
    var dialog: Dialog? = null

    override fun initView() {
        title = ""
        hideHeader()
        mPagerLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val pagerWrap = findViewById<View>(R.id.pagerWrap) as HorizontalRecycleview
        pagerWrap.setLayoutManager(mPagerLayoutManager)
        findViewById<View>(R.id.ivBack).setOnClickListener(this)

        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        // Screen width in pixels, read from the default display's metrics.
        mWidth = dm.widthPixels
        val tvQA = findViewById<View>(R.id.tvQA) as TextView
        tvQA.text = "Q&A"

        // Created here and shown with a non-null assertion by getGroupInfo and up, so initView
        // must run before either of them.
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
    }

    override fun requestData() {}
    /**
     * All three calls share one client field, so the requestCode is the only thing that routes
     * each response in onRequestSuccess.
     */
    override fun initData() {
        getUserInfo()
        getGroupInfo()
        getQA()

    }

    fun getQA() {
        client = MyHttpClient(this, this, getString(R.string.API_FINDQALIST))
        http = InterfaceHttp(client)
        val list = ArrayList<Int>()
        // The request sends a one-element list holding 2; the answers that come back are rendered
        // in the API_FINDQALIST branch.
        list.add(2)
        http!!.findAppAnswer(list)
    }

    fun getUserInfo() {
        client = MyHttpClient(this, this, getString(R.string.API_GETUSERINFO))
        // Builds the InterfaceHttp only when none exists yet. Because initData calls this method
        // first, on startup it wraps the user-info client.
        if (http == null) {
            http = InterfaceHttp(client)
        }
        http!!.getUserInfo("", false)
    }

    override fun onViewClick(v: View) {
        if (v.id == R.id.ivBack) {
            finish()
        }
    }

    fun getGroupInfo() {
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_GETUPLEVELCONFIG))
        http = InterfaceHttp(client)
        http!!.getUpLevelConfig()
    }


    fun up(level: Int) {
        // The success branch for this request also dismisses mDialog with a non-null assertion, so
        // mDialog must be assigned before the response arrives.
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_UPLEVEL))
        http = InterfaceHttp(client)
        http!!.groupUpLevel(level)
    }

    @SuppressLint("StringFormatMatches")
    override fun updateUI() {
        // updateUI needs page and page.config to be non-null, but group may be null, in which case
        // the header texts are left untouched.
        if (page!!.group != null) {
            (findViewById<View>(R.id.tvGroupName) as TextView).text = page!!.group!!.name
            (findViewById<View>(R.id.tvGroupLevel) as TextView).text = "Lv" + page!!.group!!.level
            val level = page!!.group!!.level
            // Levels 0, 13, 14 and 15 replace the "Lv" text with fixed labels; any other level
            // keeps the number, for example level 5 shows Lv5.
            if (level == 0) {
                (findViewById<View>(R.id.tvGroupLevel) as TextView).text = "新手群"
            } else if (level == 13) {
                (findViewById<View>(R.id.tvGroupLevel) as TextView).text = "动力节点"
            } else if (level == 14) {
                (findViewById<View>(R.id.tvGroupLevel) as TextView).text = "超级节点"
            } else if (level == 15) {
                (findViewById<View>(R.id.tvGroupLevel) as TextView).text = "合伙人"
            }
            // The capacity text appears only when notJoinNum is nonzero and a config entry has the
            // group's exact level; otherwise the view keeps its layout state.
            if (page!!.group!!.notJoinNum != 0) {
                for (i in page!!.config!!.indices)
                    if (page!!.group!!.level == page!!.config!![i].level) {
                        (findViewById<View>(R.id.tvCapacity) as TextView).text = getString(R.string.group_en_wait_add, page!!.config!![i].num, page!!.group!!.notJoinNum.toString())
                        (findViewById<View>(R.id.tvCapacity) as TextView).visibility = View.VISIBLE
                    }
            }
        }

        mRecyclerViewAdapter = QDRecyclerViewAdapter(this, page)
        // The pager gets one more page than there are config entries, so 5 entries give 6 items.
        val targetCount = page!!.config!!.size + 1
        mRecyclerViewAdapter!!.itemCount = targetCount
        val pagerWrap = findViewById<View>(R.id.pagerWrap) as HorizontalRecycleview
        pagerWrap.adapter = mRecyclerViewAdapter

        mSnapHelper = object : PagerSnapHelper() {
            @SuppressLint("StringFormatMatches")
            override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager?, velocityX: Int, velocityY: Int): Int {
                // Stores the snap position plus one, so snapping to position 2 sets targetPos to
                // 3.
                targetPos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY) + 1
                if (targetPos != page!!.config!!.size && targetPos > 1 && targetPos < page!!.config!!.size) {

                    for (i in page!!.config!!.indices)
                        if (page!!.config!![i].level > page!!.group!!.level && page!!.config!![i].level <= targetPos) {
                            page!!.config!![i].Pledge_Keepower
                        }

                    if (targetPos != page!!.config!!.size - 1) {
                        page!!.group!!.level
                    }
                }
                // The base snap result is returned unchanged, so the override only affects
                // targetPos and does not change where the pager settles.
                return super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
            }
        }

        // Every updateUI call builds a new adapter and a new snap helper for the same
        // RecyclerView.
        mSnapHelper!!.attachToRecyclerView(findViewById<View>(R.id.pagerWrap) as HorizontalRecycleview?)

    }


    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        if (result.requestCode == InterfaceHttp.API_GETUPLEVELCONFIG) {
            dialog!!.dismiss()
            // page is replaced on every config response, and updateUI then reads it through
            // non-null assertions.
            page = result.obj as GroupUpgradeConfigPage?
            updateUI()
        } else if (result.requestCode == InterfaceHttp.API_UPLEVEL) {
            dialog!!.dismiss()
            mDialog!!.dismiss()
            MyToast.show(this, "升级成功！ \n 当前等级为" + targetPos + "级")
            finish()

        } else if (result.requestCode == InterfaceHttp.API_GETUSERINFO) {
            // Throws if obj is not a UserEntity or if its wallet is null.
            userWallet = (result.obj as UserEntity).userWallet!!

        } else if (result.requestCode == InterfaceHttp.API_FINDQALIST && result.obj != null) {
            // Joins the answers in list order, each followed by a newline, and parses the result
            // as HTML, so any markup inside the answers is rendered.
            val popuQa = result.obj!! as List<*>
            if (popuQa.size > 0) {
                var answer = ""
                for (i in popuQa.indices) {
                    answer += (popuQa[i] as QABean).answer + "\n"
                }
                (findViewById<View>(R.id.tvQAContent) as TextView).text = Html.fromHtml(answer)
            }

        }

    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // Dismisses only the loading dialog; mDialog stays as it is when the upgrade request
        // fails.
        if (dialog != null)
            dialog!!.dismiss()
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_group_upgrade
    }

    companion object {
        private val MIN_SCALE = 0.95f
        private val MAX_SCALE = 1.15f
    }
}
