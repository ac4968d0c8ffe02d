/*
 * Counts down to sleepTime, a time in epoch milliseconds, and on each tick writes the remaining
 * hours, minutes and seconds into the activity's tvClockRangeTime. Each part is recomputed from
 * the wall clock instead of from millisUntilFinished, so the display follows the real deadline
 * even if ticks arrive late. Once every part is zero or less, it switches MuSleepAct to the
 * failure panel with the continue button, cancels the activity's clockTimer and, when a plan
 * exists, shows its principal as the amount not obtained.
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

internal class MuSleepActClockCountDown(private val act: MuSleepAct, private val sleepTime: Long, private val tmpTime: Long, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        // Split the remaining time into whole days, then hours, minutes and seconds
        val day = (sleepTime / 1000 - System.currentTimeMillis() / 1000)/86400
        // The seconds left after whole days are removed; whole days are never shown.
        // E.g. 90061 s left gives 1 day, then 3661 s, shown as "01 : 01 : 01".
        val secondsInDay = sleepTime / 1000 - System.currentTimeMillis() / 1000-day*3600*24
        // Whole hours within the day remainder, always 0 to 23 while time is left.
        val hour = (secondsInDay / 3600)
        // Minutes come from what is left after days and hours, e.g. 3661 s gives 1 minute.
        val minute = (sleepTime/1000-System.currentTimeMillis()/1000 - day*3600*24 - hour * 3600) / 60
        val second = sleepTime/1000-System.currentTimeMillis()/1000 - day*3600*24 - hour * 3600 - minute*60
        var str_hour = ""+hour
        // Only values 0 to 9 get a leading zero; after the deadline Long division truncates toward
        // zero, so a part can turn negative and is shown unpadded, e.g. "-1".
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
        act.findViewById<TextView>(R.id.tvClockRangeTime).setText("$str_hour : $str_minute : $str_second");
        // Seconds are truncated, so this fires once less than one second remains or the deadline
        // has passed.
        if(day<=0&&hour<=0&&minute<=0&&second<=0){
            act.findViewById<RelativeLayout>(R.id.rlCanBlock).setVisibility(View.GONE)
            act.findViewById<LinearLayout>(R.id.layTodayWait).setVisibility(View.GONE)
            act.findViewById<LinearLayout>(R.id.layClockSuccess).setVisibility(View.GONE)
            act.findViewById<LinearLayout>(R.id.layClockFail).setVisibility(View.VISIBLE)
            act.findViewById<LinearLayout>(R.id.layTomorrowWait).setVisibility(View.GONE)
            act.findViewById<LinearLayout>(R.id.laySetting).setVisibility(View.INVISIBLE)
            act.findViewById<LinearLayout>(R.id.layWait).setVisibility(View.GONE)
            act.findViewById<LinearLayout>(R.id.layClock).setVisibility(View.GONE)

            act.findViewById<Button>(R.id.btnSuccPutMorePower).setVisibility(View.GONE)
            act.findViewById<Button>(R.id.btnContinue).setVisibility(View.VISIBLE)
            act.findViewById<Button>(R.id.btnTomorrowAddPower).setVisibility(View.GONE)
            // clockTimer must be non-null here; cancelling it stops further ticks from running
            // this branch again.
            act.clockTimer!!.cancel()
            // Principal is shown only when the plan exists, formatted by Arith.numberFormat3.
            if(act.sleepEntity!!.executePowerSleepPlanThree!=null){
                act.findViewById<TextView>(R.id.tvNotGetPower).setText(Arith.numberFormat3(act.sleepEntity!!.executePowerSleepPlanThree!!.principal))
            }
        }
    }

    /**
     * All state changes happen in onTick; nothing runs when the timer's own duration ends.
     */
    override fun onFinish() {

    }
}
