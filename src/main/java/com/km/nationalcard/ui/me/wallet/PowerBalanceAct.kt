/*
 * Shows the user's usable and locked power balance in a list header, with a paged list of wallet
 * log records below it. Every onResume fetches the user info and reloads page 1 of the log.
 * Pulling down reloads page 1 and pulling up moves to the next page. Both requests go through the
 * shared client and http fields, and onRequestSuccess tells their replies apart by request code.
 * Log pages build up in mlist and reach the adapter through updateUI, and a failed page-up request
 * rolls page back.
 */
package com.km.nationalcard.ui.me.wallet

import android.app.Dialog
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.bean.Tbean
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.bean.UserWallet
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.fan.bean.AccountRecordBean
import com.km.nationalcard.ui.fan.bean.AccountRecordEntity
import com.km.nationalcard.ui.me.adapter.PowerBalanceAdapter
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.widget.MyUseListView
import kotlinx.android.synthetic.main.activity_power_balance.*
import kotlinx.android.synthetic.main.power_balance_header.*

class PowerBalanceAct : BaseUnSwipeActivity(),MyUseListView.OnRefreshListener {

    // Replaced by a new InterfaceHttp on every request, bound to whichever client was set last.
    var http: InterfaceHttp?=null
    // One-based page index sent with each log request, together with size as the page length.
    var page=1
    var size=10
    var isFrist = true
    // Backing list shared with the adapter; a page-1 reply clears it and later pages are appended.
    var mlist=ArrayList<AccountRecordBean>()
    var totalBean: AccountRecordEntity?=null
    var dialog: Dialog?=null
    var userWallet:UserWallet?=null
    override fun initView() {
        setTitle("动力余额")
        getHeader().setBackgroundResource(R.color.white)
        setHeaderLeft(R.mipmap.nav_back_tongyong)
        // Pull-down resets page to 1 so updateUI clears the old rows; pull-up is handled by this
        // class's own onRefresh.
        mulvList.setPullDownRefreshListener(object : MyUseListView.OnRefreshListener {
            override fun onRefresh(lv: MyUseListView?, first: Boolean) {
                isFrist = false
                page = 1
                getRecord()
            }
        })
        mulvList.setPullUpRefreshListener(this)
        dialog = DialogCreator.createLoadingDialog(this@PowerBalanceAct, getString(R.string.jmui_loading))
    }

    override fun initData() {
        var bundle = this.intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            // The getUserInfo reply later overwrites this wallet.
            userWallet = bundle.getSerializable(Constants.FLAG) as UserWallet
        }

        val typeFace= Typeface.createFromAsset(assets, "fonts/DIN-Alternate-Bold.ttf")

        if (powerBalanceAdapter==null){
            powerBalanceAdapter = PowerBalanceAdapter(getContext()!!,mlist)
        }
        mulvList.setAdapter(powerBalanceAdapter)

        val header = View.inflate(this,R.layout.power_balance_header,null)
        mulvList.addHeaderView(header)
        tvCanUserBalance.setTypeface(typeFace)
        tvLockBalance.setTypeface(typeFace)
        tvClose.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                // INVISIBLE hides the close text but keeps its space in the header layout.
                var tv_close : TextView = findViewById(R.id.tvClose)
                tv_close.visibility = View.INVISIBLE
            }
        })
        layLockPower.setOnClickListener(this)
    }

    var tbean: Tbean?=null
    override fun onResume() {
        super.onResume()
        // Both requests run on every resume, so balances and records are current again when
        // LockPowerAct returns here.
        getUserInfo()
        page = 1
        getRecord()
    }
    fun getUserInfo(){
        setClient(com.km.nationalcard.common.MyHttpClient(this, this,getString(R.string.API_GETUSERINFO)))
        http = InterfaceHttp(client)
        http!!.getUserInfo("")
    }
    fun getRecord(){
        // Relies on the dialog created in initView.
        dialog!!.show()
        // A new client is installed per call, so each reply is matched by its requestCode.
        setClient(com.km.nationalcard.common.MyHttpClient(this, this,getString(R.string.API_FINDUUSERWALLETLOG)))
        http = InterfaceHttp(client)
        tbean = Tbean()
        tbean!!.type = 3
        http!!.findUUserWalletLog(page,size,tbean!!)
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_power_balance
    }
    override fun requestData() {

    }
    var powerBalanceAdapter: PowerBalanceAdapter?=null
    override fun updateUI() {
        if(totalBean!=null){
        // Page 1 replaces the shown rows, while any later page is appended.
        if (page==1){
            mlist.clear()
        }
        if (mulvList!=null){
            // Hides the list when total is below 1.
            mulvList.visibility = if (totalBean?.total!!<1) View.GONE else View.VISIBLE
        }
        // Rows are appended only while fewer than total are shown. Pull-up stays on only after a
        // full page of 10. For example, with a total of 23, pages of 10, 10 and 3 arrive, and
        // after the third page mlist holds 23, so pull-up is turned off.
        if (mlist.size<totalBean!!.total!!){
            mlist.addAll(totalBean!!.list!!)
            powerBalanceAdapter!!.refresh(mlist)
            mulvList.setPullUpRefresh(if (totalBean?.list!!.size!=10) false else true )
        }
        if (mlist.size==totalBean!!.total){
            mulvList.setPullUpRefresh(false)
        }
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        if (result.requestCode==InterfaceHttp.API_FINDUUSERWALLETLOG){
            dialog!!.dismiss()
            totalBean = result.obj as AccountRecordEntity?
            // With no records, show a single placeholder row instead
            if(totalBean!!.total==0){
                // With total set to 1, updateUI appends just the placeholder row and then turns
                // pull-up off.
                totalBean!!.total=1
                totalBean!!.list = arrayListOf(AccountRecordBean(100))
            }
            updateUI()
            // Ends the pull animation after the rows are in place.
            mulvList.onRefreshComplete()
        } else if (result.requestCode==InterfaceHttp.API_GETUSERINFO){
            var userEntity = result.obj as UserEntity?
            userWallet = userEntity!!.userWallet
            tvCanUserBalance.setText(Arith.numberFormatPower(userWallet!!.balance))
            tvLockBalance.setText(Arith.numberFormatPower(userWallet!!.balanceLock))

        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (dialog!=null){
            dialog!!.dismiss()
        }
        if (result.requestCode==InterfaceHttp.API_FINDUUSERWALLETLOG){
            // A failed later page steps back so the next pull-up asks for the same page again;
            // page never drops below 1.
            if (page>1) page--
            mulvList.onRefreshComplete()
        }
    }
    override fun onRefresh(lv: MyUseListView?, first: Boolean) {
        isFrist = false
        // Requests the next page; onRequestError undoes this increment if the request fails.
        page++
        getRecord()
    }
    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.layLockPower -> {
                // Opens LockPowerAct; onResume reloads the data on return.
                startAct(LockPowerAct::class.java)
            }

        }
    }
}
