/*
 * Shows a group's red-packet transaction records, one page at a time, filtered by a month and a
 * set of transaction type codes. initData reads the GroupInfo from the intent bundle, builds the
 * type options, attaches the adapter, picks the current month and fires the first request.
 * requestData packs date, types and group id into tbean and asks for page `page` of `size` rows.
 * onRequestSuccess hands the page to updateUI and fills the income and expense totals. All
 * handlers share `page`: pull-down and both pickers reset it to 1, pull-up increments it and a
 * failed request steps it back.
 */
package com.km.nationalcard.ui.group

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.adapter.PowerRecordAdapter
import com.km.nationalcard.bean.GroupInfo
import com.km.nationalcard.bean.GroupRedPacketTransaction
import com.km.nationalcard.bean.PowerRecordBean
import com.km.nationalcard.bean.PowerRecordPage
import com.km.nationalcard.bean.SpinnearBean
import com.km.nationalcard.bean.Tbean
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DateUtil
import com.km.nationalcard.widget.MyUseListView
import java.util.Calendar
import java.util.Date

class RedPacketRecordAct : BaseUnSwipeActivity(), MyUseListView.OnRefreshListener {

    var http: InterfaceHttp? = null
    var groupInfo: GroupInfo? = null
    /**
     * Latest page response; updateUI reads its total row count and its row list.
     */
    var totalBean: PowerRecordPage? = null
    var pvTime: TimePickerView? = null
    var tbean: Tbean? = null
    var dealRecordAdapter: PowerRecordAdapter? = null
    var isFrist = true
    /**
     * One-based page number sent with the next request.
     */
    var page = 1
    var size = 10
    /**
     * Rows gathered across every loaded page; the adapter is refreshed with this list.
     */
    var mlist: ArrayList<PowerRecordBean> = ArrayList()
    var typestr: ArrayList<String>? = null
    /**
     * Option 0 is "全部" with value "0"; each later entry pairs a type name with its code, in the
     * same order as mChooseNameList, so a picker index selects both.
     */
    var mChooseList: ArrayList<SpinnearBean>? = null
    var mChoosePickerView: OptionsPickerView<*>? = null
    var mChooseNameList: ArrayList<String>? = null
    /**
     * Type codes sent to the server: all ten when "全部" is chosen, otherwise just the one chosen
     * code.
     */
    var types: IntArray? = null
    /**
     * Month filter in "yyyy-MM" form, as sent in tbean.date.
     */
    var chooseTime: String? = null

    override fun initLayoutId(): Int {
        return R.layout.activity_redpacket_record_list
    }

