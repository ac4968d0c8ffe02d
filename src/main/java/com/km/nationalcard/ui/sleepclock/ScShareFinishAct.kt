/*
 * Shows the share screen that the popup opens when its flag is set. It asks for storage and camera
 * permissions, builds a ScShareFinishFragment from the bundled total plan and cached user info,
 * and places it in the container. A loading tip is shown for 1500 ms, and the share button
 * delegates to the fragment's openShare.
 */
package com.km.nationalcard.ui.sleepclock

import android.os.Bundle
import android.support.v4.app.Fragment
import com.hy.frame.util.PermissionUtil
import com.km.nationalcard.R
import com.km.nationalcard.bean.PowerSleepTwo
import com.km.nationalcard.common.BaseAppCompatActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.ui.activity.fragment.ScShareFinishFragment
import com.km.nationalcard.utils.ComUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_sc_share_finish.*

// 挑战成功 走的界面

class ScShareFinishAct : BaseAppCompatActivity() {
    var shareFrag: Fragment? = null
    var totalPlan: PowerSleepTwo? = null
    var instance: ScShareFinishAct? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sc_share_finish)

        PermissionUtil.requesStoragetPermission(this)
        PermissionUtil.requestCameraPermission(this)
        instance = this


        val bundle = intent.getBundleExtra(Constants.FLAG)
        val userInfoFromCache = ComUtil.getUserInfoFromCache(this)
        // shareFrag is only created in this branch, so the replace below needs the bundle to be
        // present.
        if (bundle != null) {
            totalPlan = bundle.getSerializable(Constants.FLAG) as PowerSleepTwo
            shareFrag = ScShareFinishFragment()
            (shareFrag as ScShareFinishFragment).setValue(totalPlan!!,userInfoFromCache!!)
        }
        // commitAllowingStateLoss lets the transaction go ahead even if the activity state has
        // already been saved.
        supportFragmentManager.beginTransaction().replace(R.id.container, shareFrag!!).commitAllowingStateLoss()

        //创建 dialog
        showDialog()
        container.postDelayed({
            dialog?.dismiss()
        }, 1500)

        btnShare.setOnClickListener {
            (shareFrag as ScShareFinishFragment).openShare()
        }
        ivBack.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        // Clearing dialog makes the delayed dismiss posted on the container a no-op after
        // destruction.
        dialog?.dismiss()
        dialog = null
        super.onDestroy()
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
