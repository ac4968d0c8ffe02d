/*
 * Shows the activity_fan_p layout with the base header hidden and a FanpiaoFragment in
 * R.id.container. The other base-class hooks are empty.
 */
package com.km.nationalcard.ui.fan

import android.view.View
import com.hy.frame.R
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.ui.fan.fragment.FanpiaoFragment

class FanPAct : BaseUnSwipeActivity() {
    var fanpiaoFragment: FanpiaoFragment? = null

    override fun initView() {
        hideHeader()
        fanpiaoFragment = FanpiaoFragment()
        // commitAllowingStateLoss lets the replace run even after state is saved. The !! holds
        // because the field is set on the line above.
        supportFragmentManager.beginTransaction().replace(R.id.container, fanpiaoFragment!!).commitAllowingStateLoss()
    }

    override fun updateUI() {

    }

    override fun requestData() {

    }

    override fun initLayoutId(): Int {
        return com.km.nationalcard.R.layout.activity_fan_p
    }

    override fun initData() {

    }

    override fun onViewClick(v: View) {
    }

}
