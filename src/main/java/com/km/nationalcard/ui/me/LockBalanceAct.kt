/*
 * Shows a paged list of locked-balance records for one month and one status, with a running income
 * total. initData builds the three status options, sets the month to the current one and makes the
 * first request. Every load goes through getRecord, which sends chooseTime, type, page and size.
 * onRequestSuccess stores the returned page and hands it to updateUI, which merges it into mlist.
 * Pull-down, pull-up and the two pickers each change page, type or chooseTime first and then call
 * getRecord, while onRequestError steps page back.
 */
package com.km.nationalcard.ui.me

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import com.alibaba.fastjson.JSON
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.adapter.LockBalanceAdapter
import com.km.nationalcard.bean.PowerRecordBean
import com.km.nationalcard.bean.PowerRecordPage
import com.km.nationalcard.bean.SpinnearBean
import com.km.nationalcard.bean.Tbean
import com.km.nationalcard.bean.Transaction
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DateUtil
import com.km.nationalcard.widget.MyUseListView
import kotlinx.android.synthetic.main.activity_lock_balance.*
import java.util.Calendar

/**
 * 收益记录
 */
class LockBalanceAct : BaseUnSwipeActivity() ,MyUseListView.OnRefreshListener {
    var pvTime: TimePickerView? = null
    var chooseTime: String? = null
    var balanceAdapter : LockBalanceAdapter? =null
    /**
     * Status sent as Tbean.status; 2 is the all option, and 0 and 1 are the other paraValues set
     * in initData.
     */
    var type=2
    var isFrist=true
    /**
     * One-based page index; page 1 makes updateUI clear mlist before adding rows.
     */
    var page = 1
    /**
     * Page size sent to the server; updateUI separately checks for exactly 10 returned rows to
     * decide whether more pages may exist.
     */
    var size = 10
    var  mlist = ArrayList<PowerRecordBean>()
    var tbean: Tbean? = null
    var http: InterfaceHttp? = null
    var totalBean: PowerRecordPage? = null
    var pos=-1
    var types:IntArray?=null
    var mChooseList: ArrayList<SpinnearBean>? = null
    var mChooseNameList: ArrayList<String>? = null
    var typestr:ArrayList<String>? =null
    var mChoosePickerView: OptionsPickerView<Any>? = null

    override fun initView() {
        setTitle("锁定余额")
        getHeader().setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)

