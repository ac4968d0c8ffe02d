/*
 * Runs the nap-challenge screen. It takes a list of periods from the launching intent or from the
 * server, then shows either an introduction with past records or the live challenge for the newest
 * period. Every server call builds a fresh MyHttpClient/InterfaceHttp pair with this activity as
 * callback and shows the shared loading dialog. Each reply lands in onRequestSuccess, which
 * dispatches on the request code: period lists go to showPage, period details go to updateUI, and
 * a clock-in result is stored in success and followed by a detail refresh so updateUI can pick the
 * follow-up screen from clockType. Two countdown timers re-request details when the nap window
 * opens or closes, and two endless rotations spin the decorative circles.
 */
package com.km.nationalcard.ui.sleepclock

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.MyLog
import com.km.nationalcard.CustomPopItemClickListener
import com.km.nationalcard.R
import com.km.nationalcard.adapter.PeriodsAdapter
import com.km.nationalcard.adapter.ScClockAdapter
import com.km.nationalcard.bean.ExecutePowerSleepPlanTwo
import com.km.nationalcard.bean.Periods
import com.km.nationalcard.bean.ScSleepEntity
import com.km.nationalcard.bean.ScSuccess
import com.km.nationalcard.bean.ScTimeConfig
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.CustomPartShadowPopupView
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.h5.HelpH5Act
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DateUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.StringUtil
import com.km.nationalcard.widget.MyListView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

import java.io.Serializable
import java.math.BigDecimal

class ScSleepAct : BaseUnSwipeActivity(), CustomPopItemClickListener {
    /**
     * Replaced on every request, so only the most recent request's helper is held.
     */
    var http: InterfaceHttp? = null
    /**
     * Index 0 is treated as the current period: the timers, the clock-in reply and showPage all
     * read periods!![0], so the list must be non-empty once a challenge is shown.
     */
    var periods: ArrayList<Periods>? = null
    /**
     * Latest period detail; btnClock and btnContinue read the plan id from its
     * executePowerSleepPlanTwo.
     */
    var sleepEntity: ScSleepEntity? = null
    /**
     * Popup content listing the periods, built in showPage and reporting picks through itemClick.
     */
    var c: CustomPartShadowPopupView? = null
    /**
     * One loading dialog shared by all requests: shown before each call and dismissed in the
     * success or error callback.
     */
    var dialog: Dialog? = null
    var drawable:Drawable? = null
    /**
     * -1 means no clock-in is pending, 1 is set by btnClock and 2 by btnContinue; updateUI reads
     * it after the clock reply and sets it back to -1 once it has been used.
     */
    var clockType = -1
    var scClockAdapter:ScClockAdapter? = null
    /**
     * Replaced by the powerSleepPlanTwo list of each detail reply that has entries, and handed to
     * ScClockAdapter.
     */
    var mList:ArrayList<ExecutePowerSleepPlanTwo>? = ArrayList()
    var profit:BigDecimal?=null
    internal var rotate:RotateAnimation? = null;
    internal var rotate2:RotateAnimation? = null;
    /**
     * Stays false until the first onResume ends, so the first resume does not repeat the load that
     * initData already started.
     */
    var goResume = false
    /**
     * Reply of the last clock call. It is never cleared, so resetting clockType to -1 is what
     * stops later detail refreshes from repeating the follow-up navigation.
     */
    var success: ScSuccess? =null
    /**
     * Anchored under titlePar and created in showPage; the title click shows it.
     */
    var xPopup: BasePopupView? = null

