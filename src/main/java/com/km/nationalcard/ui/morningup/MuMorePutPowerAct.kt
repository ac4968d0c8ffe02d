/*
 * Runs the screen where a user picks how many shares of power to stake in a morning wake-up
 * challenge and submits them. Each onResume fetches user info, and that reply stores the wallet
 * and starts the challenge config request. The config reply sizes the SeekBar and then requests
 * the Q&A list, so config is set only after userWallet. Every request replaces the client and http
 * fields, and onRequestSuccess tells replies apart by requestCode. SeekBar changes recompute the
 * cost, the projected return and powerIsEnough, and the start button uses that flag to choose
 * between the confirm, zero-share and buy-power dialogs.
 */
package com.km.nationalcard.ui.morningup

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.NotificationManagerCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.MyToast
import com.hy.http.IMyHttpListener
import com.km.nationalcard.R
import com.km.nationalcard.adapter.QAAdapter
import com.km.nationalcard.bean.MuTimeConfig
import com.km.nationalcard.bean.QABean
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.bean.UserWallet
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.h5.WebH5Act
import com.km.nationalcard.ui.sleep.FAQAct
import com.km.nationalcard.ui.sleepclock.ScChanllegeSuccDialogAct
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.DateUtil
import com.km.nationalcard.utils.DialogCreator

import java.math.BigDecimal

