/*
 * Counts down to sleepTime, a time in epoch milliseconds, and shows the remaining hours, minutes
 * and seconds as the text of the activity's btnSleepStart. The time parts are recomputed from the
 * wall clock on every tick, as in the clock countdown. When every part reaches zero or less, it
 * cancels btnShowTimer and any clockTimer, and it switches the screen to the clock-in panel. It
 * then fills the plan's profit and its sleep-to-up time window and finally calls
 * act.clockCountDown with the plan's upTime.
 */
package com.km.nationalcard.ui.morningup

import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.km.nationalcard.R
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.DateUtil

internal class MuSleepActTodayCountDown(private val act: MuSleepAct, private val sleepTime: Long, private val tmpTime: Long, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        // Split the remaining time into whole days, then hours, minutes and seconds
        val day = (sleepTime / 1000 - System.currentTimeMillis() / 1000)/86400
        val secondsInDay = sleepTime / 1000 - System.currentTimeMillis() / 1000-day*3600*24
        // Hours are taken from the seconds left after whole days, e.g. 7325 s gives 2 hours, then
        // 2 minutes and 5 seconds, shown as "02 : 02 : 05".
        val hour = (secondsInDay / 3600)
        val minute = (sleepTime/1000-System.currentTimeMillis()/1000 - day*3600*24 - hour * 3600) / 60
        val second = sleepTime/1000-System.currentTimeMillis()/1000 - day*3600*24 - hour * 3600 - minute*60
        var str_hour = ""+hour
        // Values outside 0 to 9, including negatives after the deadline, are shown without a
        // leading zero.
        if (hour in 0..9) {
            str_hour = "0$str_hour"
        }

        var str_minute = ""+minute
        if (minute in 0..9) {
            str_minute = "0$str_minute"
        }

        var str_second = ""+second
        if (second in 0..9) {
            str_second = "0$str_second"
        }
        act.findViewById<Button>(R.id.btnSleepStart).setText("$str_hour : $str_minute : $str_second");
        // Fires once less than one whole second remains, because each part is truncated.
        if(day<=0&&hour<=0&&minute<=0&&second<=0){
            // btnShowTimer must be non-null here; cancelling it stops this branch from running on
            // later ticks.
            act.btnShowTimer!!.cancel()
            // clockTimer may not exist yet, so it is checked before cancelling, and it is stopped
            // before clockCountDown is called below.
            if (act.clockTimer != null) {
                act.clockTimer!!.cancel()
            }
            act.findViewById<RelativeLayout>(R.id.rlCanBlock).setVisibility(View.VISIBLE)
            act.findViewById<LinearLayout>(R.id.layTodayWait).setVisibility(View.GONE)
            act.findViewById<LinearLayout>(R.id.layClockSuccess).setVisibility(View.GONE)
            act.findViewById<LinearLayout>(R.id.layClockFail).setVisibility(View.GONE)
            act.findViewById<LinearLayout>(R.id.layTomorrowWait).setVisibility(View.GONE)
            act.findViewById<LinearLayout>(R.id.layWait).setVisibility(View.GONE)
            act.findViewById<LinearLayout>(R.id.layClock).setVisibility(View.VISIBLE)


            act.findViewById<Button>(R.id.btnSuccPutMorePower).setVisibility(View.GONE)
            act.findViewById<Button>(R.id.btnContinue).setVisibility(View.GONE)
            act.findViewById<Button>(R.id.btnTomorrowAddPower).setVisibility(View.GONE)
            // The plan must be non-null from here on; the profit is prefixed with "+" and
            // formatted by Arith.numberFormat3.
            act.findViewById<TextView>(R.id.tvProfit).setText("+"+Arith.numberFormat3(act.sleepEntity!!.executePowerSleepPlanThree!!.profit));
            // Shows the window as two HH:mm times, e.g. "22:30 ~ 06:30".
            act.findViewById<TextView>(R.id.tvBlockTime).setText(DateUtil.DateToString(act.sleepEntity!!.executePowerSleepPlanThree!!.sleepTime,"HH:mm")+" ~ "+DateUtil.DateToString(act.sleepEntity!!.executePowerSleepPlanThree!!.upTime,"HH:mm"));
            // Called last, after the panel has been switched and filled.
            act.clockCountDown(act.sleepEntity!!.executePowerSleepPlanThree!!.upTime)
        }
    }

    /**
     * Nothing runs when the timer's own duration ends; the switch depends on onTick seeing zero.
     */
    override fun onFinish() {

    }
}
