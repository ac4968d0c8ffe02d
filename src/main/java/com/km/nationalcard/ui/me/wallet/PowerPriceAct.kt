/*
 * Shows a paged list of records, with a header that holds a cumulative-gain figure and a line
 * chart. Pull-down refresh resets page to 1 and pull-up advances it, and both then call getRange.
 * Each request builds a fresh MyHttpClient and InterfaceHttp. Responses come back to
 * onRequestSuccess, told apart by request code: list results are stored in totalBean and merged
 * into mlist by updateUI, while line results fill xAixs and yAixs for lineChart. A failed list
 * request steps page back.
 */
package com.km.nationalcard.ui.me.wallet

import android.graphics.Typeface
import android.view.View
import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.bean.RateRangeBean
import com.km.nationalcard.bean.RateRangeEntity
import com.km.nationalcard.bean.TRatebean
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.me.adapter.RateOfRangeAdapter
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.DateUtil
import com.km.nationalcard.widget.MyUseListView
import kotlinx.android.synthetic.main.activity_power_price.*
import kotlinx.android.synthetic.main.power_price_header.*
import java.math.BigDecimal

class PowerPriceAct : BaseUnSwipeActivity(), MyUseListView.OnRefreshListener {
    var http: InterfaceHttp? = null
    var rateOfRangeAdapter: RateOfRangeAdapter? = null
    var tbean: TRatebean? = null              //费率
    var totalBean: RateRangeEntity? = null
    var page = 1
    var size = 10
    var isFrist = true
    var mlist = ArrayList<RateRangeBean>()
    var xAixs = ArrayList<String>()
    var yAixs = ArrayList<String>()
    override fun initLayoutId(): Int {
        return R.layout.activity_power_price
    }

    override fun initView() {
        setTitle("动力行情");
        getHeader().setBackgroundResource(R.color.white)
        setHeaderLeft(R.mipmap.nav_back_tongyong)
        // Setting page to 1 makes updateUI clear mlist before the first page is appended again.
        mulvList!!.setPullDownRefreshListener(object : MyUseListView.OnRefreshListener {
            override fun onRefresh(lv: MyUseListView?, first: Boolean) {
                isFrist = false
                page = 1
                getRange()
            }
        })
        // Pull-up goes to this activity's own onRefresh, which moves to the next page.
        mulvList!!.setPullUpRefreshListener(this)


    }

    override fun initData() {
        var typeface = Typeface.createFromAsset(assets, "fonts/DIN-Alternate-Bold.ttf")
        if (rateOfRangeAdapter == null) {
            rateOfRangeAdapter = RateOfRangeAdapter(context!!, mlist)
        }
        mulvList!!.adapter = rateOfRangeAdapter

        var headView =View.inflate(this,R.layout.power_price_header,null)

        mulvList.addHeaderView(headView)

        tvCumulative.typeface=typeface

        tvClose.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                tvClose.visibility = View.INVISIBLE
            }
        })

        // Both requests start at once and each replaces client and http, so their replies are
        // matched only by requestCode in onRequestSuccess.
        getRange()

        getKLine()
    }

    fun getRange() {
        client = MyHttpClient(this, this, getString(R.string.API_FINDLOGRATELIST))
        http = InterfaceHttp(client)
        tbean = TRatebean()
        http!!.getRange(page, size)
    }

    fun getKLine() {
        client = MyHttpClient(this, this, getString(R.string.API_FINDLOGRATELINE))
        http = InterfaceHttp(client)
        tbean = TRatebean()
        http!!.findLogRateLine()
    }

    override fun updateUI() {
        if (totalBean != null) {
            // Page 1 is a fresh load, so items from earlier pages are dropped.
            if (page == 1) {
                mlist.clear()
            }
            // A total below 1 hides the list and shows layNoData instead.
            if (mulvList != null) mulvList!!.visibility = if (totalBean!!.total!! < 1) View.GONE else View.VISIBLE
            if (layNoData != null) layNoData.visibility = if (totalBean!!.total!! < 1) View.VISIBLE else View.GONE
            // Appends only while fewer items are held than the server total. With a total of 25,
            // pages one and two fill 20 items, and page three adds the last 5.
            if (mlist.size < totalBean!!.total!!) {
                mlist.addAll(totalBean!!.list!!)
                rateOfRangeAdapter!!.refresh(mlist)
                // Pull-up stays enabled only when the page came back with exactly 10 items, which
                // matches size.
                mulvList!!.setPullUpRefresh(totalBean?.list!!.size == 10)

                // The first item's cumulativeGain is scaled by 100 and shown with a percent sign,
                // so 0.05 becomes 5 before formatting.
                tvCumulative.text = Arith.numberFormatRMB(Arith.multiply(mlist[0].cumulativeGain , BigDecimal(100)))+"%"
            }
            // Once the total is reached, pull-up is turned off, even if the last page held a full
            // 10 items.
            if (mlist.size == totalBean!!.total) {
                mulvList!!.setPullUpRefresh(false)
            }
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        when (result.requestCode) {
            InterfaceHttp.API_FINDLOGRATELIST -> {
                totalBean = result.obj as RateRangeEntity?
                updateUI()
                mulvList!!.onRefreshComplete()
            }
            InterfaceHttp.API_FINDLOGRATELINE -> {
                val list = result.obj as List<RateRangeBean?>?
                xAixs.clear()
                yAixs.clear()

                // Axis lists are cleared above, so each reply replaces the chart data rather than
                // adding to it.
                for (i in 0 .. list!!.size-1){
                    // the chart shows at most the first four points
                    if (i < 4) {
                        // addTime is parsed to a long and then reformatted as yyyy.MM.dd for the
                        // x-axis label.
                        xAixs.add(DateUtil.DateToString(DateUtil.StringTolong(list[i]!!.addTime!!),"yyyy.MM.dd"))
                        yAixs.add(list[i]!!.balanceToCurrency!!.toString())
                    }
                }
                lineChart.setData(xAixs, yAixs)
            }

        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (result.requestCode == InterfaceHttp.API_FINDLOGRATELIST) {
            // Undoes the page++ from pull-up so that the next attempt asks for the same page. Page
            // never drops below 1.
            if (page > 1) page--
            mulvList!!.onRefreshComplete()
        }
    }

    override fun onViewClick(v: View) {}
    override fun requestData() {
    }

    override fun onRefresh(lv: MyUseListView?, first: Boolean) {
        isFrist = false
        // Page is advanced before the request is sent, and onRequestError restores it if the
        // request fails.
        page++
        getRange()
    }

}
