/*
 * Builds a share card that shows the user's avatar and nickname, the days completed in the current
 * plan, today's returned capital and reward, the total days done and the cumulative profit. The
 * caller must pass the plan, user and totals through setValue before the view is created.
 * onCreateView then inflates the layout, looks up each view and fills the texts only when all
 * three values are present. setTypeface applies a bundled font to the four numeric text views
 * before their values are set.
 */
package com.km.nationalcard.ui.activity.fragment

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.hy.frame.widget.CircleImageView
import com.km.nationalcard.R
import com.km.nationalcard.bean.ExecutePowerSleepPlan
import com.km.nationalcard.bean.PowerSleep
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil

class ShareSuccScanFragment : Fragment() {
    var mRootView: View? = null
    var tvCumulativeWin: TextView? = null
    var tvHealthSleepDay: TextView? = null
    var tvTodayReward: TextView? = null
    var tvTodayReback: TextView? = null
    var tvDaySucc: TextView? = null
    var take_photo_iv: CircleImageView? = null
    var tvName: TextView? = null
    var sleepPLan: ExecutePowerSleepPlan? = null
    var userInfo: UserInfo? = null
    var totalPlan: PowerSleep? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflating with a null parent means the root's layout params from the XML are ignored,
        // and the root is kept in mRootView for the lookups below.
        mRootView = LayoutInflater.from(activity).inflate(R.layout.layout_share_scan_success, null)
        take_photo_iv = mRootView!!.findViewById(R.id.take_photo_iv)
        tvName = mRootView!!.findViewById(R.id.tvName)
        tvDaySucc = mRootView!!.findViewById(R.id.tvDaySucc)
        tvTodayReback = mRootView!!.findViewById(R.id.tvTodayReback)
        tvTodayReward = mRootView!!.findViewById(R.id.tvTodayReward)
        tvHealthSleepDay = mRootView!!.findViewById(R.id.tvHealthSleepDay)
        tvCumulativeWin = mRootView!!.findViewById(R.id.tvCumulativeWin)
        // If any value is missing, the bare layout is returned with its default texts, and the !!
        // accesses on these three fields below depend on this check.
        if (userInfo == null || sleepPLan == null || totalPlan == null) return mRootView

        setTypeface()
        ComUtil.displayImage(take_photo_iv!!, userInfo!!.photo!!)
        tvName!!.text = activity!!.getString(R.string.share_congratulations, userInfo!!.nickname)
        // executeDay is converted to a String before it is placed into the format resource.
        tvDaySucc!!.text = activity!!.getString(R.string.share_challenge_succ, sleepPLan!!.executeDay.toString())
        // The two amounts come from the current plan (sleepPLan), while the last two fields take
        // their totals from totalPlan.
        tvTodayReback!!.text = Arith.numberFormat5(sleepPLan!!.shareCapital)
        tvTodayReward!!.text = Arith.numberFormat5(sleepPLan!!.shareProfit)
        tvHealthSleepDay!!.text = totalPlan!!.doneDay.toString()
        tvCumulativeWin!!.text = Arith.numberFormat5(totalPlan!!.profit)

        return mRootView
    }

    fun setTypeface() {
        // The font file is loaded from the app assets on every call, and activity!! requires the
        // fragment to be attached.
        val mTypeface = Typeface.createFromAsset(activity!!.getAssets(), "fonts/DIN-Alternate-Bold.ttf");
        tvTodayReback!!.setTypeface(mTypeface)
        tvTodayReward!!.setTypeface(mTypeface)
        tvHealthSleepDay!!.setTypeface(mTypeface)
        tvCumulativeWin!!.setTypeface(mTypeface)
    }


    /**
     * Must be called before the view is created: onCreateView leaves the content unfilled if any
     * of the three values is still null. They are kept only in fields.
     */
    fun setValue( sleepPLan: ExecutePowerSleepPlan, userInfo: UserInfo, totalPlan: PowerSleep) {
        this.sleepPLan = sleepPLan
        this.userInfo = userInfo
        this.totalPlan = totalPlan
    }


    @SuppressLint("HandlerLeak")
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
        }
    }
}