        // Pull-down resets page to 1, so the new result replaces the list instead of being
        // appended.
        mulvList.setPullDownRefreshListener(object :MyUseListView.OnRefreshListener{
            override fun onRefresh(lv: MyUseListView?, first: Boolean) {
                isFrist =false
                page=1
                getRecord()
            }
        })
        // Pull-up is handled by this activity's onRefresh, which asks for the next page.
        mulvList.setPullUpRefreshListener(this)
        tvType.setOnClickListener(this)
        tvTime.setOnClickListener(this)
        chooseTime()
    }

    override fun initData(){
        mChooseList =ArrayList()
        mChooseNameList =ArrayList()
        val para1= SpinnearBean()
        para1.paraName="全部"
        para1.paraValue="2"
        mChooseList!!.add(para1)
        mChooseNameList!!.add("全部")
        val para2= SpinnearBean()
        para2.paraName="未解锁"
        para2.paraValue="0"
        mChooseList!!.add(para2)
        mChooseNameList!!.add("未解锁")
        val para3= SpinnearBean()
        para3.paraName="已入账"
        para3.paraValue="1"
        mChooseList!!.add(para3)
        mChooseNameList!!.add("已入账")

        // mlist is the adapter's backing list and is refreshed in place, so the adapter is only
        // created once.
        if (balanceAdapter == null) {
            balanceAdapter = LockBalanceAdapter(this,mlist)
        }
        mulvList.setAdapter(balanceAdapter)
        // The request date uses yyyy-MM form; the time picker later shows its own label format but
        // stores this same form.
        chooseTime = DateUtil.DateToString(System.currentTimeMillis(), "yyyy-MM")
        tvTime.text = chooseTime
        initHobbyOptionPicker()
        getRecord()
    }

    /**
     * A new client is set on each call; the reply comes back through onRequestSuccess or
     * onRequestError.
     */
    fun getRecord(){
        tbean= Tbean()
        setClient(MyHttpClient(this, this, getString(R.string.API_GETBONUSTRANSACTIONDETAILS)))
        http = InterfaceHttp(client)
        tbean!!.date=chooseTime
        tbean!!.status=type
        http!!.getBonusTransactionDetails(page,size,tbean!!)
    }


    /**
     * Example with total 25: pages of 10 and 10 bring mlist to 20 and keep pull-up on; a last page
     * of 5 makes 25, turning pull-up off both because 5 is not 10 and because the size equals
     * total.
     */
    override fun updateUI() {
        if (totalBean != null) {
            if (page == 1) {
                mlist!!.clear()
            }
            if (mulvList != null) {
                // An empty result (total below 1) hides the list entirely.
                mulvList!!.visibility = if (totalBean?.total!! < 1) View.GONE else View.VISIBLE
            }
            // Rows are only appended while fewer than total are held, so a repeated reply after
            // the list is full adds nothing.
            if (mlist!!.size < totalBean!!.total!!) {
                mlist!!.addAll(totalBean!!.list!!)
                balanceAdapter!!.refresh(mlist)
                mulvList!!.setPullUpRefresh(if (totalBean?.list!!.size != 10) false else true)
            }
            // With total 0, this still runs and disables pull-up on an empty list.
            if (mlist!!.size == totalBean!!.total) {
                mulvList!!.setPullUpRefresh(false)
            }
        }
    }
    @SuppressLint("StringFormatInvalid")
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        // The result object must be a non-null Transaction; a null obj throws here.
        val totalBean: Transaction = (result.obj as Transaction?)!!
        JSON.toJSONString(totalBean.transactionDetails)
        if (totalBean.transactionDetails != null) {
            this.totalBean= totalBean.transactionDetails
            updateUI()
        }
        // The income total is set independently of whether a detail page arrived.
        if (totalBean.sumTransactionDetails!=null){
            tvIn.text="总收入"+Arith.numberFormat3(totalBean.sumTransactionDetails!!.income)
        }
        // Ends the pull indicator for both pull-down and pull-up.
        mulvList!!.onRefreshComplete()
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // Stepping page back means the next pull-up requests the same page again; page 1 is never
        // lowered.
        if (page > 1) page--
        mulvList.onRefreshComplete()
    }

    override fun onViewClick(v: View) {
        when(v.id){
            R.id.tvTime->{
                pvTime!!.show(false)
            }
            R.id.tvType->{
                mChoosePickerView!!.show()
            }
        }
    }
    /**
     * Pull-up loads the next page, which updateUI appends to mlist.
     */
    override fun onRefresh(lv: MyUseListView?, first: Boolean) {
        isFrist=false
        page++
        getRecord()
    }
    fun chooseTime() {
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        // Calendar months are zero-based, so month 1 here is February for both bounds.
        startDate.set(2017, 1, 1)
        val endDate = Calendar.getInstance()
        endDate.set(2030, 1, 1)
        // The label shows year and month with Chinese markers, while chooseTime keeps yyyy-MM for
        // the request; page resets so the new month replaces the list.
        val listener = OnTimeSelectListener { date, v ->
            tvTime.text=DateUtil.DateToString(date!!.time, "yyyy年MM月")
            chooseTime = DateUtil.DateToString(date!!.time, "yyyy-MM")
            page = 1
            getRecord()
        }
        // Only the year and month wheels are enabled, and the picker is laid over
        // activity_rootview rather than shown as a dialog.
        pvTime = TimePickerBuilder(this, listener).setDecorView(activity_rootview as RelativeLayout)//非dialog模式 下设置ViewGroup, pickerview 将会 match_parent这个ViewGroup
            .setType(booleanArrayOf(true, true, false, false, false, false))
            .setTitleSize(20) //标题文字大小
            .setTitleText("")//标题文字
            .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(true)// 是否无限循环
            .setTitleSize(20)//标题文字大小
            .setCancelColor(getResources().getColor(R.color.blue_textColor))//取消按钮文字颜色
            .setSubmitColor(getResources().getColor(R.color.blue_textColor))//确定按钮文字颜色
            .setDividerColor(getResources().getColor(R.color.line_color2))//设置分割线的颜色
            .setBgColor(Color.parseColor("#33435A"))//滚轮背景颜色 Night mode
            .setTitleBgColor(Color.parseColor("#33435A"))//标题背景颜色 Night mode
            .setTextColorCenter(getResources().getColor(R.color.blue_textColor))//设置选中项的颜色
            .setTitleColor(Color.BLACK)//标题文字颜色
            .setDate(selectedDate)// 如果不设置的话，默认是系统时间
            .setRangDate(startDate, endDate)//起始终止年月日设定
            .isCenterLabel(false) //是否显示标签
            .isDialog(false)//是否显示为对话框样式
            .build()
        // The back key does not dismiss the time picker.
        pvTime!!.setKeyBackCancelable(false)
    }
    private fun initHobbyOptionPicker() {
        // Maps the picked label back to a status value by name, falling back to 2; the all label
        // is skipped since it already means 2.
        val listener = OnOptionsSelectListener { options1, option2, options3, v ->
            val tx = mChooseNameList!![options1]
            tvType.setText(tx)
            type=2
            for(i in 0..mChooseList!!.size-1){
                if (CommUtil.equals(mChooseList!![i].paraName, tx) && !CommUtil.equals(tx,"全部")) {
                    type=mChooseList!![i].paraValue.toInt()
                }
            }
            // A new filter starts from the first page so old rows are cleared.
            page = 1
            getRecord()
        }
        mChoosePickerView = OptionsPickerBuilder(this,listener).setDecorView(activity_rootview as RelativeLayout)//非dialog 模式下,设置ViewGroup, pickerview 将会把 match_parent
            .setTitleText("")
            .setTitleSize(20)
            .setTitleColor(getResources().getColor(R.color.white))
            .setCancelText("取消")
            .setCancelColor(getResources().getColor(R.color.blue_textColor))
            .setSubmitText("确定")
            .setSubmitColor(getResources().getColor(R.color.blue_textColor))
            .setDividerColor(getResources().getColor(R.color.line_color2))//设置分割线的颜色
            .setBgColor(Color.parseColor("#33435A"))//滚轮背景颜色 Night mode
            .setTitleBgColor(Color.parseColor("#33435A"))//标题背景颜色 Night mode
            .setContentTextSize(20)//滚轮文字大小
            .setTextColorCenter(getResources().getColor(R.color.blue_textColor))//设置选中项的颜色
            .setLineSpacingMultiplier(1.8f)//设置两横线之间的间隔倍数
            .setDividerColor(getResources().getColor(R.color.line_color2))//设置分割线的颜色
            .setSelectOptions(0)//设置选择的值
            .build<Any>()
        // The wheel shows mChooseNameList in its built order, so options1 indexes that list
        // directly.
        mChoosePickerView!!.setPicker(mChooseNameList as List<Any>?)
    }
    override fun initLayoutId(): Int {
        return R.layout.activity_lock_balance;
    }

    /**
     * Left empty; every load starts from getRecord instead.
     */
    override fun requestData(){
    }
}
