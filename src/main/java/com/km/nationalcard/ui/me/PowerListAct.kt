/*
 * Shows a paged, month-filtered list of transaction records for one of four categories, chosen by
 * the position passed in the launch bundle. initData turns that position into a title, an array of
 * type codes and a matching array of labels. It then fills the type picker with an "all" entry
 * plus those labels and sends the first request. Every later request, whether from pull-down,
 * pull-up, the month picker or the type picker, first writes the current month and types into the
 * shared tbean. It goes to the inspire endpoint when pos is 3 and to the transaction endpoint
 * otherwise. onRequestSuccess stores the returned page in totalBean, and updateUI merges it into
 * mlist, clearing mlist first when page is 1.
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
import com.km.nationalcard.adapter.PowerRecordAdapter
import com.km.nationalcard.bean.PowerRecordBean
import com.km.nationalcard.bean.PowerRecordPage
import com.km.nationalcard.bean.SpinnearBean
import com.km.nationalcard.bean.Tbean
import com.km.nationalcard.bean.Transaction
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DateUtil
import com.km.nationalcard.widget.MyUseListView
import kotlinx.android.synthetic.main.activity_power_list.*
import java.util.Calendar
import java.util.Date

/**
 * The activity itself is the pull-up listener of mulvList; pull-down uses a separate anonymous
 * listener set in initView.
 */
class PowerListAct : BaseUnSwipeActivity(), MyUseListView.OnRefreshListener {
    var http: InterfaceHttp? = null //网络请求接口
    var tbean: Tbean? = null //网络请求参数集
    /**
     * Last page of records received; updateUI returns at once while it is null.
     */
    var totalBean: PowerRecordPage? = null
    var isFrist = true
    /**
     * 1-based page index sent with each request; it is reset to 1 whenever the month or type
     * filter changes, so updateUI replaces the list instead of appending to it.
     */
    var page = 1
    var size = 10
    var dealRecordAdapter: PowerRecordAdapter? = null
    var mlist = ArrayList<PowerRecordBean>()
    /**
     * Type codes sent as tbean.types: either the whole set for the current pos, or a single code
     * picked in the type picker.
     */
    var types: IntArray? = null
    /**
     * Labels in the same order as types; initData pairs the two by index, so both must keep the
     * same length and order.
     */
    var typestr: ArrayList<String>? = null
    /**
     * Category from the launch bundle, 0 to 3; value 3 routes every request to getJiliRecord and
     * any other value to requestData; -1 remains when no bundle was read.
     */
    var pos = -1


    override fun initLayoutId(): Int {
        return R.layout.activity_power_list
    }

    override fun initView() {
        setTitle(getString(R.string.power_value))
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        // Pull-down starts again from page 1, so updateUI clears mlist before adding the fresh
        // page.
        mulvList.setPullDownRefreshListener(object : MyUseListView.OnRefreshListener {
            override fun onRefresh(lv: MyUseListView?, first: Boolean) {
                isFrist = false
                page = 1
                if (pos == 3) {
                    getJiliRecord()
                } else {
                    requestData()
                }
            }
        })
        // Pull-up goes to this activity's onRefresh, which asks for the next page.
        mulvList.setPullUpRefreshListener(this)
        tvType.setOnClickListener(this)
        tvTime.setOnClickListener(this)
        // Builds pvTime here so onViewClick can show it later.
        chooseTime()
    }


