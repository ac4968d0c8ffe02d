/*
 * Fragment that shows a sleep-plan share card with the user's avatar, nickname, invitation code,
 * plan day and accumulated profit. The host hands over the plan, user and totals through setValue,
 * and onCreateView then inflates the layout, looks up the views and fills them from those three
 * fields. If any of the three is still null when the view is built, the layout is returned with
 * nothing filled in.
 */
package com.km.nationalcard.ui.activity.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.hy.frame.widget.CircleImageView
import com.km.nationalcard.R
import com.km.nationalcard.bean.ExecutePowerSleepPlanTwo
import com.km.nationalcard.bean.PowerSleepTwo
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil

import java.io.File

class SCShareSuccScanFragment : Fragment() {
    var take_photo_iv: CircleImageView? = null
    var tvName: TextView? = null
    var tvCumulativeWin: TextView? = null
    var mRootView: View? = null
    var tvDay: TextView? = null
    var sleepPLan: ExecutePowerSleepPlanTwo? = null
    var userInfo: UserInfo? = null
    var totalPlan: PowerSleepTwo? = null
    var tvInvitationCode: TextView? = null
    var tvAddInWho: TextView? = null
    var ivErweima: ImageView? = null
    var file: File? = null
    var bitm: Bitmap? = null
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
        }
    }
    var contentWrap: ScrollView? = null

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null parent the layout is only inflated here, and the returned view is attached
        // to the container by the fragment manager.
        mRootView = LayoutInflater.from(activity).inflate(R.layout.layout_sc_share_scan_success, null)
        contentWrap = mRootView!!.findViewById(R.id.contentWrap)
        take_photo_iv = mRootView!!.findViewById(R.id.take_photo_iv)
        tvName = mRootView!!.findViewById(R.id.tvName)
        tvDay = mRootView!!.findViewById(R.id.tvDay)
        tvCumulativeWin = mRootView!!.findViewById(R.id.tvCumulativeWin)
        tvInvitationCode = mRootView!!.findViewById(R.id.tvInvitationCode)
        tvAddInWho = mRootView!!.findViewById(R.id.tvAddInWho)
        ivErweima = mRootView!!.findViewById(R.id.ivErweima)
        // The guard keeps every later !! on these three fields from failing, but the view lookups
        // above still run so an empty card can be shown.
        if (userInfo == null || sleepPLan == null || totalPlan == null) {
            return mRootView
        }

        // The avatar is loaded by ComUtil from the user's photo value.
        ComUtil.displayImage(take_photo_iv!!, userInfo!!.photo!!)
        // Both texts come from string resources that take the nickname as their format argument.
        tvName!!.setText(activity!!.getString(R.string.share_congratulations, userInfo!!.nickname))

        tvAddInWho!!.setText(activity!!.getString(R.string.share_erwei_2, userInfo!!.nickname))

        tvInvitationCode!!.setText("邀请码 " + userInfo!!.invitationCode)
        // The day number is wrapped in fixed text, so an executeDay of 3 gives "第3天".
        tvDay!!.setText("第" + sleepPLan!!.executeDay + "天")
        // The profit is formatted by Arith.numberFormat5, and a fixed unit suffix is appended
        // after it.
        tvCumulativeWin!!.setText(Arith.numberFormat5(totalPlan!!.profit) + "动力")


        return mRootView
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView leaves the
     * content unfilled if any of the three values is missing. The text is filled
     * only in onCreateView, so a later call does not change what is already shown.
     */
    fun setValue(sleepPLan: ExecutePowerSleepPlanTwo, userInfo: UserInfo, totalPlan: PowerSleepTwo) {
        // Only the references are stored, and no view is touched here.
        this.sleepPLan = sleepPLan
        this.userInfo = userInfo
        this.totalPlan = totalPlan
    }


}
