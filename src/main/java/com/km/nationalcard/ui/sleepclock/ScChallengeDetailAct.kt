/*
 * Shows the details of one sleep challenge period. initView builds the header and a loading
 * dialog. initData reads the period number from the bundle, updates the title and starts the
 * request. onRequestSuccess matches the request code, closes the dialog and passes the
 * ScSleepEntity to updateUI, which fills the list and the summary texts. onRequestError only
 * closes the dialog.
 */
package com.km.nationalcard.ui.sleepclock

import android.app.Dialog
import android.view.View
import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.adapter.ScClockAdapter
import com.km.nationalcard.bean.ScSleepEntity
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.DialogCreator
import kotlinx.android.synthetic.main.activity_sc_challenge_detail.*

class ScChallengeDetailAct:BaseUnSwipeActivity(){
  var http : InterfaceHttp ?=null
  var challengeAdapter : ScClockAdapter ? =null
  override fun initView() {
    title =getString(R.string.challenging_periods,"1")
    header.setBackgroundResource(R.color.bar_bg)
    setHeaderLeft(R.drawable.nav_back_tongyong)
    dialog = DialogCreator.createLoadingDialog(this,getString(R.string.jmui_loading))
  }

  var dialog: Dialog? = null

  // Depends on initView having created the dialog. The string resource id given to MyHttpClient
  // comes back as requestCode in onRequestSuccess.
  fun getChallengeDatails(periods: Int) {
    dialog!!.show()
    client = MyHttpClient(this, this, getString(R.string.API_GETSLEEPPERIODSTWO))
    http = InterfaceHttp(client)
    http!!.getSleepDetailTwo(periods)
  }

  override fun updateUI() {

  }

  override fun initData() {
    val bundle =intent.getBundleExtra(Constants.FLAG)
    if(bundle !=null){
      // The period arrives as a string under the same FLAG key as the bundle. toInt throws if the
      // string is not a decimal integer.
      val periods = bundle.getString(Constants.FLAG)
      title = getString(R.string.challenging_periods,periods)
      getChallengeDatails(periods.toInt())
    }
  }

  override fun onViewClick(v: View) {

  }
  override fun initLayoutId(): Int {
      return R.layout.activity_sc_challenge_detail
  }


  /**
   * 更新UI
   */
  fun updateUI(sleepEntity: ScSleepEntity) {
    // The adapter is replaced only when the list has at least one entry. With an empty or null
    // list, the current adapter stays in place.
    if(sleepEntity.powerSleepPlanTwo !=null){
      if(sleepEntity.powerSleepPlanTwo!!.size>0){
        challengeAdapter = ScClockAdapter(this,sleepEntity.powerSleepPlanTwo)
        mlV.adapter =challengeAdapter
      }
    }
    if(sleepEntity.powerSleepTwo != null){
      sleepEntity.powerSleepTwo.let {
        tvDay.text = it!!.doneDay.toString()
        // The profit is formatted with Arith.numberFormat3, and the yield rate with
        // Arith.numberFormat2.
        tvPower.text = Arith.numberFormat3(it.profit)
        tvTotalProfitRate.text = Arith.numberFormat2(it.yieldRate)
      }
    }
  }

  override fun onRequestSuccess(result: ResultInfo) {
    super.onRequestSuccess(result)
    when(result.requestCode){
      R.string.API_GETSLEEPPERIODSTWO->{
        dialog!!.dismiss()
        // Force-unwrapping means a success response without an entity throws here.
        val obj:ScSleepEntity? =result.obj as ScSleepEntity?
        updateUI(obj!!)
      }
    }
  }
  override fun onRequestError(result: ResultInfo) {
    super.onRequestError(result)
    // The dialog is closed on failure too, so the loading tip does not stay on screen.
    dialog?.let {
      dialog!!.dismiss()
    }
  }
  override fun requestData() {

  }


}
