/*
 * Shows a FAN balance and a paged list of wallet log records, and offers a transfer to the FAN
 * account and an H5 page. The balance comes from a FanPInfo passed in the intent bundle. The
 * records are fetched ten per page with type 12. getRecord and toFANAccount send requests whose
 * answers come back to onRequestSuccess or onRequestError, matched by requestCode. A record answer
 * is stored in totalBean and merged into mlist by updateUI, which clears the list on page 1 and
 * appends on later pages. Both request methods show the loading dialog made in initView, so
 * initView must run before them.
 */
package com.km.nationalcard.ui.fan

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.bean.Tbean
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.fan.adapter.FANPDetailAdapter
import com.km.nationalcard.ui.fan.bean.AccountRecordBean
import com.km.nationalcard.ui.fan.bean.AccountRecordEntity
import com.km.nationalcard.ui.fan.bean.FanPInfo
import com.km.nationalcard.ui.h5.CommomH5Act
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.widget.MyUseListView

class MyFANPDetailAct : BaseUnSwipeActivity(), MyUseListView.OnRefreshListener {

    /**
     * Screen width in pixels, used to make the transfer dialog 80% as wide as the screen.
     */
    internal var mWidth: Int = 0
    var tbean: Tbean? = null
    var dialog: Dialog? = null
    var toFanAccountDialog: Dialog? = null

    /**
     * The latest record answer: total is the record count reported by the server, and list holds
     * that page's items.
     */
    var totalBean: AccountRecordEntity? = null
    /**
     * Holds the rows from every page loaded so far, and is handed to the adapter on each refresh.
     */
    var mlist = ArrayList<AccountRecordBean>()
    var fanpDetailAdapter: FANPDetailAdapter? = null
    /**
     * A 1-based page number. The check for 10 items in updateUI assumes size stays 10.
     */
    var page = 1
    var size = 10
    var http: InterfaceHttp? = null
    var isFrist: Boolean = true

    var info: FanPInfo? = null

    override fun initView() {
        setTitle("我的饭票明细")
        getHeader().setBackgroundResource(R.color.white)
        this.setHeaderLeft(R.mipmap.nav_back_tongyong)
        // Pull-down goes back to page 1 so that updateUI replaces the list instead of appending to
        // it.
        findViewById<MyUseListView>(R.id.mulvList).setPullDownRefreshListener { lv, first ->
            isFrist = false
            this@MyFANPDetailAct.page = 1
            getRecord()
        }
        // Pull-up is handled by onRefresh, which asks for the next page.
        findViewById<MyUseListView>(R.id.mulvList).setPullUpRefreshListener(this)
        this.dialog = DialogCreator.createLoadingDialog(this, this.getString(R.string.jmui_loading))
        val dm = DisplayMetrics()
        this@MyFANPDetailAct.windowManager.defaultDisplay.getMetrics(dm)
        mWidth = dm.widthPixels
    }

    override fun initData() {
        // Without this bundle, info stays null and info!! further down throws, so callers must
        // pass a FanPInfo.
        var bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            info = bundle.getSerializable(Constants.FLAG) as FanPInfo
        }

        if (fanpDetailAdapter == null) {
            // The adapter is made only once and reused if initData runs again.
            fanpDetailAdapter = FANPDetailAdapter(this.getContext()!!, mlist)
        }
        findViewById<MyUseListView>(R.id.mulvList).adapter = fanpDetailAdapter

        val headerView:View = View.inflate(this,R.layout.layout_fan_detail_header, null)
        findViewById<MyUseListView>(R.id.mulvList).addHeaderView(
                headerView)

        findViewById<Button>(R.id.btnToFANAccount).setOnClickListener(this)
        findViewById<Button>(R.id.btnToUSDT).setOnClickListener(this)

        val typeface = Typeface.createFromAsset(assets, "fonts/DIN-Alternate-Bold.ttf")
        findViewById<TextView>(R.id.tvFANProfit).typeface = typeface
        findViewById<TextView>(R.id.tvToRMB).typeface = typeface

