/*
 * Lets the user choose how many shares of power to put into a nap challenge, shows what that costs
 * and what it may return, and submits the stake. Each time the screen resumes, getUserInfo runs.
 * Its result stores the wallet and starts getSleepConfigTwo, whose result loads the challenge
 * config, sets the bar range and labels, and then calls getQA. All replies come back through
 * onRequestSuccess and are routed by request code, and each request replaces the shared client and
 * http fields. The SeekBar listener and the user-info handler both keep powerIsEnough and the
 * start button's look in step with the wallet. onViewClick reads that flag to pick a confirm or
 * refusal dialog, and a confirmed stake ends in putPower and then finish.
 */
package com.km.nationalcard.ui.sleepclock

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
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
import com.km.nationalcard.R
import com.km.nationalcard.adapter.QAAdapter
import com.km.nationalcard.bean.QABean
import com.km.nationalcard.bean.ScTimeConfig
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.bean.UserWallet
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.h5.WebH5Act
import com.km.nationalcard.ui.sleep.FAQAct
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.DateUtil
import com.km.nationalcard.utils.DialogCreator

import java.math.BigDecimal

class ScMorePutPowerAct : BaseUnSwipeActivity() {

    /**
     * Assigned only when notifications are found to be off, so its click listener must run only
     * after checkNotifySetting has built it.
     */
    lateinit var notifyDialog: Dialog
    /**
     * Challenge config from the last getSleepConfigTwo reply; it stays null until the first reply,
     * and most handlers refuse to act while it is null.
     */
    var config: ScTimeConfig? = null
    /**
     * Screen width in pixels; every dialog is sized to 80% of it, e.g. 1080 gives 864.
     */
    internal var mWidth: Int = 0
    var mDialog: Dialog? = null
    /**
     * Kept apart from mDialog so that its own listener cancels the dialog it belongs to.
     */
    var powerNotEnoughDialog: Dialog? = null
    var http: InterfaceHttp? = null
    var dialog: Dialog? = null
    var userWallet: UserWallet? = null
    var dataBeanList: List<QABean>? = null
    var mAdapter: QAAdapter? = null
    /**
     * True only when the bar is above zero and balance plus balanceLock covers the chosen shares;
     * the start button reads it to choose a dialog.
     */
    var powerIsEnough: Boolean = false
    override fun initLayoutId(): Int {
        return R.layout.activity_sc_more_put_power
    }

