/*
 * Shows the finish-sharing screen. It asks for storage and camera permission, then reads the
 * PowerSleepThree under FLAG from the intent's bundle. It gives that plan and the cached user info
 * to a MuShareFinishFragment, which it places in R.id.container. A loading dialog shows for 1.5
 * seconds, and the share button calls the fragment's openShare.
 */
package com.km.nationalcard.ui.morningup

import android.os.Bundle
import android.support.v4.app.Fragment

import com.hy.frame.util.PermissionUtil
import com.km.nationalcard.R
import com.km.nationalcard.bean.PowerSleepThree
import com.km.nationalcard.common.BaseAppCompatActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.utils.ComUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_mu_share_finish.*

class MuShareFinishAct : BaseAppCompatActivity() {
    var dialog: QMUITipDialog? = null
    var totalPlan: PowerSleepThree? = null
    var shareFrag: Fragment? = null
    var instance: MuShareFinishAct? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mu_share_finish)
        PermissionUtil.requesStoragetPermission(this)
        PermissionUtil.requestCameraPermission(this)
        instance = this
        val bundle = intent.getBundleExtra(Constants.FLAG)
        val userInfo= ComUtil.getUserInfoFromCache(this)
        // Without the bundle, shareFrag stays null and shareFrag!! below throws.
        if (bundle != null) {
            totalPlan = bundle.getSerializable(Constants.FLAG) as PowerSleepThree
            shareFrag= MuShareFinishFragment()
            (shareFrag as MuShareFinishFragment).setValue(totalPlan!!, userInfo!!)
        }
        val active = supportFragmentManager.beginTransaction()
        // commitAllowingStateLoss commits even if the state has already been saved, at the cost of
        // losing this change on restore.
        active.replace(R.id.container, shareFrag!!).commitAllowingStateLoss()
        showDialog()
        // Dismisses the loading dialog 1500 ms later. The safe call covers the case where
        // onDestroy has already cleared it.
        container.postDelayed({
            dialog?.dismiss()
        }, 1500)
        btnShare.setOnClickListener {
            // The cast holds because shareFrag is only ever set to a MuShareFinishFragment.
            var shareFinishFragment = shareFrag as MuShareFinishFragment
            shareFinishFragment.openShare()
            }
        ivBack.setOnClickListener {
            this@MuShareFinishAct.finish()
        }
    }

    override fun onDestroy() {
        // Dismisses the dialog and drops the reference so the pending callback does nothing.
        dialog?.dismiss()
        dialog = null
        super.onDestroy()
    }

    fun showDialog() {
        dialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("正在加载").create()
        dialog!!.show()
    }
}