    override fun initData() {
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            pos = bundle.getInt(Constants.FLAG)
            // Each label below is looked up in transaction_type by the type code itself, so that
            // list needs an entry at every code used in these arrays.
            val bean = ComUtil.getTransationType(this)!!
            when (pos) {
                0 -> {
                    types = intArrayOf(1, 2, 18, 20, 21, 22, 23, 24, 25, 26, 27, 31, 35, 43, 45, 46, 51, 52, 54, 55, 56, 60, 61, 64)
                    typestr = arrayListOf(
                            bean.transaction_type!![1].toString(),
                            bean.transaction_type!![2].toString(),
                            bean.transaction_type!![18].toString(),
                            bean.transaction_type!![20].toString(),
                            bean.transaction_type!![21].toString(),
                            bean.transaction_type!![22].toString(),
                            bean.transaction_type!![23].toString(),
                            bean.transaction_type!![24].toString(),
                            bean.transaction_type!![25].toString(),
                            bean.transaction_type!![26].toString(),
                            bean.transaction_type!![27].toString(),
                            bean.transaction_type!![31].toString(),
                            bean.transaction_type!![35].toString(),
                            bean.transaction_type!![43].toString(),
                            bean.transaction_type!![45].toString(),
                            bean.transaction_type!![46].toString(),
                            bean.transaction_type!![51].toString(),
                            bean.transaction_type!![52].toString(),
                            bean.transaction_type!![54].toString(),
                            bean.transaction_type!![55].toString(),
                            bean.transaction_type!![56].toString(),
                            bean.transaction_type!![60].toString(),
                            bean.transaction_type!![61].toString(),
                            bean.transaction_type!![64].toString())
                    setTitle(getString(R.string.balance))
                }
                1 -> {
                    types = intArrayOf(1, 2, 7, 9, 10, 15, 32, 33, 35, 39, 46, 51, 52, 53, 60, 61, 62)
                    typestr = arrayListOf(
                            bean.transaction_type!![1].toString(),
                            bean.transaction_type!![2].toString(),
                            bean.transaction_type!![7].toString(),
                            bean.transaction_type!![9].toString(),
                            bean.transaction_type!![10].toString(),
                            bean.transaction_type!![15].toString(),
                            bean.transaction_type!![32].toString(),
                            bean.transaction_type!![33].toString(),
                            bean.transaction_type!![35].toString(),
                            bean.transaction_type!![39].toString(),
                            bean.transaction_type!![46].toString(),
                            bean.transaction_type!![51].toString(),
                            bean.transaction_type!![52].toString(),
                            bean.transaction_type!![53].toString(),
                            bean.transaction_type!![60].toString(),
                            bean.transaction_type!![61].toString(),
                            bean.transaction_type!![62].toString()
                    )
                    setTitle("挑战金")
                }
                2 -> {
                    setTitle("糖果")
                    types = intArrayOf(36, 37, 38, 40, 41)
                    typestr = arrayListOf(
                            bean.transaction_type!![36].toString(),
                            bean.transaction_type!![37].toString(),
                            bean.transaction_type!![38].toString(),
                            bean.transaction_type!![40].toString(),
                            bean.transaction_type!![41].toString()
                    )
                }
                3 -> {
                    setTitle("社群激励")
                    types = intArrayOf(5, 12, 42, 47)
                    typestr = arrayListOf(
                            bean.transaction_type!![5].toString(),
                            bean.transaction_type!![12].toString(),
                            bean.transaction_type!![42].toString(),
                            bean.transaction_type!![47].toString()
                    )
                }
            }


        }


        // Index 0 of both picker lists is the "all" entry with value 0, and the labels for types
        // follow from index 1, so picker index i maps to types[i - 1].
        mChooseList = ArrayList<SpinnearBean>()
        mChooseNameList = ArrayList<String>()
        var bean1 = SpinnearBean()
        bean1.setParaName("全部")
        bean1.setParaValue("0")
        mChooseList!!.add(bean1)
        mChooseNameList!!.add("全部")

        // Needs types set by the when above; with no bundle, or with pos outside 0 to 3, types is
        // null here and types!! throws.
        types!!.forEachIndexed { index, _ ->
            var bean_ = SpinnearBean()
            bean_.setParaName(typestr!![index])
            bean_.setParaValue(types!![index].toString())
            mChooseList!!.add(bean_)
            mChooseNameList!!.add(typestr!![index])
        }



