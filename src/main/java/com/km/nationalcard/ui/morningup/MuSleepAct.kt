/*
 * Runs the wake-up challenge screen. It takes a list of Periods from the launching intent, or from
 * the server on later resumes, and shows either an introduction (config texts and a record list)
 * or the live game view for the first period. Every request method replaces the shared client and
 * http pair. onRequestSuccess routes each reply by request code: periods go to showPage, detail
 * goes to updateUI, a clock-in result is stored and followed by a detail reload, and config fills
 * the introduction texts. updateUI picks a layout by comparing the current time with the plan's
 * sleep and wake-up times and by reading the success record's state, then arms a countdown that
 * reloads the detail when a boundary passes. clockType carries which button started a clock-in
 * across the request round trip, so the next detail refresh can open the right result screen.
 */
package com.km.nationalcard.ui.morningup

import android.annotation.SuppressLint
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
import android.widget.LinearLayout
import com.alibaba.fastjson.JSON
import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.MyLog
import com.hy.frame.util.MyToast
import com.km.nationalcard.CustomPopItemClickListener
import com.km.nationalcard.R
import com.km.nationalcard.adapter.MuClockAdapter
import com.km.nationalcard.adapter.PeriodsAdapter
import com.km.nationalcard.bean.ExecutePowerSleepPlanThree
import com.km.nationalcard.bean.MuSleepEntity
import com.km.nationalcard.bean.MuTimeConfig
import com.km.nationalcard.bean.Periods
import com.km.nationalcard.bean.ScSuccess
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.MuCustomPartShadowPopupView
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
import kotlinx.android.synthetic.main.activity_mu_sleep.*
import java.math.BigDecimal
import java.util.ArrayList

/**
 * 动力早起
 */
class MuSleepAct : BaseUnSwipeActivity(), CustomPopItemClickListener {

    /**
     * Rebuilt around a fresh client by every request method, so it refers to the most recent call.
     */
    var http: InterfaceHttp? = null
    /**
     * Last detail reply. The clock and continue buttons read the running plan's id from it, and
     * show a toast while it is still null.
     */
    var sleepEntity: MuSleepEntity? = null
    /**
     * Plan rows bound to the clock list. updateUI replaces it with each reply's list, and its
     * first or second entry is handed to the result screens.
     */
    var mList: ArrayList<ExecutePowerSleepPlanThree>?
    var periods: ArrayList<Periods>? = null
    var scClockAdapter: MuClockAdapter? = null

    /**
     * Counts toward today's sleep time while the waiting card is shown. It is nulled when it fires
     * or finishes, and cancelled in onDestroy.
     */
    var btnShowTimer: CountDownTimer? = null
    /**
     * Counts toward the wake-up time while the clock-in card is shown.
     */
    var clockTimer: CountDownTimer? = null

    /**
     * Shared loading dialog: each request method shows it, and the success branches or
     * onRequestError dismiss it.
     */
    var dialog: Dialog? = null

    /**
     * Latest clock-in reply. It is read by updateUI on the following detail reply and is not
     * cleared here, so clockType decides whether it still triggers a screen.
     */
    var success: ScSuccess? = null
    var profit: BigDecimal? = null
    /**
     * -1 means no pending clock-in, 1 means the clock button, 2 means the continue button. It is
     * set before clock() and reset once the outcome is handled or the request fails.
     */
    var clockType = -1

    /**
     * Period picker anchored under the title bar. It is built at the end of showPage and shown by
     * tvTitle clicks.
     */
    var xPopup: BasePopupView? = null
    var c: MuCustomPartShadowPopupView? = null
    var drawable: Drawable? = null
    internal var rotate: RotateAnimation? = null
    internal var rotate2: RotateAnimation? = null

    /**
     * Stays false until the first onResume finishes, so the first resume relies on initData and
     * only later resumes refetch the periods.
     */
    var goResume: Boolean = false

    /**
     * mList starts empty rather than null, so the first updateUI finds nothing to clear.
     */
    init {
        mList = ArrayList()
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_mu_sleep
    }