    /**
     * Wires click listeners, applies the numeric font, creates the loading dialog and both
     * rotations, and puts the menu arrow beside the title.
     */
    override fun initView() {
        hideHeader()
        setCusTitle2("睡眠挑战")
        findViewById<View>(R.id.tvAddPower).setOnClickListener(this)
        tvTitle!!.setOnClickListener(this)
        findViewById<View>(R.id.btnClock).setOnClickListener(this)
        findViewById<View>(R.id.btnContinue).setOnClickListener(this)
        findViewById<View>(R.id.btnSuccPutMorePower).setOnClickListener(this)
        findViewById<View>(R.id.tvAddPower).setOnClickListener(this)
        findViewById<View>(R.id.btnTomorrowAddPower).setOnClickListener(this)
        findViewById<View>(R.id.tvSetH5).setOnClickListener(this)
        findViewById<View>(R.id.btnStart).setOnClickListener(this)
        // The DIN font is loaded from assets once and shared by the six numeric text fields below.
        val fontFace = Typeface.createFromAsset(
            assets,
            "fonts/DIN-Alternate-Bold.ttf"
        )
        findViewById<TextView>(R.id.tvProfit).typeface = fontFace
        findViewById<TextView>(R.id.tvNotGetPower).typeface = fontFace
        findViewById<TextView>(R.id.tvTodayGetPower).typeface = fontFace
        findViewById<TextView>(R.id.tvDayIncomeRate).typeface = fontFace
        findViewById<TextView>(R.id.tvCumulativeWin).typeface = fontFace
        findViewById<TextView>(R.id.tvTotalIn).typeface = fontFace
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        initAnimation1()
        initAnimation2()
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to the icon's own size before it is attached to the title.
        drawable = resources.getDrawable(R.drawable.nav_icon_menu)
        drawable!!.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
        tvTitle!!.setCompoundDrawables(null, null, drawable, null)
        // Back and FAQ header items are hidden; onRightClick on the home icon is the exit path
        // instead.
        tvBack!!.visibility = View.GONE
        tvFaq!!.visibility = View.GONE
    }

    /**
     * Counter-clockwise turn from 360 to 0 degrees about the view's centre, one full turn every 10
     * seconds, repeating forever.
     */
    fun initAnimation1(){
        rotate = RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        val lin = LinearInterpolator()
        rotate!!.interpolator = lin
        rotate!!.duration = 10000//设置动画持续周期
        rotate!!.repeatCount = -1//设置重复次数
        rotate!!.fillAfter = true
        rotate!!.startOffset = 10//执行前的等待时间
        rotate!!.startNow()
    }

    /**
     * Clockwise twin of the first rotation, so the two circles spin in opposite directions at the
     * same speed.
     */
    fun initAnimation2(){
        rotate2 = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        val lin = LinearInterpolator()
        rotate2!!.interpolator = lin
        rotate2!!.duration = 10000//设置动画持续周期
        rotate2!!.repeatCount = -1//设置重复次数
        rotate2!!.fillAfter = true
        rotate2!!.startOffset = 10//执行前的等待时间
        rotate2!!.startNow()
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_sc_sleep
    }

    /**
     * The launcher may pass the period list as a Serializable in a bundle; showPage only runs when
     * that bundle exists.
     */
    override fun initData() {
        val b = intent.getBundleExtra(Constants.FLAG)
        if (b != null) {
            // Unchecked cast: the extra is assumed to be an ArrayList of Periods or null.
            periods = b.getSerializable(Constants.FLAG2) as ArrayList<Periods>?
            showPage()
        }
    }

