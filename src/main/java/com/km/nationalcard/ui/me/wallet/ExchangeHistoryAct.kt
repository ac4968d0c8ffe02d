/*
 * Shows a paged wallet-log list requested with record type 4, loading ten entries per request into
 * a pull-to-refresh list. initView wires pull-down to reload from page 1 and pull-up to fetch the
 * next page, then starts the first request. Each result comes back through onRequestSuccess or
 * onRequestError, which hide the loading dialog and end the list's refresh state. updateUI merges
 * the response into mlist, the list shared with the adapter, and switches the empty view and
 * pull-up loading based on the reported total.
 */
package com.km.nationalcard.ui.me.wallet

import android.app.Dialog
import android.view.View

import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.bean.Tbean
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.fan.bean.AccountRecordBean
import com.km.nationalcard.ui.fan.bean.AccountRecordEntity
import com.km.nationalcard.ui.me.adapter.ExchangeHistoryAdapter
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.widget.MyUseListView
import kotlinx.android.synthetic.main.activity_exchange_history.*

class ExchangeHistoryAct : BaseUnSwipeActivity(), MyUseListView.OnRefreshListener{


    var http: InterfaceHttp? = null
    var tbean: Tbean? = null
    var dialog: Dialog? = null
    var totalBean: AccountRecordEntity? = null

    var exchangeHistoryAdapter: ExchangeHistoryAdapter? = null
    // One-based page sent with each request; onRefresh increments it, pull-down resets it to 1,
    // and a failed request rolls it back.
    var page: Int = 1
    var size: Int = 10
    var isFrist = true
    var mlist = arrayListOf<AccountRecordBean>()


    override fun initLayoutId(): Int = R.layout.activity_exchange_history

    override fun onViewClick(v: View) {

    }

    override fun initView() {
        title = "兑换历史"
        header.setBackgroundResource(R.color.white)
        setHeaderLeft(R.mipmap.nav_back_tongyong)
        mulvList.setPullDownRefreshListener(object : MyUseListView.OnRefreshListener {
            override fun onRefresh(lv: MyUseListView?, first: Boolean) {
                this@ExchangeHistoryAct.isFrist = false
                this@ExchangeHistoryAct.page = 1
                getRecord()
            }
        })
        mulvList.setPullUpRefreshListener(this)
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        getRecord()

    }

    override fun initData() {
        if (exchangeHistoryAdapter == null) {
            // The adapter is given mlist itself, so refresh calls made in updateUI work on the
            // same backing list.
            exchangeHistoryAdapter = ExchangeHistoryAdapter(context!!, mlist,2)
        }
        mulvList.setAdapter(exchangeHistoryAdapter)
    }

    fun getRecord() {
        // dialog is created in initView just before the first call here, so getRecord must not run
        // before that.
        dialog!!.show()
        client = com.km.nationalcard.common.MyHttpClient(this, this, getString(R.string.API_FINDUUSERWALLETLOG))
        http = InterfaceHttp(client)
        tbean = Tbean()
        tbean!!.type = 4
        http!!.findUUserWalletLog(page, size, tbean!!)
    }

    override fun requestData() {

    }

    // Example with total 23: page 1 returns 10 rows, mlist becomes 10 and pull-up stays on; page 2
    // brings it to 20; page 3 returns 3 rows, mlist reaches 23 and pull-up is switched off. Rows
    // are appended only while mlist holds fewer than total.
    override fun updateUI() {
        if (totalBean != null) {
            if (page == 1) {
                mlist.clear()
            }
            if (mulvList != null) {
                mulvList.visibility = if (totalBean!!.total!! < 1) View.GONE else View.VISIBLE
            }
            if (layNoData != null) {
                layNoData.visibility = if (totalBean!!.total!! < 1) View.VISIBLE else View.GONE
            }
            if (mlist.size < totalBean!!.total!!) {
                mlist.addAll(totalBean!!.list!!)
                exchangeHistoryAdapter!!.refresh(mlist)
                mulvList.setPullUpRefresh(if (totalBean!!.list!!.size == 10) true else false)
            }
            if (mlist.size == totalBean!!.total) {
                mulvList.setPullUpRefresh(false)
            }
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        if (result.requestCode == InterfaceHttp.API_FINDUUSERWALLETLOG) {
            dialog!!.dismiss()
            totalBean = result.getObj() as AccountRecordEntity?
            updateUI()
            mulvList.onRefreshComplete()

        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (dialog != null) {
            dialog!!.dismiss()
        }
        // Undoes the increment from onRefresh so the next pull-up asks for the same page again;
        // page 1 is never decremented.
        if (page > 1) {
            page--
        }
        mulvList.onRefreshComplete()
    }

    override fun onRefresh(lv: MyUseListView?, first: Boolean) {
        isFrist = false
        page++
        getRecord()
    }
}