    /**
     * Wires up the views once; numbers in the labels are filled in later, when the network replies
     * arrive.
     */
    override fun initView() {
        hideHeader()
        setCusTitle2("投入动力报名")
        //设置字体
        val mFtDigit = Typeface.createFromAsset(assets, "fonts/DIN-Alternate-Bold.ttf")
        findViewById<TextView>(R.id.tvPutPower).typeface = mFtDigit
        findViewById<TextView>(R.id.tvCanUsePowerValue).typeface = mFtDigit

        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        mWidth = dm.widthPixels
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        // This listener is replaced by the setOnClickListener(this) call on the same button
        // further down.
        findViewById<Button>(R.id.btnStart).setOnClickListener {
                val intent = Intent(this,ScChanllegeSuccDialogAct::class.java)
                startActivity(intent)
        }
        findViewById<TextView>(R.id.tvQA).text = "Q&A"
        findViewById<ImageView>(R.id.ivSub).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAdd).setOnClickListener(this)
        findViewById<TextView>(R.id.tvHowToGetPower).setOnClickListener(this)
        findViewById<Button>(R.id.btnStart).setOnClickListener(this)
        // Runs for user drags and also for progress changes set in code, such as the +/- buttons
        // and the first-load default, so the labels always follow the bar.
        findViewById<SeekBar>(R.id.sbPower).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("StringFormatMatches")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Before the config arrives there is no share price, so nothing can be computed
                // and only a toast is shown.
                if (config!=null) {
                    findViewById<SeekBar>(R.id.sbPower).progress = progress
                    findViewById<Button>(R.id.btnStart).background = resources.getDrawable(R.drawable.btn_circle_black_not_gray_selector)
                    findViewById<Button>(R.id.btnStart).setTextColor(resources.getColor(R.color.white))
                    findViewById<TextView>(R.id.tvPutNum).text = "${progress}份"
                    // Cost is price per share times shares; with sleep_scale "10" and progress 3
                    // this shows 30.
                    findViewById<TextView>(R.id.tvPutPower).text = Arith.numberFormat3(Arith.multiply(BigDecimal(config!!.sleep_scale!!), BigDecimal(progress)))
                    // The percentage is net_profit_proportion × 100 × profitDay; with 0.01 and 7
                    // days the BigDecimal product gives 7.00%. The last argument scales the cost
                    // by proportion times days.
                    findViewById<TextView>(R.id.tvPowerNotice).text = getString(R.string.total_get_power,
                            "${config!!.profitDay}",
                            "${BigDecimal(config!!.net_profit_proportion!!).multiply(BigDecimal(100)).multiply(BigDecimal(config!!.profitDay!!))}%",
                            Arith.numberFormat3(BigDecimal(config!!.sleep_scale!!).multiply(BigDecimal(findViewById<SeekBar>(R.id.sbPower).progress)).multiply(
                                    Arith.add(Arith.multiply(BigDecimal(config!!.net_profit_proportion!!), BigDecimal(config!!.profitDay!!)))
                            )))
                    // Starts from the enabled state, and the two checks below can each turn it
                    // off.
                    powerIsEnough = true
                    findViewById<Button>(R.id.btnStart).text = getString(R.string.start_challenge)
                    // sleep_scale must parse as an integer, or parseInt throws. For example, a
                    // balance of 25 plus a lock of 0 against a cost of 30 compares below zero, so
                    // the button turns gray.
                    if (Arith.compareTo(Arith.add(userWallet!!.balance, userWallet!!.balanceLock), BigDecimal(Integer.parseInt(config!!.sleep_scale!!) * progress)) < 0) {
                        findViewById<Button>(R.id.btnStart).text = getString(R.string.power_not_enough)
                        findViewById<Button>(R.id.btnStart).background = resources.getDrawable(R.drawable.btn_circle_gray_selector)
                        findViewById<Button>(R.id.btnStart).setTextColor(resources.getColor(R.color.black))
                        powerIsEnough = false
                    }
                    // Zero shares is refused even when the balance is ample; the click handler
                    // then shows the minimum-one-share dialog instead.
                    if (progress==0){
                        findViewById<Button>(R.id.btnStart).text = getString(R.string.power_not_enough)
                        findViewById<Button>(R.id.btnStart).background = resources.getDrawable(R.drawable.btn_circle_gray_selector)
                        findViewById<Button>(R.id.btnStart).setTextColor(resources.getColor(R.color.black))
                        powerIsEnough = false
                    }
                }else{
                    MyToast.show(this@ScMorePutPowerAct,"网络连接异常，请退出重试")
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

    /**
     * Refreshes the wallet on every return to the screen, for example after buying power from the
     * web page, and that refresh also reloads the config.
     */
    override fun onResume() {
        super.onResume()
        getUserInfo()
    }

    /**
     * Only this request and putPower show the loading dialog; their success branches and
     * onRequestError dismiss it.
     */
    fun getSleepConfigTwo(){
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_GETSLEEPCONFIGTWO))
        http = InterfaceHttp(client)
        http!!.getSleepConfigTwo()
    }
    /**
     * Sends the total power and the share count; 3 shares at sleep_scale 10 calls inputPower(30,
     * 3).
     */
    fun putPower(){
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_INPUTPOWER))
        http = InterfaceHttp(client)
        http!!.inputPower(findViewById<SeekBar>(R.id.sbPower).progress*Integer.parseInt(config!!.sleep_scale!!),findViewById<SeekBar>(R.id.sbPower).progress)
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo() {
        client = MyHttpClient(this, this, getString(R.string.API_GETUSERINFO))
        http = InterfaceHttp(client)
        http!!.getUserInfo("", false)
    }
    /**
     * Asks for the Q&A list with the single category id 9; its reply fills the RecyclerView.
     */
    fun getQA() {
        client = MyHttpClient(this, this, getString(R.string.API_FINDQALIST))
        http = InterfaceHttp(client)
        var list: ArrayList<Int> = arrayListOf()
        list.add(9)
        http!!.findAppAnswer(list)
    }
    override fun updateUI() {

    }

    /**
     * The +/- buttons only move the bar. SeekBar clamps progress to 0..max, so pressing minus at
     * zero leaves it at zero, and the listener above redoes the labels and checks.
     */
    override fun onViewClick(v: View) {
        when(v.id){
            R.id.tvHowToGetPower->{
                startAct(FAQAct::class.java)
            }
            R.id.ivAdd->{
               findViewById<SeekBar>(R.id.sbPower).progress = findViewById<SeekBar>(R.id.sbPower).progress + 1
            }
           R.id.ivSub->{
               findViewById<SeekBar>(R.id.sbPower).progress = findViewById<SeekBar>(R.id.sbPower).progress - 1
            }
            // Checks run in order: notifications on, config loaded, power enough, and then which
            // dialog to show. Turning notifications off blocks every branch.
            R.id.btnStart->{
                if (checkNotifySetting()){
                    if (config == null) {
                        MyToast.show(this,"网络连接异常，请退出重试")
                    } else if (powerIsEnough){
                        if(getIsSpacTime()){
                            timeBeforePutDialog()
                        }else{
                            timeAfterPutDialog()
                        }

                    }else{
                        if(findViewById<SeekBar>(R.id.sbPower).progress==0){
                            zreoPowerDialog()
                        }else{
                            PowerNotEnoughDialog()
                        }

                    }

                }
            }
        }
    }

    /**
     * Builds today's date string plus 11:55:00, parses it back through DateUtil and returns true
     * while the current time is earlier.
     */
    fun getIsSpacTime(): Boolean {
        return System.currentTimeMillis() < DateUtil.StringTolong(DateUtil.DateToString(System.currentTimeMillis(), "yyyy-MM-dd") + " 11:55:00")
    }


    /**
     * Both buttons only close the dialog; the user has to raise the bar themselves.
     */
    fun zreoPowerDialog(){
        val submitListener = View.OnClickListener { v ->
            when(v!!.id){
                R.id.jmui_cancel_btn->{
                    //取消
                    mDialog!!.cancel()
                }
                R.id.jmui_commit_btn->{
                    mDialog!!.cancel()
                }
            }
        }
        mDialog = DialogCreator.rePutPowerDialog(this, submitListener, "最少加投1份动力", "我知道了", "取消")

        mDialog!!.window!!.setLayout((0.8 * mWidth).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        mDialog!!.show()
    }
    /**
     * Used before 11:55; confirming calls putPower before closing, and putPower shows the loading
     * dialog until the server replies.
     */
    fun timeBeforePutDialog(){
        val submitListener = View.OnClickListener { v ->
            when(v!!.id){
                R.id.jmui_cancel_btn->{
                    //取消
                    mDialog!!.cancel()
                }
                R.id.jmui_commit_btn->{
                    //马上开始挑战
                    putPower()
                    mDialog!!.cancel()

                }
            }
        }
        // Text is built from profitDay and sleep_section, so config must be non-null here; the
        // click handler guarantees that.
        mDialog = DialogCreator.rePutPowerDialog(this, submitListener, "开始午睡挑战后 \n 您需在接下来"+config!!.profitDay+"天内"+ config!!.sleep_section + " \n 按时打卡！", "马上开始挑战", "放弃养成习惯")

        mDialog!!.window!!.setLayout((0.8 * mWidth).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        mDialog!!.show()
    }
    /**
     * Used from 11:55 on, with the same confirm action as timeBeforePutDialog.
     */
    fun timeAfterPutDialog(){
        val submitListener = View.OnClickListener { v ->
            when(v!!.id){
                R.id.jmui_cancel_btn->{
                    //取消
                    mDialog!!.cancel()
                }
                R.id.jmui_commit_btn->{
                    //马上开始挑战
                    putPower()

                    mDialog!!.cancel()
                }
            }
        }
        mDialog = DialogCreator.rePutPowerDialog(this, submitListener, "开始午睡挑战后 \n 您需在接下来"+config!!.profitDay+"天内"+ config!!.sleep_section + " \n 按时打卡", "马上开始挑战", "放弃养成习惯")

        mDialog!!.window!!.setLayout((0.8 * mWidth).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        mDialog!!.show()
    }

    /**
     * Shown when a positive share count exceeds the wallet; confirming opens the in-app web page
     * to get more power.
     */
    fun PowerNotEnoughDialog(){
        val submitListener = View.OnClickListener { v ->
            when(v!!.id){
                R.id.jmui_cancel_btn->{
                    //取消
                    powerNotEnoughDialog!!.cancel()
                }
                R.id.jmui_commit_btn->{
                    val intent = Intent(this@ScMorePutPowerAct, WebH5Act::class.java)
                    val bundle = Bundle()
                    bundle.putInt(Constants.FLAG3, 1)
                    // Passes config.power_card with the user token appended as one string, plus
                    // FLAG3 = 1, inside a bundle stored under Constants.FLAG.
                    bundle.putString(Constants.FLAG,config!!.power_card + ComUtil.getUserToken(this@ScMorePutPowerAct))
                    intent.putExtra(Constants.FLAG, bundle)
                    startActivity(intent)
                    powerNotEnoughDialog!!.cancel()

                }
            }
        }
        powerNotEnoughDialog = DialogCreator.rePutPowerDialog(this, submitListener, "报名挑战需投入虚拟代币(动力)\n赶紧购买动力吧！", "马上获得动力", "放弃养成习惯")

        powerNotEnoughDialog!!.window!!.setLayout((0.8 * mWidth).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        powerNotEnoughDialog!!.show()
    }
    @SuppressLint("StringFormatMatches")
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        // On the first resume config is still null, so only the default state is set here; the
        // config reply that follows sets the bar to 2, and that fires the listener, which runs the
        // balance check. On later resumes config exists, and the check below reruns against the
        // fresh wallet.
        if(result.requestCode==InterfaceHttp.API_GETUSERINFO){
            val userEntity = result.obj as UserEntity
            ComUtil.putUserErweima(this, userEntity.url)
            ComUtil.putUserInfo(this, userEntity.user)
            userWallet = userEntity.userWallet!!
            findViewById<TextView>(R.id.tvCanUsePowerValue).text = Arith.numberFormat3(Arith.add(userWallet!!.balance, userWallet!!.balanceLock))
            // Chains the config request off the wallet reply, so the balance check in the listener
            // always finds userWallet set.
            getSleepConfigTwo()
            findViewById<Button>(R.id.btnStart).background = resources.getDrawable(R.drawable.btn_circle_black_not_gray_selector)
            findViewById<Button>(R.id.btnStart).setTextColor(resources.getColor(R.color.white))
            findViewById<Button>(R.id.btnStart).text = getString(R.string.start_challenge)
            powerIsEnough = true
            if (config!=null) {
                if (findViewById<SeekBar>(R.id.sbPower).progress == 0 || Arith.compareTo(Arith.add(userWallet!!.balance, userWallet!!.balanceLock), BigDecimal(findViewById<SeekBar>(R.id.sbPower).progress * Integer.parseInt(config!!.sleep_scale!!))) < 0) {
                    findViewById<Button>(R.id.btnStart).text = getString(R.string.power_not_enough)
                    findViewById<Button>(R.id.btnStart).background = resources.getDrawable(R.drawable.btn_circle_gray_selector)
                    findViewById<Button>(R.id.btnStart).setTextColor(resources.getColor(R.color.black))
                    powerIsEnough = false
                }
            }
        }else if(result.requestCode==InterfaceHttp.API_INPUTPOWER){
            dialog!!.dismiss()
            MyToast.show(this,"投入成功")
            finish()
        }else if(result.requestCode==InterfaceHttp.API_GETSLEEPCONFIGTWO){
            dialog!!.dismiss()
            // Read before the assignment so that the first reply can be told apart from a later
            // one.
            val firstLoad = null == config
            this.config = result.obj as ScTimeConfig
            // number_of_inputs caps how many shares the bar can reach, and it must be an integer
            // string.
            findViewById<SeekBar>(R.id.sbPower).max = Integer.parseInt(config!!.number_of_inputs!!)
            // Two shares is the default on the first load; later resumes keep the user's choice.
            // The listener fires only if this changes the value. On a later resume the bar keeps
            // its value, so the labels below are filled in directly.
            if (firstLoad) findViewById<SeekBar>(R.id.sbPower).progress = 2
            findViewById<TextView>(R.id.tvPutNum).text = "${findViewById<SeekBar>(R.id.sbPower).progress}份"
            findViewById<TextView>(R.id.tvPutPower).text = Arith.numberFormat3(Arith.multiply(BigDecimal(config!!.sleep_scale!!), BigDecimal(findViewById<SeekBar>(R.id.sbPower).progress)))
            findViewById<TextView>(R.id.tvPowerNotice).text = getString(R.string.total_get_power,
                    "${config!!.profitDay}",
                    "${Arith.multiply(BigDecimal(config!!.net_profit_proportion), BigDecimal(100), BigDecimal(config!!.profitDay!!))}%",
                    Arith.numberFormat3(BigDecimal(Integer.parseInt(config!!.sleep_scale!!)).multiply(BigDecimal(findViewById<SeekBar>(R.id.sbPower).progress)).multiply(
                            Arith.add(Arith.multiply(BigDecimal(config!!.net_profit_proportion!!), BigDecimal(config!!.profitDay!!)))
                    )))
            // The Q&A request waits for the config reply and is sent again on every reload.
            getQA()
            //获取QA
        }else if(result.requestCode==InterfaceHttp.API_FINDQALIST){
            // The reply object is cast without a check, so the request must return a list of
            // QABean.
            dataBeanList = result.obj as List<QABean>
            updataList(dataBeanList!!)
        }
    }


    /**
     * Builds a new layout manager and adapter on every call, so a reload replaces the list instead
     * of merging it.
     */
    fun updataList(dataBeanList: List<QABean>) {
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(this)
        mAdapter = QAAdapter(this)
        mAdapter?.setLists(dataBeanList)
        findViewById<RecyclerView>(R.id.recycleView).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recycleView).itemAnimator!!.changeDuration = 300
        findViewById<RecyclerView>(R.id.recycleView).itemAnimator!!.moveDuration = 300

    }

    /**
     * getUserInfo and getQA never show the loading dialog, so dismissing it here covers only the
     * config and stake requests.
     */
    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (dialog!=null) {
            dialog!!.dismiss()
        }
    }

    /**
     * Returns the state read before any dialog is shown. When notifications are off it opens a
     * prompt and returns false, so the user has to tap start again after changing the setting.
     */
    private fun checkNotifySetting(): Boolean {

        val notification = NotificationManagerCompat.from(this)
        val isOpened = notification.areNotificationsEnabled()
        if (!isOpened) {
            notifyDialog = DialogCreator.notificationPrmission(this, View.OnClickListener { v ->
                when (v!!.id) {
                    R.id.jmui_cancel_btn -> {
                        notifyDialog.dismiss()
                    }
                    R.id.jmui_commit_btn -> {
                        val intent = Intent()
                        // Tries the app's notification settings page first; if starting it throws,
                        // the catch opens the app details settings page with a package: URI.
                        try {
                            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                            intent.putExtra(Settings.EXTRA_CHANNEL_ID, applicationInfo.uid)
                            intent.putExtra("app_package", packageName)
                            intent.putExtra("app_uid", applicationInfo.uid)
                            startActivity(intent)
                        } catch (e: Exception) { //抛出异常就直接打开设置页面
                            e.printStackTrace()
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            intent.data = Uri.fromParts("package", packageName, null)
                            intent.putExtra("package", packageName)
                            startActivity(intent)
                        }

                        notifyDialog.dismiss()
                    }
                }
            }, "未开启推送权限，部分挑战提醒将无法送达，导致挑战失败。")

            notifyDialog.window!!.setLayout((0.8 * mWidth).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            notifyDialog.show()
        }
        return isOpened
    }
}
