/*
 * Shows an invite screen whose pager holds two fragments, both given the UserInfo read from the
 * launching intent's bundle. initData builds the shared fragment list and only then attaches the
 * adapter, which reads that list on every call. The share button forwards to the share fragment. A
 * loading tip dialog is shown, then dismissed after 1.5 seconds or when the activity is destroyed.
 */
package com.km.nationalcard.ui.invite

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.View

import com.km.nationalcard.R
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.ui.activity.fragment.InviteScanFragment
import com.km.nationalcard.ui.activity.fragment.InviteShareFragment
import com.km.nationalcard.widget.CustomNotScrollViewPager
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import kotlinx.android.synthetic.main.activity_invite.*

class InviteAct : BaseUnSwipeActivity() {

    // Stays null until initData finds a bundle, and the adapter dereferences it with !!, so the
    // adapter must only be attached after the list is filled.
    var fragmentList:ArrayList<Fragment>?=null
    var screenWidth=0
    var dialog:QMUITipDialog?=null

    override fun initView() {

        hideHeader() //隐藏标题栏
        // Swiping between the pages is turned off on the custom pager.
        viewpager.setScrollable(false)
        ivBack.setOnClickListener{
            finish()
        }

    }

    override fun initData() {
        var bundle=intent.getBundleExtra(Constants.FLAG)
        // With no bundle, no fragments, adapter or dialog are set up, so the pager stays empty.
        if (bundle==null){
           return
        }
        // The cast throws if the extra is missing or is not a UserInfo.
        var userInfo=bundle.getSerializable(Constants.FLAG) as UserInfo
        fragmentList= ArrayList()
        val fragment=InviteScanFragment()
        val inshare=InviteShareFragment()
        // Order sets the page index: 0 is the scan fragment and 1 is the share fragment.
        fragmentList!!.add(fragment)
        fragmentList!!.add(inshare)
        fragment.setValue(userInfo)
        inshare.setValue(userInfo)

        screenWidth=resources.displayMetrics.widthPixels
        viewpager.adapter=MyFrageStatePagerAdapter(supportFragmentManager)

        btnShare.setOnClickListener {
            inshare.openShare()
        }

        showDialog()
        // Uses the safe call because onDestroy may already have dismissed the dialog and set the
        // field to null.
        btnShare.postDelayed(Runnable {
            dialog?.dismiss()
        },1500)
    }

    fun showDialog() {
        dialog = QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在加载")
            .create()
        dialog!!.show()
    }

    override fun initLayoutId(): Int = R.layout.activity_invite

    override fun onDestroy() {
        dialog?.dismiss()
        dialog = null
        super.onDestroy()
    }

    override fun updateUI() {

    }

    override fun onViewClick(v: View) {

    }

    override fun requestData() {

    }


    // Reads fragmentList live, so the count is 2 once initData has filled it.
    inner class MyFrageStatePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragmentList!![position]
        }

        override fun getCount(): Int {
           return fragmentList!!.size
        }
    }
}
