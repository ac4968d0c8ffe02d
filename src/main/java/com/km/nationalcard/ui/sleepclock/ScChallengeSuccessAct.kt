/*
 * Builds a challenge-success share screen. initData reads two plans from the launching bundle and
 * fills a scan fragment and a share fragment with them plus cached user info. Both fragments are
 * shown through a two-page pager with swiping turned off. The share button calls only the second
 * fragment's openShare, and a loading tip covers the first 1500 ms.
 */
package com.km.nationalcard.ui.sleepclock

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.View
import com.km.nationalcard.R
import com.km.nationalcard.bean.ExecutePowerSleepPlanTwo
import com.km.nationalcard.bean.PowerSleepTwo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.ui.activity.fragment.SCShareSuccScanFragment
import com.km.nationalcard.ui.activity.fragment.ScShareSuccFragment
import com.km.nationalcard.utils.ComUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_sc_challenge_success.*

class ScChallengeSuccessAct : BaseUnSwipeActivity() {



    var sleepPlan: ExecutePowerSleepPlanTwo? = null


    var totalPlan: PowerSleepTwo? = null
    var screenWidth: Int = 0
    var fragmentList: ArrayList<Fragment>? = null

    override fun updateUI() {

    }

    override fun requestData() {

    }

    override fun initView() {
        hideHeader()
        viewpager.scrollable = false
        ivBack.setOnClickListener { finish() }


    }

    override fun initData() {
        // The bundle must hold an ExecutePowerSleepPlanTwo under FLAG2 and a PowerSleepTwo under
        // FLAG, because the two casts below require both.
        val bundle = intent.getBundleExtra(Constants.FLAG)
        val userInfo = ComUtil.getUserInfoFromCache(this)
        sleepPlan = bundle.getSerializable(Constants.FLAG2) as ExecutePowerSleepPlanTwo
        totalPlan = bundle.getSerializable(Constants.FLAG) as PowerSleepTwo


        fragmentList = arrayListOf()

        var fragment1 = SCShareSuccScanFragment()
        var fragment2 = ScShareSuccFragment()
        fragmentList?.apply {
            add(fragment1)
            add(fragment2)
        }
        fragment1.setValue(sleepPlan!!, userInfo!!, totalPlan!!)

        // userInfo needs no assertion here because the userInfo!! in the previous call smart-casts
        // this val to non-null.
        fragment2.setValue(sleepPlan!!, userInfo, totalPlan!!)

        screenWidth = resources.displayMetrics.widthPixels
        val adapter = MyFrageStatePagerAdapter(supportFragmentManager)
        viewpager.adapter = adapter

        btnShare.setOnClickListener {
            fragment2.openShare()
        }

        showDialog()
        // The dismiss is posted on btnShare's handler and fires after 1500 ms, whatever the
        // fragments are doing.
        btnShare.postDelayed({
            dialog?.dismiss()
        }, 1500)
    }

    override fun onDestroy() {
        // Clearing the field means a delayed dismiss that runs after destruction sees null and
        // does nothing.
        dialog?.dismiss()
        dialog = null
        super.onDestroy()
    }

    // Reads fragmentList on each call, so after initData page 0 is the scan fragment, page 1 is
    // the share fragment, and the count is 2.
    inner class MyFrageStatePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragmentList!![position]
        }

        override fun getCount(): Int {
            return fragmentList!!.size
        }
    }


    override fun initLayoutId(): Int {
        return R.layout.activity_sc_challenge_success
    }

    override fun onViewClick(v: View) {
    }


    var dialog: QMUITipDialog? = null
    fun showDialog() {
        dialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create()
        dialog!!.show()
    }
}
