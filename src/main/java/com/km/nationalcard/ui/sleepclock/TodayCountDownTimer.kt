/*
 * Counts down to sleepTime, an epoch time in milliseconds, and writes the remaining hh : mm : ss
 * onto the btnSleepStart button of ScSleepAct on every tick. The time left is worked out from the
 * system clock on each tick, not from the tick argument. When it runs out, it cancels
 * act.btnShowTimer and switches to the setting and clock layouts with rlCanBlock shown. It then
 * fills in the profit and the sleep-to-wake time range from the entity's executePowerSleepPlanTwo.
 */
package com.km.nationalcard.ui.sleepclock

import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.km.nationalcard.R
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.DateUtil

/**
 * 时间计时器
 */
class TodayCountDownTimer(private val act: ScSleepAct, private val sleepTime: Long, private val tmpTime: Long,
                          millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {

    }

    override fun onTick(mms: Long) {
        // This uses the same split as ClockCountDownTimer: 3,725 s remaining gives day 0, hour 1,
        // minute 2 and second 5, shown as 01 : 02 : 05.
        val day = (sleepTime / 1000 - System.currentTimeMillis() / 1000) / 3600 / 24
        val hour = (sleepTime / 1000 - System.currentTimeMillis() / 1000 - day * 24 * 3600) / 3600
        val minute = (sleepTime / 1000 - System.currentTimeMillis() / 1000 - day * 24 * 3600 - hour * 3600) / 60
        val second = sleepTime / 1000 - System.currentTimeMillis() / 1000 - day * 24 * 3600 - hour * 3600 - minute * 60
        var hourTxt = hour.toString() + ""
        hourTxt = if (hour in 0..9) {
            "0$hourTxt"
        } else hourTxt
        var minuteTxt = minute.toString() + ""
        minuteTxt = if (minute in 0..9) {
            "0$minuteTxt"
        } else minuteTxt
        var secondTxt = second.toString() + ""
        secondTxt = if (second in 0..9) {
            "0$secondTxt"
        } else secondTxt
        act.findViewById<Button>(R.id.btnSleepStart).text = "$hourTxt : $minuteTxt : $secondTxt"
        // This holds exactly when the remaining seconds are zero or less, because each part
        // truncates toward zero and has the same sign as the total.
        if (day <= 0 && hour <= 0 && minute <= 0 && second <= 0) {
            act.btnShowTimer!!.cancel()
            act.findViewById<RelativeLayout>(R.id.rlCanBlock).visibility = View.VISIBLE
            act.findViewById<LinearLayout>(R.id.layTodayWait).visibility = View.GONE
            act.findViewById<LinearLayout>(R.id.layClockSuccess).visibility = View.GONE
            act.findViewById<LinearLayout>(R.id.layClockFail).visibility = View.GONE
            act.findViewById<LinearLayout>(R.id.layTomorrowWait).visibility = View.GONE
            act.findViewById<LinearLayout>(R.id.laySetting).visibility = View.VISIBLE
            act.findViewById<LinearLayout>(R.id.layWait).visibility = View.GONE
            act.findViewById<LinearLayout>(R.id.layClock).visibility = View.VISIBLE
            act.findViewById<Button>(R.id.btnSuccPutMorePower).visibility = View.GONE
            act.findViewById<Button>(R.id.btnContinue).visibility = View.GONE
            act.findViewById<Button>(R.id.btnTomorrowAddPower).visibility = View.GONE
            // Both sleepEntity and executePowerSleepPlanTwo must be non-null here. If either is
            // null, the !! throws a NullPointerException.
            act.findViewById<TextView>(R.id.tvProfit).text = "+" + Arith.numberFormat3(act.sleepEntity!!.executePowerSleepPlanTwo!!.profit)
            // Both times are formatted as HH:mm by DateUtil.DateToString and joined with " ~ ",
            // giving for example 23:00 ~ 07:00.
            act.findViewById<TextView>(R.id.tvBlockTime).text = (DateUtil.DateToString(act.sleepEntity!!.executePowerSleepPlanTwo!!.sleepTime,
                    "HH:mm") + " ~ "
                    + DateUtil.DateToString(act.sleepEntity!!.executePowerSleepPlanTwo!!.upTime, "HH:mm"))
        }
    }
}