        findViewById<TextView>(R.id.tvFANProfit).text = Arith.numberFormatPower(info!!.fan)
        findViewById<TextView>(R.id.tvToRMB).text = "≈¥ "+ Arith.numberFormatRMB(info!!.fanToCny) // 转换成人民币的FAN数量
    }


    override fun onResume() {
        super.onResume()
        // Reloads from page 1 each time the screen returns to the foreground.
        page = 1
        getRecord()
    }

    /**
     * Makes a new client and InterfaceHttp on each call and asks for the current page. The answer
     * arrives later under API_FINDUUSERWALLETLOG.
     */
    fun getRecord() {
        dialog!!.show()
        client = MyHttpClient(
                this,
                this,
                this.getString(R.string.API_FINDUUSERWALLETLOG))
        http = InterfaceHttp(client)
        tbean = Tbean()
        tbean!!.type = 12
        http!!.findUUserWalletLog(page, size, tbean!!)
    }

    /**
     * Sends the transfer request. On success, onRequestSuccess sets the shown balance to 0 and
     * reloads page 1.
     */
    fun toFANAccount() {
        dialog!!.show()
        client = MyHttpClient(
                this@MyFANPDetailAct.getContext()!!,
                this@MyFANPDetailAct,
                this@MyFANPDetailAct.getString(R.string.API_TRANSFERTOFAN))
        http = InterfaceHttp(client)
        http!!.transferToFan()
    }

    override fun updateUI() {
        if (totalBean != null) {
            if (this.page == 1) {
                this.mlist!!.clear()
            }

            if (null != findViewById<MyUseListView>(R.id.mulvList)) {
                // The list is hidden when the server reports no records.
                findViewById<MyUseListView>(R.id.mulvList).visibility = if (totalBean!!.total!! < 1) View.GONE else View.VISIBLE
            }
            // Once the list reaches total, no more rows are added, even if another page arrives.
            if (this.mlist.size < totalBean!!.total!!) {
                this.mlist.addAll(totalBean!!.list!!)
                fanpDetailAdapter!!.refresh(this.mlist)
                // Pull-up stays on only if the page came back with exactly 10 items, which means a
                // short or missing page ends paging.
                findViewById<MyUseListView>(R.id.mulvList).setPullUpRefresh(!(totalBean?.list == null || totalBean?.list!!.size != 10))
            }
            if (mlist.size == totalBean!!.total) {
                findViewById<MyUseListView>(R.id.mulvList).setPullUpRefresh(false)
            }
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        if (result.requestCode == InterfaceHttp.API_FINDUUSERWALLETLOG) {
            dialog!!.dismiss()
            totalBean = result.obj as AccountRecordEntity?
            if (totalBean!!.total != null && totalBean!!.total == 0) {
                totalBean!!.total = 1;
                totalBean!!.list = arrayListOf(AccountRecordBean(100))
            }
            updateUI()
            // Ends the pull animation for either direction.
            findViewById<MyUseListView>(R.id.mulvList).onRefreshComplete()
        } else if (result.requestCode == InterfaceHttp.API_TRANSFERTOFAN) {
            dialog!!.dismiss()
            MyToast.show(this, result.msg)
            // After a transfer, the shown balance is set to 0 here and is not read back from the
            // server.
            findViewById<TextView>(R.id.tvFANProfit).setText("0")
            findViewById<TextView>(R.id.tvToRMB).setText("≈¥ 0")
            page = 1
            getRecord()
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (dialog != null) {
            dialog!!.dismiss()
        }
        if (result.requestCode == InterfaceHttp.API_FINDUUSERWALLETLOG) {
            // Undoes the page step from onRefresh, so the next pull-up asks for the same page
            // again. Page 1 is never lowered.
            if (page > 1) page -= 1
            findViewById<MyUseListView>(R.id.mulvList).onRefreshComplete()
        }
    }

    /**
     * Pull-up handler: moves to the next page and loads it, and updateUI appends the rows.
     */
    override fun onRefresh(lv: MyUseListView?, first: Boolean) {
        isFrist = false
        page += 1
        getRecord()
    }

    override fun onViewClick(v: View) {
        when (v.getId()) {
            R.id.btnToFANAccount -> {

                // Cancel only closes the confirm dialog. Confirm closes it and then starts the
                // transfer.
                var listener2 = object : View.OnClickListener {
                    override fun onClick(v: View) {
                        when (v.id) {
                            R.id.jmui_cancel_btn -> {
                                toFanAccountDialog!!.dismiss()
                            }
                            R.id.jmui_commit_btn -> {
                                toFanAccountDialog!!.dismiss()
                                toFANAccount()
                            }
                        }
                    }
                }
                toFanAccountDialog = DialogCreator.createCommomDialog2(this,listener2,"官方推荐将FAN转入FAN账户！\nFAN本身具有升值空间，长期持有，收益更高！\n","（将FAN转入FAN账户后，暂不支持USDT提现）","取消", "是" )
                // The dialog is 80% of the screen width, for example 1080 px gives 864 px, and as
                // tall as its content.
                toFanAccountDialog!!.window!!.setLayout((mWidth * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                toFanAccountDialog!!.show()
            }

            R.id.btnToUSDT -> {
                val bundle = Bundle()
                // The value passed is Config.changePower applied to the Environment string,
                // followed by the user's token. CommomH5Act reads it under Constants.FLAG.
                bundle.putString(Constants.FLAG, Config.changePower(this.getString(R.string.Environment)) + ComUtil.getUserToken(getContext()!!))
                var intent = Intent()
                intent.putExtra(Constants.FLAG, bundle)
                startAct(CommomH5Act::class.java, null, intent)

            }
        }
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_fan_detail
    }

    override fun requestData() {
    }

}
