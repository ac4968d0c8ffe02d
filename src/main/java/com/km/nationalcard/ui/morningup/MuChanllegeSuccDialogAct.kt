/*
 * Shows a success popup. It starts a scale animation and, 300 ms later, plays a success sound. It
 * displays the profit of the ExecutePowerSleepPlanThree stored under FLAG2 in the bundle sent as
 * BaseActivity.BUNDLE, formatted and in a DIN font from assets. The main button forwards that
 * whole bundle under Constants.FLAG to MuShareFinishAct or MuChallengeSuccessAct, chosen by FLAG3,
 * and then closes the popup.
 */
package com.km.nationalcard.ui.morningup

import android.content.Intent
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation

import com.hy.frame.common.BaseActivity
import com.km.nationalcard.R
import com.km.nationalcard.bean.ExecutePowerSleepPlanThree
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.utils.Arith
import kotlinx.android.synthetic.main.activity_mu_chanllege_succ_dialog.*

class MuChanllegeSuccDialogAct : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mu_chanllege_succ_dialog)
        setAnimotionAndMusic()
        val mTypeface = Typeface.createFromAsset(assets,
                "fonts/DIN-Alternate-Bold.ttf")
        tvGetMoney.typeface=mTypeface
        var bidd: Bundle? = null
        val intent = intent
        bidd = intent.getBundleExtra(BaseActivity.BUNDLE)
        // Without a bundle the amount keeps its layout text, and the button only closes the popup.
        if (bidd != null) {
            tvGetMoney.text= Arith.numberFormat3((bidd.getSerializable(Constants.FLAG2) as ExecutePowerSleepPlanThree).profit)
        }
        ivClose.setOnClickListener { finish() }
        btnPwNotEnough.setOnClickListener{
            if(bidd!=null) {
                // getBoolean returns false when FLAG3 is absent, so a bundle without it opens
                // MuChallengeSuccessAct.
                if (bidd.getBoolean(Constants.FLAG3)) {
                    val intent = Intent(this, MuShareFinishAct::class.java)
                    // Both targets read the bundle back with getBundleExtra(Constants.FLAG).
                    intent.putExtra(Constants.FLAG, bidd)
                    startActivity(intent)
                } else {
                    val intent = Intent(this, MuChallengeSuccessAct::class.java)
                    intent.putExtra(Constants.FLAG, bidd)
                    startActivity(intent)
                }
            }
            // Runs on every path, including when there is no bundle.
            this.finish()
        }
    }

    fun setAnimotionAndMusic() { //缩放
        val sa = AnimationUtils.loadAnimation(this,
                R.anim.activity_scale_in_big) as ScaleAnimation
        layParentPic.startAnimation(sa)
        // Waits 300 ms after the animation starts.
        layParentPic.postDelayed({
            val mp = MediaPlayer.create(this,
                    R.raw.succes)
            mp.setVolume(1f, 1f)
            // Each run creates a new player, which is released when playback completes.
            mp.setOnCompletionListener { it.release() }
            mp.start()
        }, 300)
    }
}
