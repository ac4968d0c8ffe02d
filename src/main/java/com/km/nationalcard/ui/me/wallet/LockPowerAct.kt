/*
 * Lists wallet-log records of type 5 in pages of ten, with pull-down reloading from the first page
 * and pull-up appending the next one. Each call to getRecord shows the loading dialog and sends a
 * request with the current page. The response arrives in onRequestSuccess, which stores it in
 * totalBean and calls updateUI, or in onRequestError, which restores the page counter. mlist is
 * the single list that both updateUI and the adapter read, and it is cleared whenever page 1 is
 * loaded.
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
import com.km.nationalcard.ui.me.adapter.LockPowerAdapter
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.widget.MyUseListView
import kotlinx.android.synthetic.main.activity_lock_power.*

class LockPowerAct : BaseUnSwipeActivity(), MyUseListView.OnRefreshListener{

    var http: InterfaceHttp? = null
    var tbean: Tbean? = null
    var dialog: Dialog? = null
    var totalBean: AccountRecordEntity? = null

    var exchangeHistoryAdapter: LockPowerAdapter? = null
    // Starts at 1; updateUI treats page 1 as a fresh load and clears mlist before adding rows.
    var page: Int = 1
    var size: Int = 10
    var isFrist = true
    var mlist = arrayListOf<AccountRecordBean>()


    override fun initLayoutId(): Int = R.layout.activity_lock_power

    override fun onViewClick(v: View) {

    }

    override fun initView() {
        title = "锁定动力"
        header.setBackgroundResource(R.color.white)
        setHeaderLeft(R.mipmap.nav_back_tongyong)
        mulvList.setPullDownRefreshListener(object : MyUseListView.OnRefreshListener {
            override fun onRefresh(lv: MyUseListView?, first: Boolean) {
                this@LockPowerAct.isFrist = false
                // Resetting to 1 makes updateUI drop the old rows, so a pull-down replaces the
                // list instead of appending to it.
                this@LockPowerAct.page = 1
                getRecord()
            }
        })
        mulvList.setPullUpRefreshListener(this)
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        getRecord()

    }

    override fun initData() {
        if (exchangeHistoryAdapter == null) {
            exchangeHistoryAdapter = LockPowerAdapter(context!!, mlist,1)
        }
        mulvList.setAdapter(exchangeHistoryAdapter)
    }

    fun getRecord() {
        dialog!!.show()
        // A new client is built on each request, with this activity as the callback target for the
        // result.
        client = com.km.nationalcard.common.MyHttpClient(this, this, getString(R.string.API_FINDUUSERWALLETLOG))
        http = InterfaceHttp(client)
        tbean = Tbean()
        tbean!!.type = 5
        http!!.findUUserWalletLog(page, size, tbean!!)
    }

    override fun requestData() {

    }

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
            // When the server reports total 0, mlist is not filled and layNoData is shown instead
            // of the list. Pull-up stays available only after a full page of exactly 10 rows.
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
        if (page > 1) {
            // Rolls back the increment from onRefresh so that a retried pull-up requests the same
            // page.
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