class MuMorePutPowerAct : BaseUnSwipeActivity() {
    /**
     * Loading dialog created in initView; the config and put-power requests show it, and their
     * success branches or any request error dismiss it.
     */
    var dialog : Dialog? = null
    /**
     * Holds whichever zero-share or confirm dialog is current; each show replaces it, and the
     * click listeners cancel through this field.
     */
    var mDialog: Dialog? = null
    var http: InterfaceHttp? = null
    var config: MuTimeConfig?= null
    /**
     * Cleared by the SeekBar listener and the user info reply when the share count is zero or
     * balance plus locked balance is below its cost; onViewClick reads it to choose the dialog.
     */
    var powerIsEnough = false
    var userWallet: UserWallet?= null
    /**
     * Screen width in pixels, read in initView; dialogs are sized to 80% of it, e.g. 1080 px gives
     * 864 px.
     */
    internal var mWidth: Int = 0
    var mAdapter : QAAdapter?=null
    var dataBeanList: List<QABean>? = null
    /**
     * Dismisses the loading dialog after any failed request so it does not stay on screen.
     */
    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (null != dialog) {
            dialog!!.dismiss()
        }
    }

    var powerNotEnoughDialog: Dialog?=null
    override fun initLayoutId(): Int =R.layout.activity_mu_more_put_power

    override fun initView() {
        hideHeader()
        setCusTitle2("投入动力报名")
        val typeface = Typeface.createFromAsset(assets,"fonts/DIN-Alternate-Bold.ttf");//根据路径得到Typeface
       findViewById<TextView>(R.id.tvPutPower).setTypeface(typeface)
        findViewById<TextView>(R.id.tvCanUsePowerValue).setTypeface(typeface)
        // The width is captured here, before any dialog can open, because every dialog size
        // depends on it.
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        mWidth = dm.widthPixels
        dialog = DialogCreator.createLoadingDialog(this,getString(R.string.jmui_loading))
        findViewById<Button>(R.id.btnStart).setOnClickListener {
            val intent= Intent(this@MuMorePutPowerAct,ScChanllegeSuccDialogAct::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tvQA).setText("Q&A")
        findViewById<ImageView>(R.id.ivSub).setOnClickListener(this@MuMorePutPowerAct as View.OnClickListener)
        findViewById<ImageView>(R.id.ivAdd).setOnClickListener(this@MuMorePutPowerAct as View.OnClickListener)
        findViewById<TextView>(R.id.tvHowToGetPower).setOnClickListener(this@MuMorePutPowerAct as View.OnClickListener)
        // A View keeps one click listener, so this replaces the one set above and start clicks go
        // to onViewClick.
        findViewById<Button>(R.id.btnStart).setOnClickListener(this@MuMorePutPowerAct as View.OnClickListener)
        // Fires for user drags and also for setProgress calls from ivAdd, ivSub and the config
        // reply, so every share change is recomputed here.
        findViewById<SeekBar>(R.id.sbPower).setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            @SuppressLint("StringFormatMatches")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (null != config){
                    findViewById<SeekBar>(R.id.sbPower).setProgress(progress)
                    findViewById<Button>(R.id.btnStart).setBackground(resources.getDrawable(R.drawable.btn_circle_black_not_gray_selector))
                    findViewById<Button>(R.id.btnStart).setTextColor(resources.getColor(R.color.white))
                    findViewById<TextView>(R.id.tvPutNum).setText(progress.toString() + "份")
                    // Cost is sleep_space_three times the share count, e.g. 10 per share at 3
                    // shares shows 30.
                    findViewById<TextView>(R.id.tvPutPower).setText(Arith.numberFormat3(Arith.multiply(BigDecimal(config!!.sleep_space_three!!),BigDecimal(progress))))
                    // The notice's second argument is the rate over the whole period as a
                    // percentage: net_profit_proportion_three × 100 × profitDay, e.g. 0.01 over 7
                    // days gives 7%. The third multiplies the cost by the rate times the days,
                    // passed through Arith.add.
                    findViewById<TextView>(R.id.tvPowerNotice).setText(getString(R.string.total_get_power,config!!.profitDay.toString(),BigDecimal(config!!.net_profit_proportion_three!!).multiply(BigDecimal(100)).multiply(BigDecimal(config!!.profitDay!!)).toString()+"%"
                            ,Arith.numberFormat3(BigDecimal(config!!.sleep_space_three!!).multiply(BigDecimal(findViewById<SeekBar>(R.id.sbPower).progress)).multiply(Arith.add(Arith.multiply(BigDecimal(config!!.net_profit_proportion_three!!),BigDecimal(config!!.profitDay!!)))))))
                    // Assumes enough power first and lets the two checks below downgrade the
                    // button; the zero check runs last, so it decides when both apply.
                    powerIsEnough = true
                    findViewById<Button>(R.id.btnStart).setText(getString(R.string.start_challenge))

                    // userWallet is set here because config, checked above, is only fetched after
                    // the user info reply stores the wallet. Balance plus locked balance must
                    // reach the cost, e.g. 25 against 3 × 10 = 30 fails.
                    if (Arith.compareTo(Arith.add(userWallet!!.balance,userWallet!!.balanceLock),BigDecimal(config!!.sleep_space_three!!.toInt() * progress))<0){
                        findViewById<Button>(R.id.btnStart).setText(getString(R.string.power_not_enough))
                        findViewById<Button>(R.id.btnStart).setBackground(resources.getDrawable(R.drawable.btn_circle_gray_selector2))
                        findViewById<Button>(R.id.btnStart).setTextColor(resources.getColor(R.color.black))
                        powerIsEnough = false
                    }

                    // Zero shares shows the same not-enough state even when the balance would
                    // suffice.
                    if (progress == 0){
                        findViewById<Button>(R.id.btnStart).setText(getString(R.string.power_not_enough))
                        findViewById<Button>(R.id.btnStart).setBackground(resources.getDrawable(R.drawable.btn_circle_gray_selector2))
                        findViewById<Button>(R.id.btnStart).setTextColor(resources.getColor(R.color.black))
                        powerIsEnough = false
                    }
                }else{
                    // Reached when the SeekBar moves before the config reply has arrived.
                    MyToast.show(this@MuMorePutPowerAct,"网络连接异常，请退出重试")
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

    }

    override fun initData() {
    }

    override fun requestData() {

    }

    override fun updateUI() {

    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume picks up a balance changed elsewhere, e.g. after buying power
        // in the web page, and reruns the config and Q&A chain.
        getUserInfo()
    }

    fun getSleepConfigTwo() {
        // The loading dialog stays up until the config reply or onRequestError dismisses it.
        dialog!!.show()
        // Each request builds a fresh client and http pair on the shared fields and passes this
        // activity as the listener for the reply.
        client = MyHttpClient(this, this as IMyHttpListener, getString(R.string.API_GETSLEEPCONFIGTHREE))
        http = InterfaceHttp(client)
        http!!.getSleepConfigThree()
    }

    /**
     * 投入动力
     */
    fun putPower(){
        dialog!!.show()
        client = MyHttpClient(this, this as IMyHttpListener, getString(R.string.API_INPUTPOWERTHREE))
        http = InterfaceHttp(client)
        // Sends the total power and the share count, e.g. 3 shares at 10 each sends 30 and 3; the
        // success reply closes the screen.
        http!!.inputPowerThree(findViewById<SeekBar>(R.id.sbPower).progress*config!!.sleep_space_three!!.toInt(),findViewById<SeekBar>(R.id.sbPower).progress)
    }

    /**
     * Runs without the loading dialog; its reply starts the config request.
     */
    fun getUserInfo() {
        client = MyHttpClient(this, this as IMyHttpListener, getString(R.string.API_GETUSERINFO))
        http = InterfaceHttp(client)
        http!!.getUserInfo("",false)
    }

    fun getQA() {
        client = MyHttpClient(this, this as IMyHttpListener, getString(R.string.API_FINDQALIST))
        http = InterfaceHttp(client)
        val params = arrayListOf(11)
        http!!.findAppAnswer(params)
    }

    override fun onViewClick(v: View) {
        when(v.id){
            // SeekBar clamps setProgress to 0..max, so add and subtract stop at the ends, and only
            // an actual change fires the listener in initView.
            R.id.ivAdd ->     findViewById<SeekBar>(R.id.sbPower).setProgress(findViewById<SeekBar>(R.id.sbPower).progress +1 )
            R.id.btnStart ->{
                // Without config the share cost is unknown, so nothing is submitted.
                if (config == null) {
                    MyToast.show(this,"网络连接异常，请退出重试")
                } else if (powerIsEnough){
                    // Either branch asks for confirmation first; putPower runs only from the
                    // dialog's commit button.
                    if (getIsSpacTime()){
                        timeBeforePutDialog()
                    }else{
                        timeAfterPutDialog()
                    }
                }else{
                    // When power is short, zero shares gets its own prompt; otherwise the
                    // buy-power prompt offers the web page.
                    if (findViewById<SeekBar>(R.id.sbPower).progress == 0){
                        zreoPowerDialog()
                    }else{
                        PowerNotEnoughDialog()
                    }
                }
            }
            R.id.ivSub -> findViewById<SeekBar>(R.id.sbPower).setProgress(findViewById<SeekBar>(R.id.sbPower).progress -1 )
            R.id.tvHowToGetPower -> startAct(FAQAct::class.java)
        }
    }

    fun getIsSpacTime(): Boolean {
       // Compares now with 11:55:00 today. The date is formatted as yyyy-MM-dd, the time is
       // appended, and DateUtil turns the result back into millis, e.g. 11:50 gives true and 12:10
       // false.
       return System.currentTimeMillis() < DateUtil.StringTolong(DateUtil.DateToString(System.currentTimeMillis(), "yyyy-MM-dd") + " 11:55:00")
    }

    /**
     * Both buttons only close the prompt and leave the share count for the user to raise.
     */
    fun zreoPowerDialog(){
        val listener1 = View.OnClickListener { view ->
            when (view.id) {
                R.id.jmui_cancel_btn -> mDialog!!.cancel()
                R.id.jmui_commit_btn ->  mDialog!!.cancel()
            }
        }
        mDialog = DialogCreator.rePutPowerDialog(this, listener1, "最少加投1份动力","我知道了", "取消")

        mDialog!!.window!!.setLayout((0.8* mWidth).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        mDialog!!.show()

    }
    fun timeBeforePutDialog(){
        val listener1 = View.OnClickListener { view ->
            when (view.id) {
                R.id.jmui_cancel_btn ->           mDialog!!.cancel()
                R.id.jmui_commit_btn -> {
                    putPower()
                    mDialog!!.cancel()
                }
            }
        }
        // Tells the user the check-in window (sleep_section) they must meet for profitDay days;
        // commit submits through putPower.
        mDialog = DialogCreator.rePutPowerDialog(this, listener1, "开始早起挑战后 \n 您需在接下来"+config!!.profitDay+"天内"+config!!.sleep_section+" \n 按时打卡！","马上开始挑战", "放弃养成习惯")

        mDialog!!.window!!.setLayout((0.8* mWidth).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        mDialog!!.show()

    }
    fun timeAfterPutDialog(){
        val listener1 = View.OnClickListener { view ->
            when (view.id) {
                R.id.jmui_cancel_btn ->           mDialog!!.cancel()
                R.id.jmui_commit_btn -> {
                    putPower()
                    mDialog!!.cancel()
                }
            }
        }
        // Shows the same text and actions as timeBeforePutDialog.
        mDialog = DialogCreator.rePutPowerDialog(this, listener1, "开始早起挑战后 \n 您需在接下来"+config!!.profitDay+"天内"+config!!.sleep_section+" \n 按时打卡！","马上开始挑战", "放弃养成习惯")

        mDialog!!.window!!.setLayout((0.8* mWidth).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        mDialog!!.show()
    }
    fun PowerNotEnoughDialog(){

        val listener = View.OnClickListener { view ->
            when (view.id) {
                R.id.jmui_cancel_btn -> powerNotEnoughDialog!!.cancel()
                R.id.jmui_commit_btn -> {
                    val intent  = Intent(this, WebH5Act::class.java)
                    val bundle = Bundle()
                    bundle.putInt(Constants.FLAG3, 1)
                    // The web page receives config's power_card string with the user token
                    // appended, plus FLAG3 set to 1, both in one bundle under Constants.FLAG.
                    bundle.putString(Constants.FLAG, config!!.power_card + ComUtil.getUserToken(this))
                    intent.putExtra(Constants.FLAG, bundle)
                    startActivity(intent)
                    powerNotEnoughDialog!!.cancel()}
            }
        }
        // Kept in its own field apart from mDialog, and replaced on each call.
        powerNotEnoughDialog = DialogCreator.rePutPowerDialog(this, listener, "报名挑战需投入虚拟代币(动力)\n赶紧购买动力吧！", "马上获得动力", "放弃养成习惯")

        powerNotEnoughDialog!!.window!!.setLayout((0.8* mWidth).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        powerNotEnoughDialog!!.show()
    }

    @SuppressLint("StringFormatMatches")
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        when(result.requestCode){
            InterfaceHttp.API_GETUSERINFO ->{
                // The user info reply carries the QR url, the user and the wallet; u and its
                // wallet must be non-null or the !! throws.
                val u = result.obj as UserEntity?
                ComUtil.putUserErweima(this, u!!.url)
                ComUtil.putUserInfo(this, u.user)
                userWallet = u.userWallet!!
                // Shows available power as balance plus locked balance.
                findViewById<TextView>(R.id.tvCanUsePowerValue).setText(Arith.numberFormat3(Arith.add(userWallet!!.balance,userWallet!!.balanceLock)))
                // The config request starts here, which is what guarantees the wallet is set
                // before config arrives.
                getSleepConfigTwo()
                findViewById<Button>(R.id.btnStart).setBackground(resources.getDrawable(R.drawable.btn_circle_black_not_gray_selector))
                findViewById<Button>(R.id.btnStart).setTextColor(resources.getColor(R.color.white))
                // Resets the button to the enabled look before the recheck below, which uses the
                // fresh balance.
                findViewById<Button>(R.id.btnStart).setText(getString(R.string.start_challenge))
                powerIsEnough = true
                // On first load config is still null; the config reply then sets the progress, and
                // that fires the SeekBar listener to run this check instead.
                if (null == config) return

                // Same rule as the SeekBar listener: zero shares, or balance plus locked balance
                // below shares × sleep_space_three, disables the start.
                if (findViewById<SeekBar>(R.id.sbPower).progress == 0 || Arith.compareTo(Arith.add(userWallet!!.balance,userWallet!!.balanceLock),BigDecimal(findViewById<SeekBar>(R.id.sbPower).progress*config!!.sleep_space_three!!.toInt()))<0){
                    findViewById<Button>(R.id.btnStart).setText(getString(R.string.power_not_enough))
                    findViewById<Button>(R.id.btnStart).setBackground(resources.getDrawable(R.drawable.btn_circle_gray_selector))
                    findViewById<Button>(R.id.btnStart).setTextColor(resources.getColor(R.color.black))
                    powerIsEnough = false
                }
            }
            InterfaceHttp.API_INPUTPOWERTHREE ->{
                // Closes the screen after a successful stake without updating any local state.
                dialog!!.dismiss()
                MyToast.show(this,"投入成功")
                finish()
            }
            InterfaceHttp.API_GETSLEEPCONFIGTHREE ->{
                dialog!!.dismiss()
                // Read before the assignment so the default progress is applied once; later
                // resumes keep the user's share count.
                val firstLoad = null == config
                // Assigned before setMax and setting progress, so the SeekBar listener those calls
                // fire sees the config instead of showing the network toast.
                config = result.obj as MuTimeConfig?
                findViewById<SeekBar>(R.id.sbPower).setMax(config!!.number_of_inputs_three!!.toInt())
                // Two shares is the starting amount on the first load. It is clamped if the config allows fewer.
                if (firstLoad) findViewById<SeekBar>(R.id.sbPower).progress = 2
                findViewById<TextView>(R.id.tvPutNum).setText(findViewById<SeekBar>(R.id.sbPower).progress.toString() + "份")
                // Same cost and return formulas as the SeekBar listener, applied to the current
                // progress.
                findViewById<TextView>(R.id.tvPutPower).setText(Arith.numberFormat3(Arith.multiply(BigDecimal(config!!.sleep_space_three!!),BigDecimal(findViewById<SeekBar>(R.id.sbPower).progress))))

                findViewById<TextView>(R.id.tvPowerNotice).setText(getString(R.string.total_get_power,config!!.profitDay.toString()
                        ,Arith.multiply(BigDecimal(config!!.net_profit_proportion_three),BigDecimal(100),BigDecimal(config!!.profitDay!!)).toString()+"%"
                        ,Arith.numberFormat3(BigDecimal(config!!.sleep_space_three!!.toInt()).multiply(BigDecimal(findViewById<SeekBar>(R.id.sbPower).progress)).multiply(Arith.add(Arith.multiply(BigDecimal(config!!.net_profit_proportion_three!!),BigDecimal(config!!.profitDay!!)))))))
                // Q&A is requested last, once the config is in place.
                getQA()
            }
            InterfaceHttp.API_FINDQALIST->{
                dataBeanList = result.obj!! as List<QABean>
                updataList(dataBeanList!!)
            }
        }
    }
    /**
     * Builds a fresh layout manager and adapter on every call, so a repeated reply replaces the
     * list rather than adding to it.
     */
    fun updataList(dataBeanList: List<QABean>) {
        findViewById<RecyclerView>(R.id.recycleView).setLayoutManager(LinearLayoutManager(this))
        mAdapter = QAAdapter(this)
        mAdapter!!.setLists(dataBeanList)
        findViewById<RecyclerView>(R.id.recycleView).setAdapter(mAdapter)
        // Change and move animations run for 300 ms.
        findViewById<RecyclerView>(R.id.recycleView).getItemAnimator()!!.changeDuration = 300
        findViewById<RecyclerView>(R.id.recycleView).getItemAnimator()!!.moveDuration = 300
    }
    /**
     * Assigned only when notifications are off, before it is shown or dismissed.
     */
    lateinit var notifyDialog: Dialog

    /**
     * 检查是否开启通知
     * @return true 已开启通知权限，false 未开启通知权限
     *
     */
    private fun checkNotifySetting(): Boolean {
        // When notifications are off, it also shows a prompt whose commit button opens the system
        // settings.
        val manager = NotificationManagerCompat.from(this)
        val isOpened = manager.areNotificationsEnabled()
        if (!isOpened) {
            notifyDialog = DialogCreator.notificationPrmission(this,
                    View.OnClickListener { view ->
                        when (view.id) {
                            R.id.jmui_commit_btn -> {
                                val intent = Intent()
                                try {
                                    // The intent carries both the android.provider extras and the
                                    // app_package/app_uid keys, so the settings screen can find
                                    // the app under either set.
                                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"

                                    intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                                    intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)

                                    intent.putExtra("app_package", packageName)
                                    intent.putExtra("app_uid", applicationInfo.uid)
                                    startActivity(intent)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    // If the notification settings screen can't be started, the
                                    // same intent is retargeted to this package's app details
                                    // page; the earlier extras stay on it.
                                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                                    intent.putExtra("package", packageName)
                                    intent.data = Uri.fromParts("package", packageName, null)
                                    startActivity(intent)
                                }

                                // The prompt closes whichever settings screen was opened.
                                notifyDialog.dismiss()
                            }
                            R.id.jmui_cancel_btn -> notifyDialog.dismiss()
                        }

                    }, "未开启推送权限，部分挑战提醒将无法送达，导致挑战失败。")
            notifyDialog.window!!.setLayout((0.8 * mWidth).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            notifyDialog.show()
        }
        return isOpened
    }
}
