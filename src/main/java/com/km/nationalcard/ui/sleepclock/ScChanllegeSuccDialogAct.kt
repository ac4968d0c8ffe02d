/*
 * Shows the challenge-success popup. On creation it runs a scale-in animation, plays a success
 * sound 300 ms later and shows the plan's profit in a bundled font. Its main button forwards the
 * received bundle to one of two follow-up screens, chosen by a boolean flag, and then closes the
 * popup.
 */
package com.km.nationalcard.ui.sleepclock

import android.content.Intent
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import com.hy.frame.common.BaseActivity
import com.km.nationalcard.R
import com.km.nationalcard.bean.ExecutePowerSleepPlanTwo
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.utils.Arith
import kotlinx.android.synthetic.main.activity_chanllege_succ_dialog.*

//挑战成功界面

class ScChanllegeSuccDialogAct : FragmentActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chanllege_succ_dialog)



        setAnimotionAndMusic()

        val fangsongface = Typeface.createFromAsset(assets, "fonts/DIN-Alternate-Bold.ttf")
        tvGetMoney.typeface = fangsongface
        // The bundle may be absent; then the amount keeps its layout text and the button only
        // closes the popup.
        val bidd = intent.getBundleExtra(BaseActivity.BUNDLE)



        if (bidd != null) {
            val bean = bidd.getSerializable(Constants.FLAG2) as ExecutePowerSleepPlanTwo
            tvGetMoney.text = Arith.numberFormat3(bean.profit)
        }

        ivClose.setOnClickListener {
            finish()
        }

        btnPwNotEnough.setOnClickListener {
            if (bidd != null) {
                // getBoolean yields false for a missing FLAG3, so such bundles go to
                // ScChallengeSuccessAct.
                if (bidd.getBoolean(Constants.FLAG3)) {
                    val intent = Intent(this, ScShareFinishAct::class.java)
                    intent.putExtra(Constants.FLAG, bidd)
                    startActivity(intent)
                } else {
                    val intent2 = Intent(this, ScChallengeSuccessAct::class.java)
                    intent2.putExtra(Constants.FLAG, bidd)
                    startActivity(intent2)
                }
            }

            finish()
        }
    }


    fun setAnimotionAndMusic() {

        val animation2 = AnimationUtils.loadAnimation(this, R.anim.activity_scale_in_big)
        // The cast requires the animation resource to load as a ScaleAnimation.
        var   scaleAnimation = animation2 as ScaleAnimation
        layParentPic.startAnimation(scaleAnimation)
        layParentPic.postDelayed({
            val mp = MediaPlayer.create(this@ScChanllegeSuccDialogAct, R.raw.succes)
            mp.setVolume(1f, 1f)
            // Each player releases itself once the sound finishes.
            mp.setOnCompletionListener { it.release() }
            mp.start()
        }, 300L)
    }
}
