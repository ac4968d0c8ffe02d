/*
 * Counts down to sleepTime, an epoch time in milliseconds, and shows the remaining hh : mm : ss in
 * the tvClockRangeTime label of ScSleepAct on every tick. Each tick works out the time left from
 * the system clock, not from the tick argument. Once no time remains, it switches the screen to
 * the fail layout, cancels act.clockTimer and shows the plan's principal.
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

/**
 * 闹钟计时器
 */
class ClockCountDownTimer(private val act: ScSleepAct, private val sleepTime: Long, private val tmpTime: Long,
                          millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {

    }

    override fun onTick(mms: Long) {
        // The remaining whole seconds are split into days, then the leftover hours, minutes and
        // seconds. For example, 93,784 s gives day 1, hour 2, minute 3 and second 4.
        val day = (sleepTime / 1000 - System.currentTimeMillis() / 1000) / 3600 / 24
        val hour = (sleepTime / 1000 - System.currentTimeMillis() / 1000 - day * 24 * 3600) / 3600
        val minute = (sleepTime / 1000 - System.currentTimeMillis() / 1000 - day * 24 * 3600 - hour * 3600) / 60
        val second = sleepTime / 1000 - System.currentTimeMillis() / 1000 - day * 24 * 3600 - hour * 3600 - minute * 60
        var hourTxt = hour.toString() + ""
        // Only values from 0 to 9 get a leading zero, so 2 becomes 02. Days are never shown, so
        // 93,784 s displays as 02 : 03 : 04.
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
        act.findViewById<TextView>(R.id.tvClockRangeTime).text = "$hourTxt : $minuteTxt : $secondTxt"
        // Division truncates toward zero, so every part is zero or negative exactly when the
        // remaining seconds are zero or less.
        if (day <= 0 && hour <= 0 && minute <= 0 && second <= 0) {
            act.findViewById<RelativeLayout>(R.id.rlCanBlock).visibility = View.GONE
            act.findViewById<LinearLayout>(R.id.layTodayWait).visibility = View.GONE
            act.findViewById<LinearLayout>(R.id.layClockSuccess).visibility = View.GONE
            act.findViewById<LinearLayout>(R.id.layClockFail).visibility = View.VISIBLE
            act.findViewById<LinearLayout>(R.id.layTomorrowWait).visibility = View.GONE
            act.findViewById<LinearLayout>(R.id.laySetting).visibility = View.GONE
            act.findViewById<LinearLayout>(R.id.layWait).visibility = View.GONE
            act.findViewById<LinearLayout>(R.id.layClock).visibility = View.GONE
            act.findViewById<Button>(R.id.btnSuccPutMorePower).visibility = View.GONE
            act.findViewById<Button>(R.id.btnContinue).visibility = View.VISIBLE
            act.findViewById<Button>(R.id.btnTomorrowAddPower).visibility = View.GONE
            act.clockTimer!!.cancel()
            // sleepEntity must be non-null here or the !! throws. If executePowerSleepPlanTwo is
            // null, tvNotGetPower keeps its current text.
            if (act.sleepEntity!!.executePowerSleepPlanTwo != null) {
                act.findViewById<TextView>(R.id.tvNotGetPower).text = Arith.numberFormat3(act.sleepEntity!!.executePowerSleepPlanTwo!!.principal)
            }
        }
    }
}
