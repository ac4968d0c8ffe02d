/*
 * Shows the details of one sleep-challenge period. initData reads the period number from the
 * intent bundle, puts it in the title and requests that period's data. When the request succeeds,
 * onRequestSuccess casts the result to SleepEntity and passes it to updateUI(SleepEntity), which
 * fills the plan list and the summary text views. The no-argument updateUI and requestData do
 * nothing, so the request is only started from initData.
 */
package com.km.nationalcard.ui.sleep

import android.view.View
import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.adapter.ChallengeAdapter
import com.km.nationalcard.bean.SleepEntity
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.Arith
import kotlinx.android.synthetic.main.activity_challenge_detail.*

class ChallengeDetailAct : BaseUnSwipeActivity() {
    var challengeAdapter: ChallengeAdapter? = null

    override fun updateUI() {
    }

    override fun initView() {
        // The title starts with period "1" and is replaced in initData when the intent carries a
        // bundle.
        title = getString(R.string.challenging_periods, "1")
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
    }

    override fun onViewClick(v: View) {}

    var http: InterfaceHttp? = null

    fun getChallengeDatails(periods : Int){
        // The request is built on the inherited client field. onRequestSuccess only acts on
        // results whose requestCode equals this same string resource id.
        client = MyHttpClient(this, this, getString(R.string.API_GETSLEEPPERIODS))
        http = InterfaceHttp(client)
        http?.getSleepPeriods(periods, false)
    }

    override fun initData() {
        val info = intent.getBundleExtra(Constants.FLAG)
        if(info != null){
            // The value must be a numeric string, or toInt on the next line throws.
            val periods = info.getString(Constants.FLAG)
            title = getString(R.string.challenging_periods, periods)
            getChallengeDatails(periods.toInt())
        }
    }

    override fun requestData() {
    }

    fun updateUI(sleepEntity: SleepEntity) {
        val powerSleepPlanList = sleepEntity.powerSleepPlan
        // A null or empty plan list leaves the adapter as it was, so an earlier list would stay on
        // screen.
        if (powerSleepPlanList != null && powerSleepPlanList.isNotEmpty()) {
            challengeAdapter = ChallengeAdapter(this, powerSleepPlanList)
            mlV.adapter = challengeAdapter
        }
        val ps = sleepEntity.powerSleep
        if(ps != null){
            tvDay.text = ps.doneDay.toString()
            tvHour.text = ps.sleepDuration.toString()
            // Profit goes through numberFormat3 and yield rate through numberFormat2, so the two
            // values are formatted differently.
            tvPower.text = Arith.numberFormat3(ps.profit)
            tvTotalProfitRate.text = Arith.numberFormat2(ps.yieldRate)
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        if(result.requestCode == R.string.API_GETSLEEPPERIODS){
            val data = result.obj as SleepEntity
            updateUI(data)
        }

    }

    override fun initLayoutId(): Int {
        return R.layout.activity_challenge_detail
    }
}
