/*
 * Dialog-style activity that plays a scale-in animation and a sound, then shows the FanPInfo
 * passed in its intent bundle. If shareRedPackageStatus is 1, it shows baseProfit and the button
 * starts the share flow. Otherwise it shows shareProfit and the button just closes the screen. The
 * share flow chains two requests: fanTicketShare, then sharingMealTicketData, which runs on
 * success or on error code 800104. The second reply is bundled with the cached user info and opens
 * FANPInviteFriendAct, after which this activity reports RESULT_OK and finishes.
 */
package com.km.nationalcard.ui.fan

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation

import com.hy.frame.bean.ResultInfo
import com.hy.frame.common.BaseActivity
import com.hy.frame.util.MyToast
import com.hy.http.IMyHttpListener
import com.hy.http.MyHttpClient
import com.km.nationalcard.R
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.fan.bean.FANPDataShare
import com.km.nationalcard.ui.fan.bean.FanPInfo
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import kotlinx.android.synthetic.main.activity_fanp_clock_succ_dialog.*

class FANPClockSuccDialogAct : FragmentActivity(),IMyHttpListener{
    // Set only when the intent carries a bundle.
    var info: FanPInfo? = null
    var http: InterfaceHttp? = null
    // Replaced by a new client on every request.
    var client: MyHttpClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fanp_clock_succ_dialog)
        setAnimotionAndMusic()
        // A bundled font from assets is used for the amount text only.
        var typeface = Typeface.createFromAsset(assets, "fonts/DIN-Alternate-Bold.ttf")
        tvGetMoney.typeface = typeface
        // Without a bundle, the texts keep their layout defaults and btnShare gets no listener;
        // the close icon still works.
        val bundle = intent.getBundleExtra(BaseActivity.BUNDLE)
        if (bundle != null) {
            // The bundle must hold a FanPInfo under Constants.FLAG; a missing value makes this
            // cast throw.
            info = bundle.getSerializable(Constants.FLAG) as FanPInfo
            if (info!!.shareRedPackageStatus == 1) {
                tvTitle.text = "恭喜获得饭票收益"
                tvGetMoney.text = Arith.numberFormatPower((bundle.getSerializable(Constants.FLAG) as FanPInfo).baseProfit)
                btnShare.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        share()
                    }
                })
            } else {
                ivPic.setImageResource(R.mipmap.fan_share_img)
                tvTitle.text = "分享获得饭票收益"
                tvGetMoney.text = Arith.numberFormatPower((bundle.getSerializable(Constants.FLAG) as FanPInfo).shareProfit)
                btnShare.text = "我知道了"
                btnShare.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        finish()
                    }
                })
            }
        }
        ivClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    /**
     *  领取饭票分享收益
     */
    fun share() {
        // This activity is passed as both context and listener, so the reply reaches
        // onRequestSuccess or onRequestError here.
        client = com.km.nationalcard.common.MyHttpClient(this, this, getString(R.string.API_FANTICKETSHARE))
        http = InterfaceHttp(client)
        http!!.fanTicketShare()
    }

    /**
     * 分享数据
     */
    fun getFANPShareData() {
        client = com.km.nationalcard.common.MyHttpClient(this, this, getString(R.string.API_SHARINGMEALTICKETDATA))
        http = InterfaceHttp(client)
        http!!.sharingMealTicketData()
    }

    override fun onRequestSuccess(result: ResultInfo) {
        // First step of the share chain; its success triggers the share-data request.
        if (result.requestCode == InterfaceHttp.API_FANTICKETSHARE) {
            getFANPShareData()
        }else if (result.requestCode == InterfaceHttp.API_SHARINGMEALTICKETDATA) {
            // May be null; it is passed on to the next screen as it is.
            val shareData = result.obj as FANPDataShare?
            val bundle = Bundle()
            // Cached user info must exist, or the `!!` throws.
            bundle.putSerializable(Constants.FLAG, ComUtil.getUserInfoFromCache(this)!!)
            bundle.putSerializable(Constants.FLAG2, shareData)
            val call = Intent(this, FANPInviteFriendAct::class.java)
            call.putExtra(Constants.FLAG, bundle)
            // This activity finishes right after starting the invite screen, so RESULT_OK is what
            // its own caller receives.
            startActivityForResult(call, 1010)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onRequestError(result: ResultInfo) {
        // Only errors from the share request are handled; a failed share-data request shows
        // nothing.
        if (result.requestCode == InterfaceHttp.API_FANTICKETSHARE) {
            MyToast.show(this, result.msg)
            // With this error code the toast is still shown, and the flow goes on to fetch the
            // share data.
            if (result.errorCode == 800104) {
                getFANPShareData()
            }
        }
    }

    /**
     * 动画效果
     */
    fun setAnimotionAndMusic() {
        var scaleAnim = AnimationUtils.loadAnimation(this, R.anim.activity_scale_in_big) as ScaleAnimation
        layParentPic.startAnimation(scaleAnim)
        // The sound starts 300 ms after the scale animation begins.
        layParentPic.postDelayed(object : Runnable {
            override fun run() {
                var mediaPlayer = MediaPlayer.create(this@FANPClockSuccDialogAct, R.raw.succes)
                mediaPlayer.setVolume(1f, 1f)
                // The player frees itself when playback ends, since no reference is kept.
                mediaPlayer.setOnCompletionListener { mp -> mp.release() }
                mediaPlayer.start()
            }
        }, 300)

    }

}
