/*
 * Shows a paged list of purchase records, fetched `size` at a time through
 * InterfaceHttp.fanTicketHistory. A pull-down resets `page` to 1 and a pull-up moves it forward;
 * both paths call getRecord. The reply comes back through onRequestSuccess, which keeps the page
 * in totalBean and lets updateUI merge it into mlist and switch pull-up loading on or off. When a
 * request fails, the page counter is stepped back, so the next pull-up asks for the failed page
 * again.
 */
package com.km.nationalcard.ui.fan

import android.view.View
import android.widget.AdapterView

import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.fan.adapter.FANPBuyRecordAdapter
import com.km.nationalcard.ui.fan.bean.FANPBean
import com.km.nationalcard.ui.fan.bean.FANPEntity
import com.km.nationalcard.widget.MyUseListView
import kotlinx.android.synthetic.main.activity_fanbuy_record.*

class FANPBuyRecordAct : BaseUnSwipeActivity(), MyUseListView.OnRefreshListener, AdapterView.OnItemClickListener {

    override fun onViewClick(v: View) {
    }

    var http: InterfaceHttp? = null
    var fanpBuyRecordAdapter: FANPBuyRecordAdapter? = null
    // Latest reply: the overall record count in `total` plus the items of the page just loaded.
    var totalBean: FANPEntity? = null
    // 1-based page number. It is raised before a pull-up request and lowered again if that request
    // fails.
    var page = 1
    var size = 10  // 每页的个数
    var isFrist = true
    // Records from every page loaded so far; the adapter is built over this same list.
    var mlist = ArrayList<FANPBean>()

    override fun initView() {
        setTitle("购买记录")
        getHeader().setBackgroundResource(R.color.white)
        setHeaderLeft(R.mipmap.nav_back_tongyong)
        mulvList.setPullDownRefreshListener(object : MyUseListView.OnRefreshListener {
            override fun onRefresh(lv: MyUseListView?, first: Boolean) {
                isFrist = false
                // Restarting at page 1 makes updateUI clear mlist instead of appending.
                page = 1
                getRecord()
            }
        })
        mulvList.setPullUpRefreshListener(this)
        mulvList.setOnItemClickListener(this)
    }

    override fun requestData() {
    }

    override fun initData() {
        if (fanpBuyRecordAdapter == null) {
            // The adapter is created only once, so a repeated initData keeps the same list.
            fanpBuyRecordAdapter = FANPBuyRecordAdapter(context!!, mlist)
        }
        mulvList.setAdapter(fanpBuyRecordAdapter)
        getRecord()
    }

    /**
     * 获取购买记录
     */
    fun getRecord() {
        // A new client is made for each request, with this activity as listener, so the reply
        // arrives in onRequestSuccess or onRequestError.
        setClient(MyHttpClient(context!!, this, getString(R.string.API_FANTICKETHISTORY)))
        http = InterfaceHttp(client)
        http!!.fanTicketHistory(page, size)
    }

    override fun updateUI() {
        if (totalBean != null) {
            // The first page replaces the list rather than adding to it.
            if (page == 1) {
                mlist.clear()
            }
            // A total below 1 hides the list and shows the empty layout.
            mulvList?.setVisibility(if (totalBean?.total!! < 1) View.GONE else View.VISIBLE)
            layNoData?.setVisibility(if (totalBean?.total!! < 1) View.VISIBLE else View.GONE)
            // Items are appended only while the list is short of the total. For example, with
            // total 25: pages give 10, 20, then 25 items, and at 25 the check below turns pull-up
            // off.
            if (mlist.size < totalBean!!.total!!) {
                mlist.addAll(totalBean!!.list!!)
                fanpBuyRecordAdapter!!.refresh(mlist)
                // A page of exactly 10 items keeps pull-up on; a shorter page means no more data.
                mulvList.setPullUpRefresh(if (totalBean?.list!!.size == 10) true else false)
            }
            if (mlist.size == totalBean!!.total) {
                mulvList.setPullUpRefresh(false)
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_fanbuy_record
    }


    override fun onRefresh(lv: MyUseListView?, first: Boolean) {
        isFrist = false
        // Loads the next page; onRequestError undoes this step on failure.
        page++
        getRecord()
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        if (result.requestCode == InterfaceHttp.API_FANTICKETHISTORY) {
            totalBean = result.obj as FANPEntity?
            updateUI()
            // Stops the list's refresh indicator once the new data is in place.
            mulvList.onRefreshComplete()
        }

    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (result.requestCode == InterfaceHttp.API_FANTICKETHISTORY) {
            // Page 1 is never lowered, so a failed first load stays at 1.
            if (page > 1) {
                page--
            }
            mulvList.onRefreshComplete()
        }
    }
}
