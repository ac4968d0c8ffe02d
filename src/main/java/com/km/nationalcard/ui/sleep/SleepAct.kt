/*
 * Full-screen activity with its header hidden. When the base class calls initView, it puts a
 * KeepowerFragment into the container. Its other hooks are empty.
 */
package com.km.nationalcard.ui.sleep

import android.support.v4.app.Fragment
import android.view.View
import com.hy.frame.R
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.ui.activity.fragment.KeepowerFragment

class SleepAct:BaseUnSwipeActivity(){
  var keepowerFragment : Fragment? =null
  override fun initView() {
    hideHeader()
    keepowerFragment =KeepowerFragment()
    // The container id comes from the library R, while the layout comes from the app R.
    supportFragmentManager.beginTransaction().replace(R.id.container,keepowerFragment!!).commitAllowingStateLoss()
  }
  override fun updateUI() {

  }

  override fun initData() {

  }

  override fun requestData() {

  }

  override fun initLayoutId(): Int {
    return com.km.nationalcard.R.layout.activity_sleep
  }

  override fun onViewClick(v: View) {

  }

}
