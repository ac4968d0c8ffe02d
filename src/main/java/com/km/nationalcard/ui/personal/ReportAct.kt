/*
 * Shows a fixed list of report reasons. Tapping any row shows a success toast and closes the
 * screen, and the chosen reason is not sent anywhere.
 */
package com.km.nationalcard.ui.personal

import android.view.View
import android.widget.AdapterView

import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.adapter.TextAdapter
import com.km.nationalcard.common.BaseUnSwipeActivity
import kotlinx.android.synthetic.main.activity_report.*

class ReportAct:BaseUnSwipeActivity(){


    // The adapter shows these reasons in this order, so a row position indexes into this list.
    val reportReason=arrayListOf("欺诈","色情","违法犯罪","骚扰","其他")
    override fun initLayoutId(): Int {
        return R.layout.activity_report
    }

    override fun initView() {
        setTitle(R.string.report)
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        // The position and id of the tapped row are ignored; every row has the same effect.
        lvReportReason.setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                MyToast.show(this@ReportAct,"举报成功")
                finish()
            }
        })
    }

    override fun initData() {
        lvReportReason.setAdapter(TextAdapter(this,reportReason))
    }

    override fun updateUI() {

    }

    override fun requestData() {

    }

    override fun onViewClick(v: View) {

    }
}
