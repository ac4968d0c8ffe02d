/*
 * Shows the user's cash balance above a paged list of wallet log records. Each onResume fetches
 * the user info and page 1 of the records. Both requests reuse the shared client and http fields,
 * and onRequestSuccess tells the replies apart by requestCode. A record reply is stored in
 * totalBean, and updateUI merges it into mlist. Pull-down reloads page 1, pull-up asks for the
 * next page, and a failed record request rolls the page number back.
 */
package com.km.nationalcard.ui.me.wallet

import android.app.Dialog
import android.graphics.Typeface
import android.view.View

import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.bean.Tbean
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.bean.UserWallet
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.fan.bean.AccountRecordBean
import com.km.nationalcard.ui.fan.bean.AccountRecordEntity
import com.km.nationalcard.ui.me.adapter.AccountRecordAdapter
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.widget.MyUseListView
import kotlinx.android.synthetic.main.activity_cash_balance.*

class CashBalanceAct : BaseUnSwipeActivity(), MyUseListView.OnRefreshListener {
    /**
     * 资金流水
     */
    var totalBean: AccountRecordEntity? = null
    // Page numbers start at 1. Page 1 replaces the list; any higher page is appended to it.
    var page = 1
    // Page size sent with each record request.
    var size = 10
    var accountRecordAdapter: AccountRecordAdapter? = null
    var isFrist = true
    var mlist = ArrayList<AccountRecordBean>()
    var http: InterfaceHttp? = null
    var tbean: Tbean? = null
    var userWallet: UserWallet? = null
    var dialog: Dialog? = null
    override fun initView() {
        setTitle("现金余额")
        header.setBackgroundResource(R.color.white)
        setHeaderLeft(R.mipmap.nav_back_tongyong)
        // Pull-down uses this anonymous listener and resets to page 1, while the activity itself
        // handles pull-up.
        mulvList!!.setPullDownRefreshListener(object : MyUseListView.OnRefreshListener {
            override fun onRefresh(lv: MyUseListView?, first: Boolean) {
                isFrist = false
                page = 1
                getRecord()
            }

        })
        mulvList!!.setPullUpRefreshListener(this)
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))

    }

    override fun initData() {
        // If no bundle is passed, userWallet stays null until the user-info reply arrives.
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            userWallet = bundle.getSerializable(Constants.FLAG) as UserWallet
        }
        // The adapter is built once around mlist, so later changes to mlist followed by refresh
        // update the rows.
        if (accountRecordAdapter == null) {
            accountRecordAdapter = AccountRecordAdapter(context!!, mlist)
        }
        mulvList!!.setAdapter(accountRecordAdapter)
        val headerView = View.inflate(this, R.layout.layout_cash_balance_header, null)
        mulvList.addHeaderView(headerView)
        btnWithdrawal.setOnClickListener(this)
        val dinf = Typeface.createFromAsset(assets, "fonts/DIN-Alternate-Bold.ttf")
        tvCashValue.typeface = dinf


    }

    override fun initLayoutId(): Int {
        return R.layout.activity_cash_balance
    }

    override fun onResume() {
        super.onResume()
        // The user-info and record requests each replace client and http; their replies are told
        // apart by requestCode.
        getUserInfo()
        page = 1
        getRecord()
    }


    /**
     * 获取用户余额
     */
    fun getUserInfo() {
        client = MyHttpClient(this, this, getString(R.string.API_GETUSERINFO))
        http = InterfaceHttp(client)
        http!!.getUserInfo("")
    }


    /**
     * 消费记录
     */

    fun getRecord() {
        // Dismissed in onRequestSuccess or onRequestError for the record request.
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_FINDUUSERWALLETLOG))
        http = InterfaceHttp(client)
        tbean = Tbean()
        // Every record request sends type 1.
        tbean!!.type = 1
        http!!.findUUserWalletLog(page, size, tbean!!)

    }

    override fun requestData() {

    }

    override fun updateUI() {

        totalBean?.run {
            // On page 1 the old rows are dropped, so a refresh replaces the list instead of adding
            // to it.
            if (page == 1) {
                mlist.clear()
            }
            mulvList?.run { visibility = if (totalBean?.total!! < 1) View.GONE else View.VISIBLE }

            // Rows are added only while fewer than total are held. Pull-up stays on only after a
            // full 10-row page. For example, with total 25, pages of 10 keep it on, and the final
            // 5 rows turn it off.
            if (mlist.size < this.total!!) {
                mlist!!.addAll(this.list!!)
                accountRecordAdapter!!.refresh(mlist)
                mulvList!!.setPullUpRefresh(if (totalBean?.list!!.size == 10) true else false)
            }
            // Once every row is held, pull-up is turned off even if the last page was full.
            if (mlist.size == this.total) {
                mulvList!!.setPullUpRefresh(false)
            }
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        when (result.requestCode) {
            InterfaceHttp.API_FINDUUSERWALLETLOG -> {
                dialog!!.dismiss()
                totalBean = result.obj as AccountRecordEntity?
                if (totalBean!!.total != null && totalBean!!.total == 0) {
                    totalBean!!.total = 1
                    totalBean!!.list = arrayListOf(AccountRecordBean(100))
                }
                updateUI()
                mulvList!!.onRefreshComplete()
            }
            InterfaceHttp.API_GETUSERINFO -> {
                val userEntity = result.obj as UserEntity?
                userWallet = userEntity!!.userWallet
                tvCashValue.text = Arith.numberFormatRMB(userWallet!!.currency)
            }
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (dialog != null) {
            dialog!!.dismiss()
        }
        if (result.requestCode == InterfaceHttp.API_FINDUUSERWALLETLOG) {
            // This undoes the pull-up increment so the next pull-up asks for the same page again;
            // page never drops below 1.
            if (page > 1) {
                page -= 1
            }
            mulvList?.onRefreshComplete()
        }
    }

    override fun onRefresh(lv: MyUseListView?, first: Boolean) {
        isFrist = false
        // Because page is now above 1, updateUI appends the new rows instead of clearing the list.
        page += 1
        getRecord()
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.btnWithdrawal -> startAct(WithdrawalAct::class.java)
        }
    }
}
