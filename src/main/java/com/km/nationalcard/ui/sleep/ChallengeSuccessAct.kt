/*
 * Shows a success screen for a finished sleep plan as a non-scrollable pager with two share
 * fragments. initData takes the plan (FLAG) and the totals (FLAG2) from the intent bundle, adds
 * the cached user info, and gives all three to both fragments. It then attaches the pager adapter,
 * which serves fragmentList. A loading tip dialog appears at once and is closed by dismissTask 1.5
 * seconds later. onDestroy removes that pending task and closes the dialog so it does not outlive
 * the activity. The share button calls openShare on the second fragment.
 */
package com.km.nationalcard.ui.sleep

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.View
import com.km.nationalcard.R
import com.km.nationalcard.bean.ExecutePowerSleepPlan
import com.km.nationalcard.bean.PowerSleep
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.ui.activity.fragment.ShareSuccFragment
import com.km.nationalcard.ui.activity.fragment.ShareSuccScanFragment
import com.km.nationalcard.utils.ComUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_challenge_success.*

class ChallengeSuccessAct : BaseUnSwipeActivity(){
    // This list backs MyFrageStatePagerAdapter. It must be filled before the adapter is attached,
    // because getItem and getCount dereference it with !!.
    var fragmentList : ArrayList<Fragment>? = null
    var screenWidth : Int = 0
    var dialog : QMUITipDialog?= null
    var sleepPlan : ExecutePowerSleepPlan? = null
    var totalPlan : PowerSleep? = null
    // The task is kept in a field so that onDestroy can remove this same instance from btnShare's
    // queue.
    private val dismissTask = object : Runnable{
        override fun run() {
            dialog?.dismiss()
        }
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_challenge_success
    }

    override fun initView() {
        hideHeader()
        viewpager.setScrollable(false)
        ivBack.setOnClickListener(object : View.OnClickListener{
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun onViewClick(v: View) {
    }

    override fun initData() {
        val bundle = intent.getBundleExtra(Constants.FLAG)
        val userInfo = ComUtil.getUserInfoFromCache(this)
        // The bundle must exist and hold both extras with these exact types. A missing bundle, a
        // missing extra or another type throws here or at the !! below.
        sleepPlan = bundle.getSerializable(Constants.FLAG) as ExecutePowerSleepPlan
        totalPlan= bundle.getSerializable(Constants.FLAG2) as PowerSleep

        fragmentList = ArrayList()
        val scanFragment = ShareSuccScanFragment()
        val shareScanFragment = ShareSuccFragment()
        fragmentList!!.add(scanFragment)
        fragmentList!!.add(shareScanFragment)

        // The !! on userInfo throws if no user is cached. The share fragment on the next line gets
        // the already-checked value.
        scanFragment.setValue(sleepPlan!!, userInfo!!, totalPlan!!)
        shareScanFragment.setValue(sleepPlan!!, userInfo, totalPlan!!)

        screenWidth = this.resources.displayMetrics.widthPixels
        // Pager position 0 is scanFragment and position 1 is shareScanFragment, following the
        // order they were added.
        viewpager.adapter = MyFrageStatePagerAdapter(supportFragmentManager)
        btnShare.setOnClickListener(object : View.OnClickListener{
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            override fun onClick(v: View?) {
                shareScanFragment.openShare()
            }
        })

        showDialog()
        // The task is posted on btnShare's handler. After 1500 ms it closes the dialog opened by
        // showDialog.
        btnShare.postDelayed(dismissTask ,1500)

    }
    fun showDialog(){
        dialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create()
        dialog!!.show()

    }
    override fun requestData() {
    }

    override fun updateUI() {
    }

    override fun onDestroy() {
        // The callback is removed before the dialog is closed, so the task cannot run after the
        // activity is destroyed.
        btnShare.removeCallbacks(dismissTask)
        dialog?.dismiss()
        super.onDestroy()
    }

    inner class MyFrageStatePagerAdapter : FragmentStatePagerAdapter {

        constructor(fm: FragmentManager) : super(fm)

        override fun getItem(position: Int): Fragment {
            return fragmentList!![position]
        }

        override fun getCount(): Int {
            return fragmentList!!.size
        }
    }

}