    /**
     * Fetches the challenge configuration; the reply fills the introduction texts in
     * onRequestSuccess.
     */
    fun getSleepConfigTwo() {
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_GETSLEEPCONFIGTWO))
        http = InterfaceHttp(client)
        http!!.getSleepConfigTwo()
    }

    //获取最新期次
    fun getPeriods_2() {
        dialog!!.show()
        client = MyHttpClient(
            this, this, getString(
                R.string.API_GETTOTALSLEEPPERIODSTWO
            )
        )
        http = InterfaceHttp(client)
        http!!.getToTalSleepPeriodsTwo()
    }

    //获取期次的细节信息
    fun getSleepDetail(period: Int) {
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_GETSLEEPPERIODSTWO))
        http = InterfaceHttp(client)
        http!!.getSleepDetailTwo(period)
    }

    //打卡
    fun clock(psId: Int) {
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_SLEEPORUPTWO))
        http = InterfaceHttp(client)
        http!!.clock(psId)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            // Three different buttons lead to the same more-power screen.
            R.id.tvAddPower, R.id.btnSuccPutMorePower, R.id.btnTomorrowAddPower -> startAct(
                ScMorePutPowerAct::class.java
            )
            // The period popup opens only when there is more than one period to switch between.
            R.id.tvTitle -> if (periods == null) return else {
                if (periods!!.size == 1) return else {
                    xPopup!!.show()
                }
            }
            // tvFaq is hidden in initView, but the branch still opens HelpH5Act, passing 1 in a
            // bundle under Constants.FLAG.
            R.id.tvFaq -> {
                val helpIntent = Intent(this, HelpH5Act::class.java)
                val helpBundle = Bundle()
                helpBundle.putInt(Constants.FLAG, 1)
                helpIntent.putExtra(Constants.FLAG, helpBundle)
                startActivity(helpIntent)
            }
            R.id.btnStart -> {
                startActivity(Intent(this@ScSleepAct, ScPutPowerAct::class.java))
            }
            // Opens HelpH5Act with 3 under Constants.FLAG, unlike the 1 passed from the FAQ
            // branch.
            R.id.tvSetH5 -> {
                val h5Intent = Intent(this@ScSleepAct, HelpH5Act::class.java)
                val h5Bundle = Bundle()
                h5Bundle.putInt(Constants.FLAG, 3)
                h5Intent.putExtra(Constants.FLAG, h5Bundle)
                startActivity(h5Intent)
            }
            // Marks this as a regular clock-in before the request. If the plan or its nested
            // object is null, the exception is only printed and clockType stays at 1.
            R.id.btnClock->{
                try {
                    clockType = 1
                    clock(sleepEntity!!.executePowerSleepPlanTwo!!.id)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
            // Same request as btnClock, but clockType 2 lets updateUI open the share-finish screen
            // when the ended challenge reports no success.
            R.id.btnContinue->{
                try {
                    clockType = 2
                    clock(sleepEntity!!.executePowerSleepPlanTwo!!.id)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Later resumes fetch the period list again, which flows through showPage and a fresh detail
     * request.
     */
    override fun onResume() {
        super.onResume()
        MyLog.d("onResume-->", "onResume")
        if (goResume)
            getPeriods_2()
        // The endless rotations are attached again on every resume so the circles keep spinning
        // after returning to this screen.
        if (rotate != null && rotate2 != null){
            findViewById<LinearLayout>(R.id.lyCircle2).animation = rotate2
            findViewById<LinearLayout>(R.id.lyCircle1).animation = rotate
        }
        goResume = true
    }

    override fun onPause() {
        super.onPause()
        MyLog.d("onPause-->", "onPause")
    }

    /**
     * Timers are cancelled here so no pending tick can call getSleepDetail after the activity is
     * gone.
     */
    override fun onDestroy() {
        btnShowTimer?.cancel()
        btnShowTimer = null
        clockTimer?.cancel()
        clockTimer = null
        super.onDestroy()
        MyLog.d("onDestroy-->", "onDestroy")
    }

    var btnShowTimer: CountDownTimer? = null
    /**
     * Starts a one-second ticker for the nap start time. On the first tick at or after that time
     * it cancels itself and requests the current period's details again, so updateUI moves from
     * the waiting layout to the clock layout. For example, with the target ten minutes ahead,
     * ticks run each second and the refresh happens on the first tick past the target.
     */
    private fun todayCountDown(countdown: Long?) {
        val times = System.currentTimeMillis()
        // A target that is already reached starts no timer.
        if (countdown != null && countdown <= times) return
        val s = (countdown!! - times)
        val millisInFuture = s * 1000
        val countDownInterval: Long = 1000
        // 注意：第一个参数是总时间，第二个参数是间隔时间
        btnShowTimer = object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                // 到达午睡时间后刷新期次详情
                if (System.currentTimeMillis() >= countdown) {
                    cancel()
                    btnShowTimer = null
                    getSleepDetail(periods!![0].periods)
                }
            }

            override fun onFinish() {
                btnShowTimer = null
            }
        }
        // 启动定时器
        btnShowTimer!!.start()
    }
    var clockTimer: CountDownTimer? = null
    /**
     * Same ticker as todayCountDown, aimed at the wake-up time: once it passes, the details are
     * refreshed so updateUI leaves the clock layout for the success or fail layout.
     */
    private fun clockCountDown(countdown: Long?) {
        val times = System.currentTimeMillis()
        if (countdown != null && countdown <= times) return
        val s = (countdown!! - times)
        val millisInFuture = s * 1000
        val countDownInterval: Long = 1000
        // 注意：第一个参数是总时间，第二个参数是间隔时间
        clockTimer = object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                // 到达起床时间后刷新期次详情
                if (System.currentTimeMillis() >= countdown) {
                    cancel()
                    clockTimer = null
                    getSleepDetail(periods!![0].periods)
                }
            }

            override fun onFinish() {
                clockTimer = null
            }
        }
        // 启动定时器
        clockTimer!!.start()
    }

    /**
     * Shows one layout state from the plan's sleep and wake times, the success record's state and
     * the current time. Then it fills the totals, rebuilds the plan list and, after a clock-in,
     * decides whether to open a result screen.
     */
    fun updateUI(sleepEntity: ScSleepEntity){
        profit = sleepEntity.profit;
        if (sleepEntity.executePowerSleepPlanTwo != null){
            // Old tickers are cancelled before a branch may start a new one, so a refresh never
            // leaves two timers requesting details.
            if (btnShowTimer != null){
                btnShowTimer!!.cancel()
            }
            if (clockTimer != null){
                clockTimer!!.cancel()
            }
            // Default title shows the period number with the popup click enabled; the in-window
            // branch below replaces both.
            tvTitle!!.setOnClickListener(this)
            setCusTitle2(resources.getString(R.string.challenging_periods,periods!![0].periods.toString()))
            findViewById<LinearLayout>(R.id.laySetting).visibility = View.INVISIBLE
            // Example with sleep 12:30 and wake 13:30: at 13:00 the clock branch runs; at 12:00
            // with no success record and a plan for today, the waiting branch runs; at 14:00 with
            // no record, the fail branch runs.
            val times = System.currentTimeMillis()
            // Both comparisons are strict. At exactly the sleep or wake time with no success
            // record, none of the branches match and the layouts stay as they were.
            if (times > sleepEntity.executePowerSleepPlanTwo!!.sleepTime &&
                times < sleepEntity.executePowerSleepPlanTwo!!.upTime
            ){
                findViewById<LinearLayout>(R.id.laySetting).visibility = View.VISIBLE
                setCusTitle2(resources.getString(R.string.challenging_day,"${sleepEntity.executePowerSleepPlanTwo!!.executeDay}/${sleepEntity.executePowerSleepPlanTwo!!.totalDay}"))
                // While clock-in is open, the title click and menu icon are removed so the period
                // popup cannot be opened.
                tvTitle!!.setOnClickListener(null)
                findViewById<RelativeLayout>(R.id.rlCanBlock).visibility = View.VISIBLE//可打赚
                findViewById<LinearLayout>(R.id.layTodayWait).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layClockSuccess).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layClockFail).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layTomorrowWait).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layWait).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layClock).visibility = View.VISIBLE
                findViewById<Button>(R.id.btnSuccPutMorePower).visibility = View.GONE
                findViewById<Button>(R.id.btnContinue).visibility = View.GONE
                findViewById<Button>(R.id.btnTomorrowAddPower).visibility = View.GONE
                tvTitle!!.setCompoundDrawables(null, null, null, null)
                findViewById<TextView>(R.id.tvProfit).text = "+"+ Arith.numberFormat3(sleepEntity.executePowerSleepPlanTwo!!.profit)
                findViewById<TextView>(R.id.tvBlockTime).text = "${DateUtil.DateToString(sleepEntity.executePowerSleepPlanTwo!!.sleepTime,"HH:mm")} ~ ${DateUtil.DateToString(sleepEntity.executePowerSleepPlanTwo!!.upTime,"HH:mm")}"
                // Schedules a refresh for the wake-up time, when this branch stops applying.
                clockCountDown(sleepEntity.executePowerSleepPlanTwo!!.upTime)
            }else if (sleepEntity.successPowerSleepPlanTwo != null && sleepEntity.successPowerSleepPlanTwo!!.state==4){
                findViewById<RelativeLayout>(R.id.rlCanBlock).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layTodayWait).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layClockSuccess).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layClockFail).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layTomorrowWait).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layWait).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layClock).visibility = View.GONE
                findViewById<Button>(R.id.btnSuccPutMorePower).visibility = View.VISIBLE
                findViewById<Button>(R.id.btnContinue).visibility = View.GONE
                findViewById<Button>(R.id.btnTomorrowAddPower).visibility = View.GONE
                findViewById<TextView>(R.id.tvTodayGetPower).text ="+"+ Arith.numberFormat3(sleepEntity.successPowerSleepPlanTwo!!.profit)
                findViewById<TextView>(R.id.tvHasClockTime).text ="今日打卡时间 ${DateUtil.DateToString(
                    sleepEntity.successPowerSleepPlanTwo!!.clockInTime,"HH:mm")}"
            }else if (sleepEntity.successPowerSleepPlanTwo != null && sleepEntity.successPowerSleepPlanTwo!!.state==5 &&
                DateUtil.IsToday(DateUtil.DateToString(sleepEntity.executePowerSleepPlanTwo!!.sleepTime, "yyyy-MM-dd"))){
                findViewById<RelativeLayout>(R.id.rlCanBlock).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layTodayWait).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layClockSuccess).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layClockFail).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layTomorrowWait).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layWait).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layClock).visibility = View.GONE
                findViewById<Button>(R.id.btnSuccPutMorePower).visibility = View.GONE
                findViewById<Button>(R.id.btnContinue).visibility = View.VISIBLE
                findViewById<Button>(R.id.btnTomorrowAddPower).visibility = View.GONE
                findViewById<TextView>(R.id.tvNotGetPower).text =Arith.numberFormat3(sleepEntity.executePowerSleepPlanTwo!!.principal)
            }else if (sleepEntity.successPowerSleepPlanTwo != null && sleepEntity.successPowerSleepPlanTwo!!.state==5 &&
                !DateUtil.IsToday(DateUtil.DateToString(sleepEntity.executePowerSleepPlanTwo!!.sleepTime, "yyyy-MM-dd"))){
                findViewById<RelativeLayout>(R.id.rlCanBlock).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layTodayWait).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layClockSuccess).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layClockFail).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layTomorrowWait).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layWait).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layClock).visibility = View.GONE
                findViewById<Button>(R.id.btnSuccPutMorePower).visibility = View.GONE
                findViewById<Button>(R.id.btnContinue).visibility = View.GONE
                findViewById<Button>(R.id.btnTomorrowAddPower).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTomorrowSleepRange).text = "午睡时间${DateUtil.DateToString(sleepEntity.executePowerSleepPlanTwo!!.sleepTime,"HH:mm")} ~ ${DateUtil.DateToString(sleepEntity.executePowerSleepPlanTwo!!.upTime,"HH:mm")}"
            }else if (sleepEntity.successPowerSleepPlanTwo == null &&
                times < sleepEntity.executePowerSleepPlanTwo!!.sleepTime){
                if (DateUtil.IsToday(DateUtil.DateToString(sleepEntity.executePowerSleepPlanTwo!!.sleepTime, "yyyy-MM-dd"))){
                    findViewById<RelativeLayout>(R.id.rlCanBlock).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layTodayWait).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.layClockSuccess).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layClockFail).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layTomorrowWait).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layWait).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.layClock).visibility = View.GONE
                    findViewById<Button>(R.id.btnSuccPutMorePower).visibility = View.GONE
                    findViewById<Button>(R.id.btnContinue).visibility = View.GONE
                    findViewById<Button>(R.id.btnTomorrowAddPower).visibility = View.GONE
                    findViewById<TextView>(R.id.tvSleepRange).text = "午睡时间${DateUtil.DateToString(sleepEntity.executePowerSleepPlanTwo!!.sleepTime,"HH:mm")} ~ ${DateUtil.DateToString(sleepEntity.executePowerSleepPlanTwo!!.upTime,"HH:mm")}"
                    todayCountDown(sleepEntity.executePowerSleepPlanTwo!!.sleepTime)
                }else{
                    findViewById<RelativeLayout>(R.id.rlCanBlock).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layTodayWait).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layClockSuccess).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layClockFail).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layTomorrowWait).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.layWait).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.layClock).visibility = View.GONE
                    findViewById<Button>(R.id.btnSuccPutMorePower).visibility = View.GONE
                    findViewById<Button>(R.id.btnContinue).visibility = View.GONE
                    findViewById<Button>(R.id.btnTomorrowAddPower).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvTomorrowSleepRange).text = "午睡时间${DateUtil.DateToString(sleepEntity.executePowerSleepPlanTwo!!.sleepTime,"HH:mm")} ~ ${DateUtil.DateToString(sleepEntity.executePowerSleepPlanTwo!!.upTime,"HH:mm")}"
                }
            }else if (sleepEntity.successPowerSleepPlanTwo == null &&
                times > sleepEntity.executePowerSleepPlanTwo!!.upTime){
                findViewById<RelativeLayout>(R.id.rlCanBlock).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layTodayWait).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layClockSuccess).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layClockFail).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layTomorrowWait).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layWait).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layClock).visibility = View.GONE
                findViewById<Button>(R.id.btnSuccPutMorePower).visibility = View.GONE
                findViewById<Button>(R.id.btnContinue).visibility = View.VISIBLE
                findViewById<Button>(R.id.btnTomorrowAddPower).visibility = View.GONE
                findViewById<TextView>(R.id.tvNotGetPower).text =Arith.numberFormat3(sleepEntity.executePowerSleepPlanTwo!!.principal)
            }
        }
        // Each proportion is multiplied by 100 and truncated by toInt, then joined with a plus
        // sign; for example 0.05 and 0.015 give "5+1".
        if (sleepEntity.powerSleepTwo != null){
            findViewById<TextView>(R.id.tvDayIncomeRate).text = "${sleepEntity.powerSleepTwo!!.principalProportion.multiply( BigDecimal(100)).toInt()}"+"+"+"${sleepEntity.powerSleepTwo!!.netProfitProportion.multiply( BigDecimal(100)).toInt()}"
            findViewById<TextView>(R.id.tvCumulativeWin).text = "${Arith.numberFormat3(sleepEntity.powerSleepTwo!!.profit)}"
            findViewById<TextView>(R.id.tvTotalIn).text = "${Arith.numberFormat3(sleepEntity.powerSleepTwo!!.cost)}"

        }
        // A missing or empty plan list returns here, which also skips the clock-in follow-up
        // below.
        if (sleepEntity.powerSleepPlanTwo!=null && sleepEntity.powerSleepPlanTwo!!.size>0){
            if (mList!=null&&mList!!.size>0) mList!!.clear()
            mList = sleepEntity.powerSleepPlanTwo
            scClockAdapter = ScClockAdapter(this,mList)
            findViewById<MyListView>(R.id.mlV).adapter = scClockAdapter
        }else return
        // success is set only by a clock reply, so nothing below runs before the first clock-in on
        // this screen.
        if (success==null) return else {
            // When end is "false", a successful regular clock-in opens the success dialog with the
            // first plan entry and FLAG3 false; clockType is reset either way.
            if (CommUtil.equals(success!!.end, "false")){
                if (clockType==1 && CommUtil.equals(success!!.success, "true")){
                    clockType=-1
                    val bundle = Bundle()
                    bundle.putSerializable(Constants.FLAG, sleepEntity.powerSleepTwo as Serializable?)
                    bundle.putSerializable(Constants.FLAG2, mList!![0] as Serializable)
                    bundle.putBoolean(Constants.FLAG3, false)
                    startAct(ScChanllegeSuccDialogAct::class.java,bundle)
                }
                clockType=-1
            }else{
                if (clockType==1 && CommUtil.equals(success!!.success, "true")){
                    clockType=-1
                    val bundle = Bundle()
                    bundle.putSerializable(Constants.FLAG, sleepEntity.powerSleepTwo as Serializable?)
                    bundle.putSerializable(Constants.FLAG2, mList!![1] as Serializable)
                    bundle.putBoolean(Constants.FLAG3, true)
                    startAct(ScChanllegeSuccDialogAct::class.java,bundle)
                }
                if (clockType==2 && CommUtil.equals(success!!.success, "false")){
                    clockType=-1
                    val  intent = Intent(this,ScShareFinishAct::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable(Constants.FLAG, sleepEntity.powerSleepTwo as Serializable?)
                    bundle.putSerializable(Constants.FLAG2, mList!![0] as Serializable)
                    intent.putExtra(Constants.FLAG, bundle)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * The base class requires this hook; this screen starts its requests from initData, onResume
     * and showPage instead.
     */
    override fun requestData() {

    }

    override fun updateUI() {

    }

    /**
     * The right header button shows the home icon set in showPage and closes this screen.
     */
    override fun onRightClick() {
        super.onRightClick()
        finish()
    }

    /**
     * With periods, it shows the game view and requests the newest period's details first. If that
     * period's state is not 0, the introduction replaces the game view, the config is fetched and
     * the record list shows every period. Without periods, the introduction is shown without
     * records. In every case the period popup is rebuilt at the end.
     */
    fun showPage() {
        if (periods!=null && periods!!.size>0){
            findViewById<LinearLayout>(R.id.layIntroduce).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layGame).visibility = View.VISIBLE
            hideHeader()
            // The detail request goes out even when the introduction is shown next, so updateUI
            // still fills the hidden game layout.
            getSleepDetail(periods!![0].periods)
            if (periods!![0].state != 0){
                findViewById<LinearLayout>(R.id.layIntroduce).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layGame).visibility = View.GONE
                showHeader()
                getHeader().setBackgroundResource(R.color.white)
                setTitle("午睡挑战")
                getSleepConfigTwo()
                findViewById<LinearLayout>(R.id.layRecord).visibility = View.VISIBLE
                setHeaderRight(R.drawable.icon_home_blue)
                val adapter = PeriodsAdapter(this, periods, 1)
                // Each record row opens ScChallengeDetailAct for its period.
                findViewById<MyListView>(R.id.mlv).adapter = adapter
                findViewById<MyListView>(R.id.mlv).onItemClickListener =
                    object : AdapterView.OnItemClickListener {
                        override fun onItemClick(
                            parent: AdapterView<*>,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // This local name hides the periods field inside the click handler.
                            val periods = parent.getItemAtPosition(position) as Periods
                            val b = Bundle()
                            // The period number is passed as a string under Constants.FLAG, the
                            // same form itemClick passes from the popup.
                            b.putString(Constants.FLAG, periods.periods.toString())
                            val intent = Intent()
                            intent.putExtra(Constants.FLAG, b)
                            startAct(ScChallengeDetailAct::class.java, null, intent)
                        }
                    }
            }
        }else{
            findViewById<LinearLayout>(R.id.layIntroduce).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layGame).visibility = View.GONE
            showHeader()
            getSleepConfigTwo()
            getHeader().setBackgroundResource(R.color.white)
            setTitle("午睡挑战")
            findViewById<LinearLayout>(R.id.layRecord).visibility = View.GONE
            setHeaderRight(R.drawable.icon_home_blue)
        }
        // Rebuilt on each call so the popup lists the latest periods; it is given null when no
        // list exists.
        c = CustomPartShadowPopupView(this, periods)
        c!!.setCustomPopItemClickListener(this)
        xPopup = XPopup.Builder(this).atView(
            findViewById(
                R.id.titlePar
            )
        ).asCustom(
            c
        )
    }

    /**
     * Routes each reply by request code. The period list and detail replies dismiss the loading
     * dialog; the clock reply leaves it to the detail request that follows.
     */
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        val requestCode = result.requestCode
        if (requestCode == InterfaceHttp.API_GETTOTALSLEEPPERIODSTWO) {
            // Reply to getPeriods_2: the new list replaces periods and the page is rebuilt.
            dialog!!.dismiss()
            //最新期次集合
            this.periods = result.obj as ArrayList<Periods>?
            showPage()
        } else if (requestCode == InterfaceHttp.API_GETSLEEPPERIODSTWO) {
            dialog!!.dismiss()
            sleepEntity = result.obj as ScSleepEntity?
            JSON.toJSONString(sleepEntity)
            // A detail reply with a null body throws here.
            updateUI(sleepEntity!!)
        } else if (requestCode == InterfaceHttp.API_SLEEPORUPTWO){
            // The loading dialog stays up: the detail refresh that follows shows it again, and its
            // own reply dismisses it.
            success = result.obj as ScSuccess?
            getSleepDetail(periods!![0].periods)
        } else if (requestCode == InterfaceHttp.API_GETSLEEPCONFIGTWO) {
            dialog!!.dismiss()
            // The config reply fills the introduction card: the cycle length in days, the clock
            // section and the reward texts.
            val timeConfig = result.obj as ScTimeConfig
            findViewById<RelativeLayout>(R.id.rlTitle).setBackgroundDrawable(
                resources.getDrawable(
                    R.mipmap.sc_bg
                )
            )
            findViewById<TextView>(R.id.tvType).text = "午睡挑战"
            findViewById<TextView>(R.id.tvPeriod).text = "${timeConfig.profitDay}"+"天"
            findViewById<TextView>(R.id.tvClockTime).text = timeConfig.sleep_section
            // The reward percentage comes from passing net_profit_proportion, 100 and profitDay to
            // Arith.multiply, then StringUtil.replaceZero on the result; profitDay must be
            // non-null.
            findViewById<TextView>(R.id.tvDesc1).text = "${timeConfig.profitDay}"+"天赚"+
                    StringUtil.replaceZero(
                        Arith.multiply(
                            BigDecimal(timeConfig.net_profit_proportion), BigDecimal(100),
                            BigDecimal(timeConfig.profitDay!!)
                        ).toString())+"%"+"动力奖励"
            findViewById<TextView>(R.id.tvDesc2).text = "挑战周期："+timeConfig.profitDay+"天"
            // profitDay appears twice in the rule text: as the cycle length and as the share of
            // the fee returned each day.
            findViewById<TextView>(R.id.tvDesc3).text = "在当日12:25前报名即可参与当日打卡（在当日12:25后报名，只能参与次日打卡）按时早起打卡"+timeConfig.profitDay+"天，每天返还1/"+timeConfig.profitDay+"的动力报名费，并获得1%/天动力分红！返还的报名费和打卡收益的20%进可用动力，80%进锁定动力（锁定动力每日释放1%至可用，且锁定动力可以用于报名挑战和换购商品）。如未能打卡成功，将无法拿到报名费返还和分红收益。"

        }
    }

    /**
     * A failed clock-in resets clockType so a later detail refresh cannot pair an earlier success
     * reply with this failed attempt.
     */
    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (this.dialog != null)
            dialog!!.dismiss()
        if (result.requestCode == InterfaceHttp.API_SLEEPORUPTWO){
            clockType = -1;
        }
    }

    /**
     * A non-null pick from the period popup closes it and opens ScChallengeDetailAct with the
     * period under Constants.FLAG.
     */
    override fun itemClick(item: String?) {
        if (item != null){
            xPopup!!.dismiss()
            val intent = Intent(this, ScChallengeDetailAct::class.java)
            val bundle = Bundle()
            bundle.putString(Constants.FLAG, item)
            intent.putExtra(Constants.FLAG, bundle)
            startActivity(intent)
        }
    }
}
