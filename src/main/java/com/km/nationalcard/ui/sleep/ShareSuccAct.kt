/*
 * Shows the screen that follows a share. onCreate reads a page type (pos) from the intent bundle,
 * builds the matching share fragment and places it in the container, then shows a loading tip that
 * closes after 1500 ms. The share button later casts that same fragment according to pos and calls
 * its openShare, so pos and shareFrag must agree. For any pos other than 1, the bundle must carry
 * a PowerSleep plan and there must be a cached user, because both are force-unwrapped.
 */
package com.km.nationalcard.ui.sleep

import android.os.Bundle
import android.support.v4.app.Fragment
import com.hy.frame.util.PermissionUtil
import com.km.nationalcard.R
import com.km.nationalcard.bean.ExecutePowerSleepPlan
import com.km.nationalcard.bean.PowerSleep
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseAppCompatActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.ui.activity.fragment.ShareFinishFragment
import com.km.nationalcard.ui.activity.fragment.ShareSuccFragment
import com.km.nationalcard.utils.ComUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_share_succ.*

/*正常发送分享成功的*/
class ShareSuccAct:BaseAppCompatActivity() {
override fun onCreate(savedInstanceState: Bundle?) {
  super.onCreate(savedInstanceState)
  setContentView(R.layout.activity_share_succ)
  PermissionUtil.requesStoragetPermission(this)
  PermissionUtil.requestCameraPermission(this)
  instance =this
  val bundle =intent.getBundleExtra(Constants.FLAG)
    if(bundle !=null){
      // For example, pos 2 takes the else branch and hands the plan and user to a new
      // ShareFinishFragment.
      pos =bundle.getInt(Constants.FLAG3)
      val userInfo: UserInfo?= ComUtil.getUserInfoFromCache(this@ShareSuccAct)
      when(pos){
        1->{
        }
        else->{
          totalPlan = bundle.getSerializable(Constants.FLAG2) as PowerSleep
          shareFrag =ShareFinishFragment()
          val finish: ShareFinishFragment =shareFrag as ShareFinishFragment
          finish.setValue(totalPlan!!,userInfo!!)
        }
      }

    }
    // commitAllowingStateLoss lets the commit run even after the activity state has been saved,
    // but the transaction is then not restored.
    supportFragmentManager.beginTransaction().replace(com.hy.frame.R.id.container,shareFrag!!).commitAllowingStateLoss()
    showDialog()
    // Posting on the container runs the dismissal on the main thread after 1500 ms. The ?. handles
    // the case where onDestroy has already cleared dialog.
    container.postDelayed({
      dialog?.dismiss()
    },1500)
    btnShare.setOnClickListener {
      when(pos){
        1->{
          val succFrag = shareFrag as ShareSuccFragment
          succFrag.openShare()
        }
        else->{
          val finishFrag =shareFrag as ShareFinishFragment
          finishFrag.openShare()
        }
      }
    }
    ivBack.setOnClickListener {
      finish()
    }
}

  override fun onDestroy() {
    // Clearing the field after dismissing means a delayed dismissal that is still pending finds
    // nothing to close.
    dialog?.dismiss()
    dialog = null
    super.onDestroy()
  }


  var instance :ShareSuccAct ? =null
  var pos  = 0
  var shareFrag: Fragment? =null
  var totalPlan : PowerSleep ?=null
  var sleepPlan : ExecutePowerSleepPlan ?=null
  var dialog: QMUITipDialog? = null
  fun showDialog() {
    dialog = QMUITipDialog.Builder(this)
      .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
      .setTipWord("正在加载")
      .create()
    dialog!!.show()
  }
}