    /**
     * Wires the click targets, applies the bundled digit font to the numeric fields, builds the
     * loading dialog and both ring animations, and puts a menu arrow on the title.
     */
    override fun initView() {
        hideHeader()
        setCusTitle2("早起挑战")
        tvAddPower.setOnClickListener(this)
        tvTitle!!.setOnClickListener(this)
        btnClock.setOnClickListener(this)
        btnContinue.setOnClickListener(this)
        btnSuccPutMorePower.setOnClickListener(this)
        tvAddPower.setOnClickListener(this)
        btnTomorrowAddPower.setOnClickListener(this)
        tvSetH5.setOnClickListener(this)
        btnStart.setOnClickListener(this)

        // Loaded from assets and applied only to the six number fields, so labels keep the default
        // font.
        val typeFace = Typeface.createFromAsset(assets, "fonts/DIN-Alternate-Bold.ttf")
        tvProfit.setTypeface(typeFace)
        tvNotGetPower.setTypeface(typeFace)
        tvTodayGetPower.setTypeface(typeFace)
        tvDayIncomeRate.setTypeface(typeFace)
        tvCumulativeWin.setTypeface(typeFace)
        tvTotalIn.setTypeface(typeFace)

        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))

        initAnimation1()
        initAnimation2()
        drawable = resources.getDrawable(R.drawable.nav_icon_menu)
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds must first
        // be set to its own size or the arrow would have zero size.
        drawable!!.setBounds(
                0,
                0,
                drawable!!.minimumWidth,
                drawable!!.minimumHeight
        )
        tvTitle!!.setCompoundDrawables(null, null, drawable, null)
        tvBack!!.visibility = View.GONE
        tvFaq!!.visibility = View.GONE
    }

    /**
     * Builds a counter-clockwise spin (360 to 0 degrees) around the view's centre: one turn per 10
     * seconds, linear speed, repeating without end. onResume attaches it to lyCircle1.
     */
    fun initAnimation1() {
        rotate = RotateAnimation(
                360f,
                0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        )
        val lin = LinearInterpolator()//设置动画匀速运动
        rotate!!.interpolator = lin
        rotate!!.duration = 10000//设置动画持续周期
        // -1 is Animation.INFINITE, so the ring never stops on its own.
        rotate!!.repeatCount = -1//设置重复次数

        rotate!!.fillAfter = true//动画执行完后是否停留在执行完的状态
        rotate!!.startOffset = 10//执行前的等待时间
        rotate!!.startNow()
    }

    /**
     * Mirror of initAnimation1 turning 0 to 360 degrees, used for lyCircle2 so the two rings spin
     * in opposite directions.
     */
    fun initAnimation2() {
        rotate2 = RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
        )
        val lin = LinearInterpolator()//设置动画匀速运动
        rotate2!!.interpolator = lin
        rotate2!!.duration = 10000//设置动画持续周期
        rotate2!!.repeatCount = -1//设置重复次数


        rotate2!!.fillAfter = true//动画执行完后是否停留在执行完的状态

        rotate2!!.startOffset = 10//执行前的等待时间
        rotate2!!.startNow()
    }

    /**
     * When launched with a periods list under FLAG2 inside the FLAG bundle, the page renders at
     * once. Without that bundle nothing loads until a later onResume calls getPeriods_2.
     */
    override fun initData() {
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            periods = bundle.getSerializable(Constants.FLAG2) as ArrayList<Periods>?
            showPage()
        }
    }

    /**
     * Left empty; loading is driven by initData, onResume and the request callbacks instead.
     */
    override fun updateUI() {}

    override fun requestData() {}

    //获取早起设置详情
    fun getSleepConfig() {
        // The reply arrives in onRequestSuccess under API_GETSLEEPCONFIGTHREE and fills the
        // introduction texts.
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_GETSLEEPCONFIGTHREE))
        http = InterfaceHttp(client)
        http!!.getSleepConfigThree()
    }

    /**
     * Fetches the full periods list. Its reply goes to showPage, which then requests the first
     * period's detail.
     */
    fun getPeriods_2() {
        dialog!!.show()
        client = MyHttpClient(
                this,
                this,
                getString(R.string.API_GETTOTALSLEEPPERIODSTHREE)
        )
        http = InterfaceHttp(client)
        http!!.getToTalSleepPeriodsThree()
    }

    //获取用户参与详情
    fun getSleepDetail(period: Int) {
        // Requests the participation detail for period; its reply is rendered by updateUI.
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_GETSLEEPPERIODSTHREE))
        http = InterfaceHttp(client)
        http!!.getSleepDetailThree(period)
    }

    //早起
    fun clock(psId: Int) {
        // Sends the clock-in for plan psId. The reply is only stored, then a detail reload
        // follows, so the choice of result screen is made in updateUI rather than here.
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_SLEEPORUPTHREE))
        http = InterfaceHttp(client)
        http!!.clockThree(psId)
    }

    /**
     * Routes taps. The two clock buttons share one request and differ only in the clockType they
     * leave behind for updateUI.
     */
    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.btnClock -> if (sleepEntity != null) {
                // 1 marks a normal clock-in, so a later "true" success can open the success
                // dialog.
                clockType = 1
                clock(sleepEntity!!.executePowerSleepPlanThree!!.id)
            } else {
                MyToast.show(this, "数据异常，请退出重试")
            }
            R.id.btnContinue -> if (sleepEntity != null) {
                // 2 marks a continue request, so a later "false" success can open the share
                // screen.
                clockType = 2
                clock(sleepEntity!!.executePowerSleepPlanThree!!.id)
            } else {
                MyToast.show(this, "数据异常，请退出重试")
            }
            R.id.btnStart -> startActivity(
                    Intent(
                            this,
                            MuPutPowerAct::class.java
                    )
            )
            // Three different buttons lead to the same add-power screen.
            R.id.btnSuccPutMorePower, R.id.btnTomorrowAddPower, R.id.tvAddPower -> startAct(MuMorePutPowerAct::class.java)
            R.id.tvFaq -> {
                val intent = Intent(this, HelpH5Act::class.java)
                val bundleFaq = Bundle()
                // HelpH5Act gets 1 in the FLAG bundle from this button, while tvSetH5 below sends
                // 3.
                bundleFaq.putInt(Constants.FLAG, 1)
                intent.putExtra(Constants.FLAG, bundleFaq)
                startActivity(intent)
            }
            R.id.tvSetH5 -> {
                val intentSetting = Intent(this, HelpH5Act::class.java)
                val bundleSetting = Bundle()
                bundleSetting.putInt(Constants.FLAG, 3)
                intentSetting.putExtra(Constants.FLAG, bundleSetting)
                startActivity(intentSetting)
            }
            R.id.tvTitle -> {
                if (periods != null) {
                    // With a single period there is nothing to pick, so the popup stays closed.
                    // xPopup exists whenever periods is set, because each assignment of periods is
                    // followed by showPage.
                    if (periods!!.size == 1) {
                        return
                    }
                    xPopup!!.show()
                }
            }
        }
    }

    /**
     * Refetches periods on every resume after the first, which rebuilds the page from fresh server
     * data.
     */
    override fun onResume() {
        super.onResume()
        MyLog.d("onResume-->", "onResume")
        if (goResume) {
            getPeriods_2()
        }
        // Reattaches both spins on every resume; rotate and rotate2 are created in initView.
        if (rotate != null && rotate2 != null) {
            val lyCircle2 = findViewById<LinearLayout>(R.id.lyCircle2)
            lyCircle2.animation = rotate2
            val lyCircle1 = findViewById<LinearLayout>(R.id.lyCircle1)
            lyCircle1.animation = rotate
        }
        goResume = true
    }

    override fun onPause() {
        super.onPause()
        MyLog.d("onPause-->", "onPause")
    }

    /**
     * Cancels both countdowns before tearing down, so no tick can start a request after the screen
     * is gone.
     */
    override fun onDestroy() {
        btnShowTimer?.cancel()
        btnShowTimer = null
        clockTimer?.cancel()
        clockTimer = null
        super.onDestroy()
        MyLog.d("onDestroy-->", "onDestroy")
    }

    /**
     * 今天倒计时（等待上床）
     */
    private fun todayCountDown(sTime: Long?) {
        // sTime is the plan's sleep time in epoch milliseconds, compared with currentTimeMillis.
        // If it has already passed, no timer is started.
        val curTime = System.currentTimeMillis()
        if (sTime != null) {
            if (sTime <= curTime) {
                return
            }
        }

        val s = sTime!! - curTime
        // Each one-second tick compares the wall clock with sTime, and the reload is triggered
        // there; onFinish only clears the field. Example: with sTime 90 s ahead, the first tick at
        // or after those 90 s cancels the timer and reloads the detail for periods[0].
        btnShowTimer = object : CountDownTimer(s * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // once the sleep time is reached, reload the detail
                if (System.currentTimeMillis() >= sTime) {
                    cancel()
                    btnShowTimer = null
                    // The reload usually lands in the clock-in window branch of updateUI, since
                    // now has passed sleepTime.
                    getSleepDetail(periods!![0].periods)
                }
            }

            override fun onFinish() {
                btnShowTimer = null
            }
        }
        btnShowTimer!!.start()
    }

    //打卡倒计时
    fun clockCountDown(sTime: Long?) {
        // Same mechanism as todayCountDown, aimed at the wake-up time and held in clockTimer. At
        // upTime the reload moves the page out of the clock-in card.
        val curTime = System.currentTimeMillis()
        if (sTime != null) {
            if (sTime <= curTime) {
                return
            }
        }

        val s = sTime!! - curTime
        clockTimer = object : CountDownTimer(s * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // once the wake-up time is passed, reload the detail
                if (System.currentTimeMillis() >= sTime) {
                    cancel()
                    clockTimer = null
                    getSleepDetail(periods!![0].periods)
                }
            }

            override fun onFinish() {
                clockTimer = null
            }
        }
        clockTimer!!.start()
    }

    /**
     * Renders one detail reply in three independent parts: the running plan's card, the challenge
     * totals, and the plan list, which also decides which result screen follows a clock-in.
     */
    @SuppressLint("SetTextI18n")
    fun updateUI(sE: MuSleepEntity) {
        profit = sE.profit
        if (sE.executePowerSleepPlanThree != null) {
            // Both timers are cancelled before a card is chosen, so the countdown armed below does
            // not run beside an earlier one.
            if (btnShowTimer != null) {
                btnShowTimer!!.cancel()
            }
            if (clockTimer != null) {
                clockTimer!!.cancel()
            }
            tvTitle!!.setOnClickListener(this)
            // Default title names the first period and keeps the period popup clickable; the
            // clock-in window overrides both.
            setCusTitle2(
                    resources.getString(
                            R.string.mu_challenging_periods,
                            periods!![0].periods.toString()
                    )
            )
            laySetting.visibility = View.INVISIBLE
            val curTime = System.currentTimeMillis()
            // Clock-in window: strictly after sleepTime and strictly before upTime. Example:
            // sleepTime 05:00, upTime 07:00 and now 06:10 land here, show layClock with "05:00 ~
            // 07:00" and count down to 07:00. At exactly either boundary this branch is skipped.
            if (curTime > sE.executePowerSleepPlanThree!!.sleepTime && curTime < sE.executePowerSleepPlanThree!!.upTime) {
                setCusTitle2(
                        resources.getString(
                                R.string.mu_challenging_day,
                                sE.executePowerSleepPlanThree!!.executeDay.toString() + "/" + sE.executePowerSleepPlanThree!!.totalDay.toString()
                        )
                )
                // While the window is open the title shows day progress such as 3/10, and both the
                // popup click and the arrow are removed.
                tvTitle!!.setOnClickListener(null)
                rlCanBlock.visibility = View.VISIBLE
                layTodayWait.visibility = View.GONE
                layClockSuccess.visibility = View.GONE
                layClockFail.visibility = View.GONE
                layTomorrowWait.visibility = View.GONE
                layWait.visibility = View.GONE
                layClock.visibility = View.VISIBLE
                btnSuccPutMorePower.visibility = View.GONE
                btnContinue.visibility = View.GONE
                btnTomorrowAddPower.visibility = View.GONE
                tvTitle!!.setCompoundDrawables(null, null, null, null)
                tvProfit.text =
                        "+" + Arith.numberFormat3(sE.executePowerSleepPlanThree!!.profit)
                tvBlockTime.text =
                        DateUtil.DateToString(
                                sE.executePowerSleepPlanThree!!.sleepTime,
                                "HH:mm"
                        ) + " ~ " + DateUtil.DateToString(
                                sE.executePowerSleepPlanThree!!.upTime,
                                "HH:mm"
                        )

                //倒计时
                clockCountDown(sE.executePowerSleepPlanThree!!.upTime)
            } else if (sE.successPowerSleepPlanThree != null && sE.successPowerSleepPlanThree!!.state == 4) {
                // Success record state 4: shows the success card with the credited profit and
                // today's clock-in time.
                rlCanBlock.visibility = View.GONE
                layTodayWait.visibility = View.GONE
                layClockSuccess.visibility = View.VISIBLE
                layClockFail.visibility = View.GONE
                layTomorrowWait.visibility = View.GONE
                layWait.visibility = View.GONE
                layClock.visibility = View.GONE
                btnSuccPutMorePower.visibility = View.VISIBLE
                btnContinue.visibility = View.GONE
                btnTomorrowAddPower.visibility = View.GONE
                tvTodayGetPower.text =
                        "+" + Arith.numberFormat3(sE.successPowerSleepPlanThree!!.profit)
                tvHasClockTime.text =
                        "今日打卡时间 " + DateUtil.DateToString(
                                sE.successPowerSleepPlanThree!!.clockInTime,
                                "HH:mm"
                        )
            } else if (sE.successPowerSleepPlanThree != null && sE.successPowerSleepPlanThree!!.state == 5) {
                // Success record state 5: if the plan's sleep date is today it shows the fail card
                // with the continue button and principal, otherwise it shows tomorrow's card.
                if (DateUtil.IsToday(
                                DateUtil.DateToString(
                                        sE.executePowerSleepPlanThree!!.sleepTime,
                                        "yyyy-MM-dd"
                                )
                        )
                ) {
                    rlCanBlock.visibility = View.GONE
                    layTodayWait.visibility = View.GONE
                    layClockSuccess.visibility = View.GONE
                    layClockFail.visibility = View.VISIBLE
                    layTomorrowWait.visibility = View.GONE
                    layWait.visibility = View.GONE
                    layClock.visibility = View.GONE
                    btnSuccPutMorePower.visibility = View.GONE
                    btnContinue.visibility = View.VISIBLE
                    btnTomorrowAddPower.visibility = View.GONE
                    tvNotGetPower.text =
                            Arith.numberFormat3(sE.executePowerSleepPlanThree!!.principal)
                } else {
                    rlCanBlock.visibility = View.GONE
                    layTodayWait.visibility = View.GONE
                    layClockSuccess.visibility = View.GONE
                    layClockFail.visibility = View.GONE
                    layTomorrowWait.visibility = View.VISIBLE
                    layWait.visibility = View.GONE
                    layClock.visibility = View.GONE
                    btnSuccPutMorePower.visibility = View.GONE
                    btnContinue.visibility = View.GONE
                    btnTomorrowAddPower.visibility = View.VISIBLE
                    tvTomorrowSleepRange.text =
                            "早起时间" + DateUtil.DateToString(
                                    sE.executePowerSleepPlanThree!!.sleepTime,
                                    "HH:mm"
                            ) + " ~ " + DateUtil.DateToString(
                                    sE.executePowerSleepPlanThree!!.upTime,
                                    "HH:mm"
                            )
                }
            } else if (sE.successPowerSleepPlanThree == null && curTime < sE.executePowerSleepPlanThree!!.sleepTime) {

                // No success record and the sleep time still ahead: today's waiting card with a
                // countdown when the sleep date is today, otherwise tomorrow's card without a
                // timer.
                if (DateUtil.IsToday(
                                DateUtil.DateToString(
                                        sE.executePowerSleepPlanThree!!.sleepTime,
                                        "yyyy-MM-dd"
                                )
                        )
                ) {
                    rlCanBlock.visibility = View.GONE
                    layTodayWait.visibility = View.VISIBLE
                    layClockSuccess.visibility = View.GONE
                    layClockFail.visibility = View.GONE
                    layTomorrowWait.visibility = View.GONE
                    layWait.visibility = View.VISIBLE
                    layClock.visibility = View.GONE
                    btnSuccPutMorePower.visibility = View.GONE
                    btnContinue.visibility = View.GONE
                    btnTomorrowAddPower.visibility = View.GONE
                    tvSleepRange.text =
                            "早起时间" + DateUtil.DateToString(
                                    sE.executePowerSleepPlanThree!!.sleepTime,
                                    "HH:mm"
                            ) + " ~ " + DateUtil.DateToString(
                                    sE.executePowerSleepPlanThree!!.upTime,
                                    "HH:mm"
                            )

                    //倒计时
                    todayCountDown(sE.executePowerSleepPlanThree!!.sleepTime)
                } else {
                    rlCanBlock.visibility = View.GONE
                    layTodayWait.visibility = View.GONE
                    layClockSuccess.visibility = View.GONE
                    layClockFail.visibility = View.GONE
                    layTomorrowWait.visibility = View.VISIBLE
                    layWait.visibility = View.GONE
                    layClock.visibility = View.GONE
                    btnSuccPutMorePower.visibility = View.GONE
                    btnContinue.visibility = View.GONE
                    btnTomorrowAddPower.visibility = View.VISIBLE
                    tvTomorrowSleepRange.text =
                            "早起时间" + DateUtil.DateToString(
                                    sE.executePowerSleepPlanThree!!.sleepTime,
                                    "HH:mm"
                            ) + " ~ " + DateUtil.DateToString(
                                    sE.executePowerSleepPlanThree!!.upTime,
                                    "HH:mm"
                            )
                }
            } else if (sE.successPowerSleepPlanThree == null && curTime > sE.executePowerSleepPlanThree!!.upTime) {
                // No success record and upTime already passed: fail card with continue. When none
                // of the branches match, for example now exactly at sleepTime or another state
                // outside the window, the cards stay as they were.
                rlCanBlock.visibility = View.GONE
                layTodayWait.visibility = View.GONE
                layClockSuccess.visibility = View.GONE
                layClockFail.visibility = View.VISIBLE
                layTomorrowWait.visibility = View.GONE
                layWait.visibility = View.GONE
                layClock.visibility = View.GONE
                btnSuccPutMorePower.visibility = View.GONE
                btnContinue.visibility = View.VISIBLE
                btnTomorrowAddPower.visibility = View.GONE
                tvNotGetPower.text =
                        Arith.numberFormat3(sE.executePowerSleepPlanThree!!.principal)
            }
        }
        if (sE.powerSleepThree != null) {
            // Proportions are scaled by 100 and truncated by toInt. Example: 0.125 and 0.01 give
            // 12.5 and 1, shown as "12+1".
            tvDayIncomeRate.text = sE.powerSleepThree!!.principalProportion!!.multiply(
                    BigDecimal(
                            100
                    )
            ).toInt().toString() + "+" + sE.powerSleepThree!!.netProfitProportion!!.multiply(
                    BigDecimal(
                            100
                    )
            ).toInt().toString()
            tvCumulativeWin.text = Arith.numberFormat3(sE.powerSleepThree!!.profit)
            tvTotalIn.text = Arith.numberFormat3(sE.powerSleepThree!!.cost)
        }
        if (sE.powerSleepPlanThree != null) {
            // An empty or null plan list leaves the previous list, adapter and pending clockType
            // untouched.
            if (sE.powerSleepPlanThree!!.isNotEmpty()) {
                if (mList != null && mList!!.isNotEmpty()) {
                    // Clears the previous list object before the field is pointed at the new one.
                    mList!!.clear()
                }
                mList = sE.powerSleepPlanThree
                scClockAdapter = MuClockAdapter(this, mList)
                val mlV = findViewById<MyListView>(R.id.mlV)
                mlV.adapter = scClockAdapter
                // Without a clock-in reply, refreshing the list is all that happens.
                if (success == null) {
                    return
                }
                // end and success are compared as strings. When end is "false", a successful clock
                // (clockType 1) opens the success dialog with the first row and FLAG3 false, and
                // clockType is reset whatever the outcome.
                if (CommUtil.equals(success!!.end, "false")) {
                    if (clockType == 1) {
                        if (CommUtil.equals(success!!.success, "true")) {
                            clockType = -1
                            val bundle = Bundle()
                            bundle.putSerializable(
                                    Constants.FLAG,
                                    sE.powerSleepThree
                            )
                            bundle.putSerializable(Constants.FLAG2, mList!![0])
                            bundle.putBoolean(Constants.FLAG3, false)
                            startAct(
                                    MuChanllegeSuccDialogAct::class.java,
                                    bundle
                            )
                        }
                    }
                    clockType = -1
                } else {
                    // Otherwise a successful clock opens the same dialog with the second row and
                    // FLAG3 true, which needs at least two rows. Here clockType is reset only
                    // inside a matching branch.
                    if (clockType == 1) {
                        if (CommUtil.equals(success!!.success, "true")) {
                            clockType = -1
                            val bundle = Bundle()
                            bundle.putSerializable(
                                    Constants.FLAG,
                                    sE.powerSleepThree
                            )
                            bundle.putSerializable(Constants.FLAG2, mList!![1])
                            bundle.putBoolean(Constants.FLAG3, true)
                            startAct(
                                    MuChanllegeSuccDialogAct::class.java,
                                    bundle
                            )
                        }
                    }

                    // A continue request whose success reads "false" opens MuShareFinishAct with
                    // the first row and the totals.
                    if (clockType == 2) {
                        if (CommUtil.equals(success!!.success, "false")) {
                            clockType = -1
                            val intent = Intent(this, MuShareFinishAct::class.java)
                            val bundleFaq = Bundle()
                            bundleFaq.putSerializable(
                                    Constants.FLAG,
                                    sE.powerSleepThree
                            )
                            bundleFaq.putSerializable(Constants.FLAG2, mList!![0])
                            intent.putExtra(Constants.FLAG, bundleFaq)
                            startActivity(intent)
                        }
                    }
                }
            }
        }
    }

    /**
     * The header's right button, set to a home icon in showPage, closes this screen.
     */
    override fun onRightClick() {
        super.onRightClick()
        finish()
    }

    /**
     * Chooses between the game view and the introduction from periods, requests the matching data,
     * and rebuilds the period popup.
     */
    fun showPage() {
        if (periods != null && periods!!.isNotEmpty()) {
            layIntroduce.visibility = View.GONE
            layGame.setVisibility(View.VISIBLE)
            hideHeader()

            // The first period's detail is requested whenever periods is non-empty, even when the
            // introduction replaces the game view right after.
            getSleepDetail(periods!![0].periods)
            // A first period whose state is not 0 switches to the introduction, loads the config
            // texts and lists every period as a record.
            if (periods!![0].state != 0) {
                layIntroduce.visibility = View.VISIBLE
                layGame.visibility = View.GONE
                showHeader()
                header.setBackgroundResource(R.color.white)
                title = "早起挑战"
                this.getSleepConfig()
                layRecord.visibility = View.VISIBLE
                setHeaderRight(R.drawable.icon_home_blue)
                val adapter = PeriodsAdapter(this, periods, 0)
                mlv.adapter = adapter
                // Tapping a record opens MuChallengeDetailAct with that period number as a string
                // under FLAG.
                mlv.onItemClickListener =
                        AdapterView.OnItemClickListener { parent, view, position, id ->
                            val item = parent.getItemAtPosition(position) as Periods


                            val bundle = Bundle()
                            bundle.putString(Constants.FLAG, item.periods.toString())
                            val intent = Intent()
                            intent.putExtra(Constants.FLAG, bundle)
                            this@MuSleepAct.startAct(
                                    MuChallengeDetailAct::class.java,
                                    null,
                                    intent
                            )
                        }
            }
        } else {
            // A null or empty list shows only the introduction, without the record list.
            layIntroduce.visibility = View.VISIBLE
            layRecord.visibility = View.GONE
            layGame.visibility = View.GONE
            this.getSleepConfig()
            showHeader()
            header.setBackgroundResource(R.color.white)
            title = "早起挑战"
            setHeaderRight(R.drawable.icon_home_blue)
        }
        // Rebuilt on every call so the popup reflects the current periods.
        c = MuCustomPartShadowPopupView(this, periods)
        //设置监听
        c!!.setCustomPopItemClickListener(this)
        xPopup = XPopup.Builder(this)
                .atView(findViewById(R.id.titlePar))
                .asCustom(c)
    }

    /**
     * Dispatches each reply by request code. Only the clock-in branch leaves the loading dialog
     * open.
     */
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        val code = result.requestCode
        if (code == InterfaceHttp.API_GETTOTALSLEEPPERIODSTHREE) {
            dialog!!.dismiss()
            // A new periods list always goes straight into showPage, which requests the detail
            // again.
            periods = result.obj as ArrayList<Periods>?
            showPage()
        } else if (code == InterfaceHttp.API_GETSLEEPPERIODSTHREE) {
            dialog!!.dismiss()
            sleepEntity = result.obj as MuSleepEntity?
            JSON.toJSONString(sleepEntity)
            // The reply object must be non-null here, because updateUI is called on it directly.
            updateUI(sleepEntity!!)
        } else if (code == InterfaceHttp.API_SLEEPORUPTHREE) {
            // The loading dialog stays up: the detail request below shows it again, and its reply
            // dismisses it.
            success = result.obj as ScSuccess?
            this.getSleepDetail(periods!![0].periods)
        } else if (code == InterfaceHttp.API_GETSLEEPCONFIGTHREE) {
            dialog!!.dismiss()
            val info = result.obj as MuTimeConfig?
            rlTitle.background = resources.getDrawable(R.mipmap.sc_bg)
            tvType.text = "早起挑战"
            // profitDay is the challenge length in days and appears in the period label and all
            // three description lines.
            tvPeriod.text = info!!.profitDay.toString() + "天"
            tvClockTime.text = info.sleep_section

            // Combines profitDay with the value from Arith.multiply of the net proportion, 100 and
            // profitDay, passed through StringUtil.replaceZero, as a percentage.
            tvDesc1.text =
                    info.profitDay.toString() + "天赚" + StringUtil.replaceZero(
                            Arith.multiply(
                                    BigDecimal(info.net_profit_proportion_three),
                                    BigDecimal(100),
                                    BigDecimal(info.profitDay!!)
                            ).toString()
                    ) + "%" + "动力奖励"
            tvDesc2.text = "挑战周期：" + info.profitDay + "天";
            tvDesc3.text =
                    ("在当日06:25前报名即可参与当日打卡（在当日06:25后报名，只能参与次日打卡）" + "按时早起打卡" + info.profitDay + "天，"
                            + "每天返还1/" + info.profitDay + "的动力报名费，并获得1%/天动力分红！返还的报名费和打卡收益的20%进可用动力，80%进锁定动力（锁定动力每日释放1%至可用，且锁定动力可以用于报名挑战和换购商品）。" +
                            "如未能打卡成功，将无法拿到报名费返还和分红收益。")
        }
    }

    /**
     * Any failure dismisses the loading dialog.
     */
    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (dialog != null) {
            dialog!!.dismiss()
        }
        // A failed clock-in clears clockType, so a later detail refresh does not act on an older
        // stored success value.
        if (result.requestCode == InterfaceHttp.API_SLEEPORUPTHREE) {
            clockType = -1
        }
    }

    /**
     * Popup selection: closes the picker and opens MuChallengeDetailAct with the chosen period
     * string under FLAG, the same bundle shape as the record-list click in showPage. A null item
     * is ignored.
     */
    override fun itemClick(item: String?) {
        if (item != null) {
            xPopup!!.dismiss()
            val intent = Intent(this, MuChallengeDetailAct::class.java)
            val bundle = Bundle()
            bundle.putString(Constants.FLAG, item)
            intent.putExtra(Constants.FLAG, bundle)
            startActivity(intent)
        }
    }
}