        // Shared parameter object for every request; all request methods dereference it with !!,
        // so they rely on this line having run.
        tbean = Tbean()
        if (dealRecordAdapter == null) {
            dealRecordAdapter = PowerRecordAdapter(this, mlist, pos)
        }
        mulvList.adapter = dealRecordAdapter
        // Starts on the current month in yyyy-MM form, the same form the month picker writes to
        // chooseTime.
        chooseTime = DateUtil.DateToString(System.currentTimeMillis(), "yyyy-MM")
        tvTime.text = chooseTime
        initHobbyOptionPicker()
        if (pos == 3) {
            getJiliRecord()
        } else {
            requestData()
        }
    }

    override fun requestData() {
        // A new client and InterfaceHttp are built for each request, bound to this activity and to
        // the endpoint named by the string resource; the reply is handled in onRequestSuccess or
        // onRequestError.
        client = MyHttpClient(this, this, getString(R.string.API_GETTRANSACTIONDETAILS))
        http = InterfaceHttp(client)
        tbean!!.date = (chooseTime)
        tbean!!.types = (types)
        // Only this endpoint receives the category in classification; getJiliRecord sends month
        // and types only.
        tbean!!.classification = (pos)
        http!!.getTransactionDetails(page, size, tbean!!)
    }

    /**
     * 获取糖果列表
     */
    fun getCandyRecord() {
        // Same steps as requestData, but for the candy endpoint and without classification.
        client = MyHttpClient(this, this, getString(R.string.API_GETCANDYTRANSACTIONDETAILS))
        http = InterfaceHttp(client)
        tbean!!.date = (chooseTime)
        tbean!!.types = (types)
        http!!.getCandyTransactionDetails(page, size, tbean!!)
    }

    /**
     * 获取激励金列表
     */
    fun getJiliRecord() {
        // Used instead of requestData whenever pos is 3, from initData, both refresh listeners and
        // both pickers.
        client = MyHttpClient(this, this, getString(R.string.API_GETINSPIRETRANSACTIONDETAILS))
        http = InterfaceHttp(client)
        tbean!!.date = (chooseTime)
        tbean!!.types = (types)
        http!!.getInspireTransactionDetails(page, size, tbean!!)
    }


    override fun updateUI() {
        // With no page received yet there is nothing to merge.
        if (totalBean == null) return
        // Page 1 means a new query, so earlier rows are dropped before the new ones are added.
        if (page == 1) {
            mlist.clear()
        }

        if (mulvList != null) {
            // Hides the list entirely when the server reports no records at all.
            mulvList.visibility = if (totalBean?.total!! < 1) View.GONE else View.VISIBLE
        }

        // Appends only while fewer rows are held than the reported total. With a total of 25, page
        // 1 adds 10 rows, page 2 reaches 20, and page 3 brings 5 more to reach 25.
        if (mlist!!.size < totalBean!!.total!!) {
            mlist!!.addAll(totalBean!!.list!!)
            dealRecordAdapter!!.refresh(mlist!!)

            // Pull-up stays enabled only when a full page of 10 rows arrived; the 5-row last page
            // above turns it off.
            mulvList!!.pullUpRefresh = (totalBean?.list!!.size == 10)
        }
        // Also turns pull-up off once every reported record is held, even if the last page
        // happened to be full.
        if (mlist!!.size == totalBean!!.total) {
            mulvList.pullUpRefresh = false
        }
    }

    @SuppressLint("StringFormatInvalid")
    public override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        // result.obj is cast to Transaction; a reply carrying any other type throws
        // ClassCastException here.
        val transaction = result.obj as Transaction
        JSON.toJSONString(transaction.transactionDetails)
        if (transaction.transactionDetails != null) {
            totalBean = transaction.transactionDetails
            updateUI()
        }
        // Income and expense text changes only when sums come back, so the previous totals stay on
        // screen otherwise.
        if (transaction.sumTransactionDetails != null) {
            tvOut.text = getString(R.string.pay) + Arith.numberFormat3(transaction.sumTransactionDetails!!.expend)
            tvIn.text = getString(R.string.income) + Arith.numberFormat3(transaction.sumTransactionDetails!!.income)

        }

        // Stops the refresh indicator on every successful reply, even one without details.
        mulvList!!.onRefreshComplete()

    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // Undoes the pull-up increment so the next pull-up asks for the same page again; page
        // never drops below 1 here.
        if (page > 1) page--
        mulvList.onRefreshComplete()
    }


    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tvTime -> {
                // pvTime was built by chooseTime during initView.
                pvTime!!.show(false)
            }
            R.id.tvType -> {
                // mChoosePickerView was built by initHobbyOptionPicker during initData.
                mChoosePickerView!!.show()
            }

        }
    }


    override fun onRefresh(lv: MyUseListView?, first: Boolean) {
        isFrist = false
        // Any page above 1 is appended by updateUI instead of replacing the list.
        page += 1
        if (pos == 3) {
            getJiliRecord()
        } else {
            requestData()
        }
    }


    /**
     * Month sent as tbean.date, always in yyyy-MM form.
     */
    var chooseTime: String? = null
    var pvTime: TimePickerView? = null
    var mChooseList: ArrayList<SpinnearBean>? = null
    var mChooseNameList: ArrayList<String>? = null
    /**
     * Type picker kept so onViewClick can show it.
     */
    var mChoosePickerView: OptionsPickerView<*>? = null


    //时间选择器
    fun chooseTime() {
        // The picker opens on the current date.
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        startDate.set(2017, 1, 1)
        val endDate = Calendar.getInstance()
        endDate.set(2030, 1, 1)

        // On confirm, the label shows the "yyyy年MM月" display form while chooseTime keeps yyyy-MM
        // for the request; page goes back to 1 so the list is replaced.
        pvTime = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {//选中事件回调
                tvTime.text = DateUtil.DateToString(date!!.time, "yyyy年MM月")
                chooseTime = DateUtil.DateToString(date!!.time, "yyyy-MM")
                page = 1
                if (pos == 3) {
                    getJiliRecord()
                } else {
                    requestData()
                }
            }
        })
                .setDecorView(findViewById<View>(R.id.activity_rootview) as RelativeLayout)
                .setType(booleanArrayOf(true, true, false, false, false, false))
                .setTitleSize(20)
                .setTitleText("")
                .setOutSideCancelable(false)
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
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .isCenterLabel(false) //是否只显示中间选中项的label
                .isDialog(false)//是否显示为对话框样式
                .build()
        // Together with setOutSideCancelable(false), this means the picker closes only through its
        // own buttons; setType limits its wheels to year and month.
        pvTime!!.setKeyBackCancelable(false)


    }

    /**
     * The selection handler rebuilds types from pos each time, so choosing "all" after a single
     * type restores the full set.
     */
    private fun initHobbyOptionPicker() {//条件选择器
        val pvOptions = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                //返回的分别是三个级别的选中位置
                val tx = mChooseNameList!![options1]
                tvType.text = tx
                if (pos == 0) {
                    types = intArrayOf(1, 2, 18, 20, 21, 22, 23, 24, 25, 26, 27, 31, 35, 43, 45, 46, 51, 52, 54, 55, 56, 60, 61, 64)
                } else if (pos == 1) {
                    types = intArrayOf(1, 2, 7, 9, 10, 15, 32, 33, 35, 39, 46, 51, 52, 53, 60, 61, 62)
                } else if (pos == 2) {
                    types = intArrayOf(36, 37, 38, 40, 41)
                } else if (pos == 3) {
                    types = intArrayOf(5, 12, 42, 47)

                }


                // Narrows types to the one code whose label was picked. With pos 3, picking index
                // 2 gives the label at typestr[1], whose value is 12, so types becomes [12].
                // Picking index 0, the "all" entry, leaves the full array. If two entries shared a
                // label, the last match would win.
                for (i in 0..mChooseList!!.size - 1) {
                    if (CommUtil.equals(mChooseList!![i].getParaName(), tx) && !CommUtil.equals(tx, "全部")) {
                        types = intArrayOf(mChooseList!![i].getParaValue().toInt())
                    }
                }
                // A new filter starts from page 1, so updateUI replaces the list.
                page = 1


                if (pos == 3) {
                    getJiliRecord()
                } else {
                    requestData()
                }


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
                .build<String>()
        // Stored for onViewClick, which shows it when the type label is tapped.
        mChoosePickerView = pvOptions
        // Items are set after build; index 0 is the "all" entry, which setSelectOptions(0)
        // preselects.
        pvOptions.setPicker(mChooseNameList)


    }


}
