/*
 * Shows a share card with the user's photo, nickname, invitation code, current plan day and
 * accumulated profit. The caller passes the data in through setValue, which only stores the three
 * objects. onCreateView then binds them into the inflated layout, so setValue must run before the
 * view is created for the card to be filled. If any of the three objects is still null, the layout
 * is returned with its default texts.
 */
package com.km.nationalcard.ui.morningup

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
import com.km.nationalcard.bean.ExecutePowerSleepPlanThree
import com.km.nationalcard.bean.PowerSleepThree
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil

import java.io.File

class MuShareSuccScanFragment : Fragment() {

    var tvName: TextView? = null
    var tvDay: TextView? = null
    var tvCumulativeWin: TextView? = null
    var take_photo_iv: CircleImageView? = null
    var userInfo: UserInfo? = null
    var tvInvitationCode: TextView? = null
    var sleepPLan: ExecutePowerSleepPlanThree? = null
    var totalPlan: PowerSleepThree? = null
    var mRootView: View? = null
    var contentWrap: ScrollView? = null
    var tvAddInWho: TextView? = null
    var ivErweima: ImageView? = null
    var bitm: Bitmap? = null
    var file: File? = null
    var handler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means layout params declared on the XML root are not
        // applied, and the container argument is not used.
        mRootView = LayoutInflater.from(activity).inflate(R.layout.layout_mu_share_scan_success, null)
        contentWrap = mRootView!!.findViewById(R.id.contentWrap)
        take_photo_iv = mRootView!!.findViewById(R.id.photo)
        tvName = mRootView!!.findViewById(R.id.tvName)
        tvDay = mRootView!!.findViewById(R.id.tvDay)
        tvCumulativeWin = mRootView!!.findViewById(R.id.tvCumulativeWin)
        tvInvitationCode = mRootView!!.findViewById(R.id.tvInvitationCode)
        tvAddInWho = mRootView!!.findViewById(R.id.tvAddInWho)
        ivErweima = mRootView!!.findViewById(R.id.ivErweima)
        // After the system recreates this fragment, setValue has not run again.
        if (userInfo == null || sleepPLan == null || totalPlan == null) return mRootView
        // The user's photo must be non-null here, or the non-null assertion throws during view
        // creation.
        ComUtil.displayImage(take_photo_iv!!, userInfo!!.photo!!)
        // The string resource is a format string that takes the nickname as its argument.
        tvName!!.text = activity!!.getString(R.string.share_congratulations,userInfo!!!!.nickname)
        tvAddInWho!!.text = activity!!.getString(R.string.share_erwei_2,userInfo!!!!.nickname)
        tvInvitationCode!!.text = "邀请码 ${userInfo!!!!.invitationCode}"
        // Shows the plan's executeDay as the current day, e.g. executeDay 3 gives "第3天".
        tvDay!!.text = "第${sleepPLan!!.executeDay}天"
        // Profit is formatted by Arith.numberFormat5 and followed by the unit 动力.
        tvCumulativeWin!!.text = "${Arith.numberFormat5(totalPlan!!.profit)}动力"
        return mRootView
    }

    /**
     * Only stores the references and never touches the views, so a call made after onCreateView
     * leaves the card unchanged until the view is created again.
     */
    fun setValue(sleepPLan: ExecutePowerSleepPlanThree, userInfo: UserInfo, totalPlan: PowerSleepThree) {
        this.sleepPLan = sleepPLan
        this.totalPlan = totalPlan
        this.userInfo = userInfo
    }

}
