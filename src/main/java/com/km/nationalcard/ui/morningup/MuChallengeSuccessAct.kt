/*
 * Shows the challenge-success screen as a two-page pager whose swiping is turned off. initData
 * reads two serialized plan objects from the intent's bundle and passes them, with the cached user
 * info, to a scan fragment and a share fragment. The inner adapter then serves those two fragments
 * from fragmentList. The share button calls the second fragment's openShare. A loading tip dialog
 * covers the first 1.5 seconds and is dismissed in onDestroy if it is still showing.
 */
package com.km.nationalcard.ui.morningup

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.View

import com.km.nationalcard.R
import com.km.nationalcard.bean.ExecutePowerSleepPlanThree
import com.km.nationalcard.bean.PowerSleepThree
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.utils.ComUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_mu_challenge_success.*

/**
 * 挑战成功
 */
class MuChallengeSuccessAct : BaseUnSwipeActivity() {
    var dialog: QMUITipDialog? = null
    var fragmentList: ArrayList<Fragment>? = null
    var totalPlan: PowerSleepThree? = null
    var sleepPlan: ExecutePowerSleepPlanThree? = null
    var screenWidth = 0
    override fun initLayoutId(): Int {
        return R.layout.activity_mu_challenge_success
    }

    override fun onViewClick(v: View) {}

    override fun initView() {
        hideHeader()
        // Swiping is turned off, and nothing in this class changes the page.
        viewpager.setScrollable(false)
        ivBack.setOnClickListener {
            this@MuChallengeSuccessAct.finish()
        }
    }

    override fun initData() {
        val bundle = intent.getBundleExtra(Constants.FLAG)
        val userInfo= ComUtil.getUserInfoFromCache(this@MuChallengeSuccessAct)
        // The sender puts the sleep plan under FLAG2 and the total plan under FLAG in one bundle.
        // A missing bundle or key throws here.
        sleepPlan = bundle.getSerializable(Constants.FLAG2) as ExecutePowerSleepPlanThree
        totalPlan = bundle.getSerializable(Constants.FLAG) as PowerSleepThree
        fragmentList = ArrayList()
        val fragment: MuShareSuccScanFragment? = MuShareSuccScanFragment()
        val fragment2: MuShareSuccFragment? = MuShareSuccFragment()
        // The order of adding sets the page index: the scan fragment is page 0 and the share
        // fragment is page 1.
        fragmentList!!.add(fragment!!)
        fragmentList!!.add(fragment2!!)
        // userInfo!! throws if no user is cached.
        fragment.setValue(sleepPlan!!, userInfo!!, totalPlan!!)
        fragment2.setValue(sleepPlan!!,userInfo, totalPlan!!)
        val metric = resources.displayMetrics
        screenWidth = metric.widthPixels // 屏幕宽度（像素）

        // The adapter reads fragmentList when it is asked for pages, so the list must be filled
        // before it is attached.
        viewpager!!.adapter = MyFrageStatePagerAdapter(supportFragmentManager)
        // Share always acts on the page-1 fragment, whichever page is showing.
        btnShare.setOnClickListener { fragment2.openShare()
        }
        showDialog()
        // Dismisses the loading dialog 1500 ms after it is shown. The safe call covers the case
        // where onDestroy has already cleared it.
        btnShare.postDelayed({
            dialog?.dismiss()
        }, 1500)
    }

    override fun onDestroy() {
        // Dismisses the dialog before the window goes away and drops the reference so the delayed
        // callback does nothing.
        dialog?.dismiss()
        dialog = null
        super.onDestroy()
    }

    fun showDialog() {
        dialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("正在加载").create()
        dialog!!.show()
    }

    override fun updateUI() {

    }

    override fun requestData() {

    }

    inner class MyFrageStatePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Returns the same prebuilt instances rather than creating new fragments.
            return fragmentList!![position]
        }

        override fun getCount(): Int {
            return fragmentList!!.size
        }
    }
}
