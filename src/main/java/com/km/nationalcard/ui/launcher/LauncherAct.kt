/*
 * Splash screen. initData records the start time, clears Glide's memory cache, and schedules this
 * activity, acting as a Runnable, to run 800 ms later. run() then picks the next screen by login
 * state. Back presses in the first second after initData are ignored.
 */
package com.km.nationalcard.ui.launcher

import android.os.Handler
import android.view.View

import com.bumptech.glide.Glide
import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyLog
import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.ui.FirstAct
import com.km.nationalcard.ui.activity.MainActivity
import com.km.nationalcard.utils.ComUtil

class LauncherAct : BaseUnSwipeActivity(), Runnable {
    /**
     * Set in initData and read by the back-press guard.
     */
    private var curTime: Long = 0

    override fun initSingleLayoutId(): Int =
        R.layout.activity_launcher

    override fun initView() {

    }

    override fun initData() {
        curTime = System.currentTimeMillis()
        Glide.get(this).clearMemory()//清除glide的内存缓存。
        MyLog.e(javaClass, "current date："+HyUtil.getDateTime(curTime))
        // The Handler is bound to the calling thread's looper, so run() executes on that thread.
        val handler = Handler()
        handler.postDelayed(this, 800)
    }

    override fun run() {
        // When logged in, MainActivity opens and the launcher finishes. Otherwise FirstAct opens
        // through startActClear with a fade transition.
        if(ComUtil.isLogin(this)){
            startAct(MainActivity::class.java)
            finish()
        } else {
            startActClear(FirstAct::class.java)
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun onViewClick(v: View) {

    }

    override fun onBackPressed() {
        // For example, a press 600 ms after start is ignored, while one at 1200 ms goes back
        // normally.
        if (System.currentTimeMillis() - curTime > 1000) {
            super.onBackPressed()
        }
    }

    override fun updateUI() {

    }

    override fun requestData() {

    }
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
    }
}
