/*
 * Shows the user's withdrawal records as a paged list of 10 per request, fetched through
 * InterfaceHttp.findPersonalTransferList. Each load goes out through getRecord. The reply comes
 * back in onRequestSuccess, which stores it in totalBean and calls updateUI to merge it into
 * mlist, the list the adapter shows. The page field is shared by every path: resume and pull-down
 * reset it to 1, pull-up advances it, and a failed request rolls it back. Tapping a row opens that
 * record's detail page in CommomH5Act.
 */
package com.km.nationalcard.ui.me.wallet

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.bean.Tbean
import com.km.nationalcard.bean.WithdrawalBean
import com.km.nationalcard.bean.WithdrawalEntity
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.h5.CommomH5Act
import com.km.nationalcard.ui.me.adapter.WithdrawalHistoryAdapter
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.widget.MyUseListView
import kotlinx.android.synthetic.main.activity_withdrawal_history.*

class WithdrawalHistoryAct : BaseUnSwipeActivity(), MyUseListView.OnRefreshListener, AdapterView.OnItemClickListener {

    // Rebuilt on every getRecord call around a new MyHttpClient that reports back to this
    // activity.
    var http: InterfaceHttp? = null
    // Loading dialog made in initView; getRecord dereferences it with !!, so initView must have
    // run before any load.
    var dialog: Dialog? = null
    var tbean: Tbean? = null
    var isFrist: Boolean = true
    // 1-based page number sent with each request, kept in step with mlist so a pull-up asks for
    // the page after the ones already shown.
    var page = 1
    // Page length sent to the server.
    var size = 10
    // Rows gathered across pages; the adapter is built over this same list in initData.
    var mlist = ArrayList<WithdrawalBean>()
    var withdrawalHistoryAdapter: WithdrawalHistoryAdapter? = null
    // Last parsed reply: total is the server's count of all records, and list holds just the
    // requested page.
    var totalBean: WithdrawalEntity? = null

    override fun initLayoutId(): Int {
        return R.layout.activity_withdrawal_history
    }

    override fun requestData() {
    }

    override fun initView() {
        setTitle("提现历史")
        header.setBackgroundResource(R.color.white)
        setHeaderLeft(R.mipmap.nav_back_tongyong)
        // Pull-down starts over from page 1, so updateUI clears mlist before adding the fresh
        // page.
        mulvList.setPullDownRefreshListener(object : MyUseListView.OnRefreshListener {
            override fun onRefresh(lv: MyUseListView?, first: Boolean) {
                isFrist = false
                page = 1
                getRecord()
            }
        })
        mulvList.setOnItemClickListener(this)
        mulvList.setPullUpRefreshListener(this)
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))

    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen and reloads from page 1. The first load
        // happens here, since requestData does nothing.
        page = 1
        getRecord()
    }

    override fun initData() {
        if (withdrawalHistoryAdapter == null)
            withdrawalHistoryAdapter = WithdrawalHistoryAdapter(context, mlist)

        mulvList.setAdapter(withdrawalHistoryAdapter)
    }

    fun getRecord() {
        // Shown for each request; onRequestSuccess and onRequestError both dismiss it.
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_FINDPERSONALTRANSFERLIST))
        http = InterfaceHttp(client)
        http!!.findPersonalTransferList(page, size, 2)
    }

    override fun updateUI() {
        if (null != totalBean) {
            if (page == 1)
                mlist.clear()
            // A total below 1 hides the list and shows the layNoData view in its place.
            mulvList?.visibility = if (totalBean?.total!! < 1) View.GONE else View.VISIBLE
            layNoData?.visibility = if (totalBean?.total!! < 1) View.VISIBLE else View.GONE
            // Rows are added only while fewer than total are held. For example, with total 25 the
            // pages add 10, 10, then 5 rows, and the last page's size of 5 turns pull-up off.
            if (mlist.size < totalBean?.total!!) {
                mlist.addAll(totalBean!!.list!!)
                withdrawalHistoryAdapter!!.refresh(mlist)
                // a full page of 10 means more records may follow
                mulvList.setPullUpRefresh(totalBean?.list!!.size == 10)
            }
            // Also turns pull-up off when the rows held reach total exactly. For example, with
            // total 20 the second full page of 10 would leave pull-up on without this check.
            if (mlist.size == totalBean?.total)
                mulvList.setPullUpRefresh(false)
        }
    }

    override fun onViewClick(v: View) {
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        if (result.requestCode == InterfaceHttp.API_FINDPERSONALTRANSFERLIST) {
            dialog!!.dismiss()
            // A null obj sets totalBean to null, and updateUI then changes nothing.
            totalBean = result.obj as WithdrawalEntity?
            updateUI()
            // Ends the refresh animation for either pull direction.
            mulvList.onRefreshComplete()
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        dialog?.dismiss()
        // Undoes the pull-up's page++ so the next pull-up retries the same page; page 1 is never
        // lowered.
        if (result.requestCode == InterfaceHttp.API_FINDPERSONALTRANSFERLIST && page > 1)
            page--
        mulvList.onRefreshComplete()
    }


    // Pull-up handler: requests the next page, which updateUI appends to mlist.
    override fun onRefresh(lv: MyUseListView?, first: Boolean) {
        isFrist = false
        page++
        getRecord()
    }


    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        var bean = parent!!.getItemAtPosition(position) as WithdrawalBean
        var bundle = Bundle()
        // The detail URL is the environment's withdraw-detail base plus the row's transferNo, with
        // the user token as a query parameter.
        bundle.putString(Constants.FLAG, Config.getWithdrawDetail(getString(R.string.Environment)) + bean.transferNo + "?token=" + ComUtil.getUserToken(this))
        var intent = Intent()
        intent.putExtra(Constants.FLAG, bundle)
        // CommomH5Act receives the URL inside a Bundle stored under Constants.FLAG.
        startAct(CommomH5Act::class.java, null, intent)
    }
}