    override fun initView() {
        setTitle(getString(R.string.rp_pool_detail))
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        findViewById<MyUseListView>(R.id.mulvList).setPullDownRefreshListener(object : MyUseListView.OnRefreshListener {
            override fun onRefresh(lv: MyUseListView?, first: Boolean) {
                isFrist = false
                page = 1
                requestData()
            }

        })
        findViewById<MyUseListView>(R.id.mulvList).setPullUpRefreshListener(this)
        findViewById<TextView>(R.id.tvType).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTime).setOnClickListener(this)
        chooseTime()
    }

    override fun initData() {
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            groupInfo = bundle.getSerializable(Constants.FLAG) as GroupInfo
            val consBean = ComUtil.getTransationType(this)
            // typestr below looks up a name for each of these codes in the same order, so types[n]
            // and typestr[n] describe the same type.
            types = intArrayOf(95, 96, 103, 104, 111, 113, 114, 149, 150, 159)
            typestr = arrayListOf(consBean!!.transaction_type!!.get(95).toString(), consBean.transaction_type!!.get(96).toString(), consBean.transaction_type!!.get(103).toString(), consBean.transaction_type!!.get(104).toString(), consBean.transaction_type!!.get(111).toString(), consBean.transaction_type!!.get(113).toString(), consBean.transaction_type!!.get(114).toString(), consBean.transaction_type!!.get(149).toString(), consBean.transaction_type!!.get(150).toString(), consBean.transaction_type!!.get(159).toString())
        }
        mChooseList = ArrayList<SpinnearBean>()
        mChooseNameList = ArrayList()
        val spinnearBean1 = SpinnearBean()
        spinnearBean1.paraName = "全部"
        spinnearBean1.paraValue = "0"
        mChooseList!!.add(spinnearBean1)
        mChooseNameList!!.add("全部")
        // Adds one option per code after "全部", giving eleven entries.
        for (num in 0 until types!!.size) {
            val bean = SpinnearBean()
            bean.paraName = typestr!![num]
            bean.paraValue = types!![num].toString()
            mChooseList!!.add(bean)
            mChooseNameList!!.add(typestr!![num])
        }
        tbean = Tbean()
        if (dealRecordAdapter == null) {
            dealRecordAdapter = PowerRecordAdapter(this, mlist, 2)
        }
        findViewById<MyUseListView>(R.id.mulvList).adapter = dealRecordAdapter
        chooseTime = DateUtil.DateToString(System.currentTimeMillis(), "yyyy-MM")
        findViewById<TextView>(R.id.tvTime).text = chooseTime;
        // The picker is built only after mChooseNameList is filled, since setPicker receives that
        // list.
        initHobbyOptionPicker()
        requestData()
    }

    override fun requestData() {
        // A new client and InterfaceHttp are built on every request.
        client = com.km.nationalcard.common.MyHttpClient(this@RedPacketRecordAct, this@RedPacketRecordAct, getString(R.string.API_GETGROUPTRANSACTIONDETAILS))
        http = InterfaceHttp(client)
        // tbean is reused, and all three fields are overwritten before each call, so the request
        // always carries the current month, types and group.
        tbean!!.date = chooseTime;
        tbean!!.types = types
        tbean!!.gid = groupInfo!!.jpChatRoomId
        http!!.getGroupTransactionDetails(page, size, tbean!!)
    }

    override fun updateUI() {
        if (totalBean != null) {
            // A first page replaces the list rather than appending, which covers pull-down refresh
            // and new filters.
            if (page == 1) {
                mlist.clear()
            }
            // The list view is hidden when the server reports no rows at all.
            findViewById<MyUseListView>(R.id.mulvList)?.visibility = if (totalBean?.total!! < 1) View.GONE else View.VISIBLE
            // Rows are appended only while fewer than total are held. With size 10 and total 23,
            // pages bring 10, 10 and then 3 rows; the last count of 3 turns pull-up off.
            if (mlist.size < totalBean!!.total!!) {
                val count = totalBean!!.list!!.size
                mlist.addAll(totalBean!!.list!!)
                dealRecordAdapter!!.refresh(mlist)
                // count is the row count of the page just returned; size stays the page size sent
                // with every request. Pull-up paging stays on only when a full page of size rows
                // came back.
                findViewById<MyUseListView>(R.id.mulvList).setPullUpRefresh(if (count != this.size) false else true)
            }
            // Also turns pull-up off when a full last page lands exactly on total, for example two
            // pages of 10 with total 20.
            if (mlist.size == totalBean!!.total) {
                findViewById<MyUseListView>(R.id.mulvList).setPullUpRefresh(false)
            }
        }
    }

    @SuppressLint("StringFormatInvalid")
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        // The response carries both the row page and the income and expense sums.
        val resp = result.obj as GroupRedPacketTransaction?
        JSON.toJSONString(resp!!.gGroupTransactionDetails)
        // The row list changes only when a page came back; the totals below are handled on their
        // own.
        if (resp.gGroupTransactionDetails != null) {
            totalBean = resp.gGroupTransactionDetails
            updateUI()
        }
        if (resp.sumTransactionDetails != null) {
            findViewById<TextView>(R.id.tvOut).text = getString(R.string.pay) + Arith.numberFormat3(resp.sumTransactionDetails!!.expend)
            findViewById<TextView>(R.id.tvIn).text = getString(R.string.income) + Arith.numberFormat3(resp.sumTransactionDetails!!.income)
        }
        // Ends the pull animation whether or not data arrived.
        findViewById<MyUseListView>(R.id.mulvList).onRefreshComplete()
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // Undoes the increment made by pull-up, so the next pull asks for the same page again;
        // page never drops below 1.
        if (page > 1) page--
        findViewById<MyUseListView>(R.id.mulvList).onRefreshComplete()
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tvTime -> {
                pvTime!!.show(false)
            }
            R.id.tvType -> {
                mChoosePickerView!!.show()
            }
        }
    }

    /**
     * Pull-up handler: loads the next page, which updateUI appends to mlist.
     */
    override fun onRefresh(lv: MyUseListView?, first: Boolean) {
        isFrist = false
        page++
        requestData()
    }


    fun chooseTime() {
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        // Calendar months are zero-based, so the month argument 1 means February.
        startDate.set(2017, 1, 1)
        val endDate = Calendar.getInstance()
        endDate.set(2030, 1, 1)
        pvTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                // The label uses a year-month pattern with Chinese characters, while chooseTime
                // keeps the "yyyy-MM" form the request needs.
                findViewById<TextView>(R.id.tvTime).text = DateUtil.DateToString(date!!.time, "yyyy年MM月")
                chooseTime = DateUtil.DateToString(date.time, "yyyy-MM");
                // a new month starts again from the first page
                page = 1
                requestData();
            }
        }).setDecorView(findViewById<View>(R.id.activity_rootview) as RelativeLayout)
                .setType(booleanArrayOf(true, true, false, false, false, false))
                .setTitleSize(20).setTitleText("选择时间").setOutSideCancelable(false)
                .isCyclic(true)
                .setTitleSize(20)
                .setCancelColor(resources.getColor(R.color.black))
                .setSubmitColor(resources.getColor(R.color.black))
                .setDividerColor(resources.getColor(R.color.line_color2))
                .setBgColor(Color.parseColor("#ffffff"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .setTextColorCenter(resources.getColor(R.color.black))
                .setTitleColor(Color.BLACK)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .isCenterLabel(false)
                .isDialog(false)
                .build()
        // The back key does not dismiss the picker.
        pvTime!!.setKeyBackCancelable(false)
    }

    private fun initHobbyOptionPicker() {
        mChoosePickerView = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // options1 indexes mChooseNameList, which lines up with mChooseList.
                val str = mChooseNameList!!.get(options1)
                findViewById<TextView>(R.id.tvType).text = str
                // Starts from all ten codes and then narrows to one when the chosen name matches a
                // concrete type. Choosing the name of code 103 gives types = [103]; choosing "全部"
                // keeps all ten.
                types = intArrayOf(95, 96, 103, 104, 111, 113, 114, 149, 150, 159)
                var i = 0
                val len = mChooseList!!.size - 1
                while (i <= len) {
                    val spinnearBean = mChooseList!!.get(i)
                    if (CommUtil.equals(spinnearBean.getParaName(), str) && !CommUtil.equals(str, "全部")) {
                        types = intArrayOf(spinnearBean.getParaValue().toInt())
                    }
                    if (i == len) {
                        break
                    }
                    i++
                }
                // a new type filter starts again from the first page
                page = 1
                requestData();

            }
        })
                .setDecorView(findViewById<View>(R.id.activity_rootview) as RelativeLayout)
                .setTitleText("")
                .setTitleSize(20)
                .setTitleColor(resources.getColor(R.color.white))
                .setCancelText("取消")
                .setCancelColor(resources.getColor(R.color.black))
                .setSubmitText("确定")
                .setSubmitColor(resources.getColor(R.color.black))
                .setDividerColor(resources.getColor(R.color.line_color2))
                .setBgColor(Color.parseColor("#ffffff"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .setContentTextSize(20)
                .setTextColorCenter(resources.getColor(R.color.black))
                .setLineSpacingMultiplier(1.8f)
                .setDividerColor(resources.getColor(R.color.line_color2))
                .setSelectOptions(0)
                .build<Any>()
        // The picker was built with a wildcard type, so it is cast to take the String name list.
        @Suppress("UNCHECKED_CAST")
        (mChoosePickerView!! as OptionsPickerView<String>).setPicker(mChooseNameList)
    }
}
