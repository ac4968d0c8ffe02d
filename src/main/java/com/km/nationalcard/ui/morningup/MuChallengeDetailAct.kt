/*
 * Shows the results of one challenge period. initData reads the period number from the launching
 * intent, sets the title from it and requests that period's details. onRequestSuccess passes the
 * parsed MuSleepEntity to the updateUI overload, which fills a list of clock entries and three
 * summary figures. A loading dialog covers the screen from getChallengeDatails until either
 * callback runs.
 */
package com.km.nationalcard.ui.morningup

import android.app.Dialog
import android.view.View
import android.widget.TextView

import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.adapter.MuClockAdapter
import com.km.nationalcard.bean.MuSleepEntity
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.widget.MyListView

class MuChallengeDetailAct : BaseUnSwipeActivity() {

    var http: InterfaceHttp? = null
    var dialog: Dialog? = null
    var challengeAdapter: MuClockAdapter? = null

    override fun initLayoutId(): Int {
        return R.layout.activity_mu_challenge_detail
    }

    override fun requestData() {
    }

    override fun initView() {
        // Placeholder title for period 1, used until initData sets the title from the intent.
        setTitle(getString(R.string.mu_challenging_periods, "1"))
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))

    }

    fun getChallengeDatails(periods: Int) {
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_GETSLEEPPERIODSTHREE))
        http = InterfaceHttp(client)
        http!!.getSleepDetailThree(periods)
    }

    override fun initData() {
        // The period arrives as a string inside a Bundle, and both the Bundle and the string are
        // stored under Constants.FLAG. With no bundle, no request is made and the title stays at
        // period 1.
        val bean = intent.getBundleExtra(Constants.FLAG)
        if (bean != null) {
            var periods = bean.getString(Constants.FLAG)
            setTitle(getString(R.string.mu_challenging_periods, periods))
            // The string must hold a decimal integer, because toInt throws NumberFormatException
            // on anything else.
            getChallengeDatails(periods.toInt())
        }
    }

    /**
     * This override is left empty; the screen is filled by the overload that takes the parsed
     * entity.
     */
    override fun updateUI() {
    }

    fun updateUI(sleepEntity: MuSleepEntity) {
        // A null or empty plan list leaves the list view without an adapter.
        if (sleepEntity.powerSleepPlanThree != null && sleepEntity.powerSleepPlanThree!!.size > 0) {
            challengeAdapter = MuClockAdapter(this, sleepEntity.powerSleepPlanThree)
            findViewById<MyListView>(R.id.mlV).setAdapter(challengeAdapter)
        }
        // Without powerSleepThree the three summary TextViews keep their layout text.
        if (sleepEntity.powerSleepThree != null) {
            val powerSleep = sleepEntity.powerSleepThree
            findViewById<TextView>(R.id.tvDay).text = powerSleep!!.doneDay.toString()
            // Profit is formatted through Arith.numberFormat3 and yieldRate through numberFormat2
            // before display.
            findViewById<TextView>(R.id.tvPower).text = Arith.numberFormat3(powerSleep.profit)
            findViewById<TextView>(R.id.tvTotalProfitRate).text = Arith.numberFormat2(powerSleep.yieldRate)
        }
    }

    override fun onViewClick(v: View) {
    }


    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        if (result.requestCode == InterfaceHttp.API_GETSLEEPPERIODSTHREE) {
            dialog!!.dismiss()
            // Requires a non-null parsed entity; a null obj makes the !! below throw
            // NullPointerException.
            var sleepEntity = result.obj as MuSleepEntity?
            updateUI(sleepEntity!!)
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // Only the dialog is closed on error, so the screen keeps whatever it showed before.
        dialog?.dismiss()
    }
}
