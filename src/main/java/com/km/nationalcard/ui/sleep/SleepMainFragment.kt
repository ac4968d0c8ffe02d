/*
 * Fragment that only hides its header and shows the sleep main layout. It takes no data and
 * handles no clicks or messages.
 */
package com.km.nationalcard.ui.sleep

import android.view.View
import com.km.nationalcard.R
import com.km.nationalcard.common.BaseFragment

class SleepMainFragment :BaseFragment(){
  override fun initView() {
    hideHeader()
  }

  override fun onViewClick(v: View) {
    when(v.id){

    }
  }

  override fun initData() {
  }

  override fun requestData() {

  }

  override fun updateUI() {

  }

  override fun initLayoutId(): Int {
    return R.layout.fragment_sleep_main
  }

  override fun sendMsg(flag: Int, `object`: Any?) {

  }

}
