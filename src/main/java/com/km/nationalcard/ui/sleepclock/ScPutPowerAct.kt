/*
 * Lets the user pick how many units of power to stake on a nap challenge, shows the cost and the
 * expected return, and submits the stake. Each resume runs a chain of requests through the shared
 * http and client fields: user info, then sleep config, then the Q&A list. Each response comes
 * back to onRequestSuccess, which branches on the request code. The wallet (balance plus
 * balanceLock) and the config's sleep_scale decide whether the start button is live. Tapping start
 * checks the notification permission first, then shows a confirm dialog, a zero-stake dialog or a
 * buy-power dialog, and a confirmed stake calls putPower.
 */
package com.km.nationalcard.ui.sleepclock

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.NotificationManagerCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar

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
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DateUtil
import com.km.nationalcard.utils.DensityUtil
import com.km.nationalcard.utils.DialogCreator

import kotlinx.android.synthetic.main.activity_sc_put_power.*

import java.math.BigDecimal

/**
 * Network responses reach this screen through onRequestSuccess and onRequestError, since every
 * MyHttpClient here is built with this activity as its callback target.
 */
class ScPutPowerAct : BaseUnSwipeActivity() {
    /**
     * Replaced by a new InterfaceHttp on every request, so it always wraps the most recent client.
     */
    var http: InterfaceHttp? = null
    /**
     * Loading dialog, shown by the config and stake requests and dismissed by their success
     * branches or by onRequestError.
     */
    var dialog: Dialog? = null
    /**
     * Confirm, zero-stake and first-signup dialogs go in mDialog and dl, and the buy-power dialog
     * goes here. Each click listener cancels the dialog held in its own field.
     */
    var powerNotEnoughDialog: Dialog? = null
    var dl: Dialog? = null
    var mDialog: Dialog? = null
    /**
     * Filled from the Q&A response and handed to the list adapter.
     */
    var dataBeanList: MutableList<QABean>? = null


    override fun initLayoutId(): Int {
        return R.layout.activity_sc_put_power
    }

    /**
     * Sets up fonts and screen sizes, creates the loading dialog and wires the listeners. The data
     * arrives later, from the requests started in onResume.
     */
    override fun initView() {
        hideHeader()
        // 1.设置标题
        setCusTitle2("投入动力报名")
        //2.设置字体为 DIN
        val typeFace = Typeface.createFromAsset(assets, "fonts/DIN-Alternate-Bold.ttf")
        tvPutPower.typeface = typeFace
        tvCanUsePowerValue.typeface = typeFace
        //3.屏幕宽度
        val dm = DisplayMetrics()
        // mWidth is the raw display width in pixels. It sizes the 80%-wide dialogs, for example
        // 1080 px gives 864 px.
        windowManager.defaultDisplay.getMetrics(dm)
        mWidth = dm.widthPixels // 屏幕宽度（像素）
        //首次报名弹窗的尺寸
        parentWidth = DensityUtil.getWidth(this)
        parentHeight = DensityUtil.getHeight(this)
        //4.loading
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        //5.Q&A
        tvQA.text = "Q&A"
        //6.控件监听
        ivSub.setOnClickListener(this)
        ivAdd.setOnClickListener(this)
        tvHowToGetPower.setOnClickListener(this)
        btnStart.setOnClickListener(this)
        // This listener also runs when the progress is set from code (the plus and minus buttons
        // and the config load), so it is the one place where the cost text and button state follow
        // the stake.
        sbPower.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            //bar状态改变
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Every line below reads config and userWallet with !!. The config is assigned
                // before the bar is touched, and user info always arrives first, because the
                // config request is sent from its success branch.
                if (config != null) {
                    sbPower.progress = progress
                    //a.设置文本参数
                    tvPutNum.text = progress.toString() + "份"
                    btnStart.background = resources.getDrawable(R.drawable.btn_circle_black_not_gray_selector)
                    btnStart.setTextColor(resources.getColor(R.color.white))
                    //b.设置投入动力动力
                    tvPutPower.text = Arith.numberFormat3(Arith.multiply(BigDecimal(config!!.sleep_scale!!), BigDecimal(progress)))
                    //c.设置内容文本
                    tvPowerNotice.text = getString(R.string.total_get_power, config!!.profitDay.toString(), BigDecimal(config!!.net_profit_proportion!!).multiply(
                        BigDecimal(100)
                    ).multiply(BigDecimal(config!!.profitDay!!)).toString() + "%", Arith.numberFormat3(BigDecimal(config!!.sleep_scale!!).multiply(
                        BigDecimal(sbPower.progress)
                    ).multiply(
                        Arith.add(
                            Arith.multiply(
                                BigDecimal(
                                    config!!.net_profit_proportion!!
                                ),
                                BigDecimal(config!!.profitDay!!)
                            )
                        )
                    )))
                    // The button is first reset to its enabled look, and the two checks below can
                    // then switch it off again.
                    powerIsEnough = true
                    btnStart.text = getString(R.string.start_challenge)
                    //d.动态判断动力是否足够
                    if (Arith.compareTo(Arith.add(userWallet!!.balance, userWallet!!.balanceLock), BigDecimal(Integer.parseInt(config!!.sleep_scale!!) * progress)) < 0) {
                        btnStart.text = getString(R.string.power_not_enough)
                        btnStart.background  = resources.getDrawable(R.drawable.btn_circle_gray_selector)
                        btnStart.setTextColor(resources.getColor(R.color.black))
                        powerIsEnough = false
                    }
                    // Zero units overrides the shortfall message with a prompt to stake, so the
                    // start handler can tell the two cases apart by progress alone.
                    if (progress == 0){
                        btnStart.text = "请投入动力"
                        btnStart.setTextColor(resources.getColor(R.color.black))
                        btnStart.background = resources.getDrawable(R.drawable.btn_circle_gray_selector)
                        powerIsEnough  = false
                    }
                } else {
                    // A progress change that arrives before the config has loaded only shows this
                    // toast.
                    MyToast.show(this@ScPutPowerAct, "网络连接异常，请退出重试")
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
        // Refreshing on every resume updates the wallet after the user returns from the buy-power
        // page or the settings screen.
        getUserInfo()
    }

    /**********************HTTP REQUEST******************************************** */
    fun getSleepConfigTwo() {
        dialog!!.show()
        // The client is replaced and assigned to the base class field before the request is sent.
        client = MyHttpClient(this, this, getString(R.string.API_GETSLEEPCONFIGTWO))
        this.http = InterfaceHttp(client)
        this.http!!.getSleepConfigTwo()

    }

    fun putPower() {
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_INPUTPOWER))
        this.http = InterfaceHttp(client)
        // The first argument is the total power and the second the unit count. For example, 3
        // units at sleep_scale "10" sends (30, 3). sleep_scale must parse as an integer.
        this.http!!.inputPower( sbPower.progress * (Integer.parseInt(config!!.sleep_scale!!)), sbPower.progress)
    }

    fun getUserInfo() {
        client = MyHttpClient(this, this, getString(R.string.API_GETUSERINFO))
        this.http = InterfaceHttp(client)
        // Sent without a loading dialog, and its success branch chains on to the config request.
        this.http!!.getUserInfo("", false)
    }

    fun getQA() {
        client = MyHttpClient(this, this, getString(R.string.API_FINDQALIST))
        this.http = InterfaceHttp(client)
        val codes = arrayListOf(9)
        //9 参与挑战的FAQ
        this.http!!.findAppAnswer(codes)
    }

    /**********************HTTP REQUEST  END******************************************** */

    fun firstShow() {
        // Closing the first-signup notice returns RESULT_OK to the caller and ends the screen.
        val listener = View.OnClickListener { v ->
            if (v.id == R.id.jmui_commit_btn) {
                dl!!.dismiss()
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        dl = DialogCreator.firstAddChallenge(this, listener)
        // The size is a fraction of the DensityUtil dimensions, for example 1080×1920 gives
        // 771×1152 (integer division).
        dl!!.window!!.setLayout(parentWidth * 5 / 7, parentHeight * 3 / 5)
        dl!!.show()
    }


    /******************************BUTTON CLICK************************************************** */
    override fun onViewClick(v: View) {
        when (v.id) {
            // SeekBar clamps to 0..max, so pressing minus at 0 or plus at max leaves the progress
            // as it is. A real change reaches onProgressChanged.
            R.id.ivSub -> sbPower.progress = sbPower.progress - 1
            R.id.ivAdd -> sbPower.progress = sbPower.progress + 1
            R.id.tvHowToGetPower -> startAct(FAQAct::class.java)
            R.id.btnStart -> {
                //0.检查是否开启的通知权限
                if (checkNotifySetting()){
                    if (config == null) {
                        MyToast.show(this@ScPutPowerAct, "网络连接异常，请退出重试")
                    } else if (powerIsEnough) {
                        //早于11:55
                        if (getIsSpacTime()) {
                            // The two dialog methods build the same text and buttons, so before
                            // and after the cutoff the user sees the same prompt.
                            timeBeforePutDialog()
                        } else {
                            timeAfterPutDialog()
                        }
                    } else {

                        // powerIsEnough is false both for a zero stake and for a shortfall, so
                        // progress picks the message.
                        if(sbPower.progress==0){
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
     * Screen width in pixels, set in initView.
     */
    internal var mWidth: Int = 0

    // 当前时间是否早于当天11:55
    fun getIsSpacTime(): Boolean {
        // Builds today's date, then parses "date 11:55:00" back to millis through DateUtil and
        // compares it with the current time.
        val dateStr = DateUtil.DateToString(
            System.currentTimeMillis(),
            "yyyy-MM-dd"
        )
        val timeNow = System.currentTimeMillis()
        val cutoff = DateUtil.StringTolong("$dateStr 11:55:00")
        return if (timeNow < cutoff) {
            true
        } else {
            false
        }
    }

    /**
     * Both buttons only close the dialog, because the stake can be raised on the bar.
     */
    fun zreoPowerDialog() {
        val listener = View.OnClickListener { v ->
            when (v.id) {
                R.id.jmui_cancel_btn ->                     //取消
                    mDialog!!.cancel()
                R.id.jmui_commit_btn -> mDialog!!.cancel()
            }
        }
        mDialog = DialogCreator.rePutPowerDialog(
            this,
            listener, "开启挑战需最少投入1份动力", "我知道了", "取消"
        )
        mDialog!!.window!!.setLayout(
            (0.8 * mWidth).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        mDialog!!.show()
    }

    /**
     * Confirming sends the stake at once. The dialog closes straight away and the screen waits for
     * the API_INPUTPOWER branch.
     */
    fun timeBeforePutDialog() {
        val listener = View.OnClickListener { v ->
            when (v.id) {
                R.id.jmui_cancel_btn ->                     //取消
                    mDialog!!.cancel()
                R.id.jmui_commit_btn -> {
                    //开始挑战  点击确定按钮，并且调接口成功，关闭当前界面
                    putPower()
                    mDialog!!.cancel()
                }
            }
        }
        mDialog = DialogCreator.rePutPowerDialog(
            this,
            listener, "开始午睡挑战后 \n 您需在接下来" + config!!.profitDay+"天内" + config!!.sleep_section+" \n 按时打卡！", "马上开始挑战", "放弃养成习惯"
        )
        mDialog!!.window!!.setLayout(
            (0.8 * mWidth).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        mDialog!!.show()
    }

    fun timeAfterPutDialog() {
        val listener = View.OnClickListener { v ->
            when (v.id) {
                R.id.jmui_cancel_btn ->                     //取消
                    mDialog!!.cancel()
                R.id.jmui_commit_btn -> {
                    //开始挑战  点击确定按钮，并且调接口成功，关闭当前界面
                    putPower()
                    mDialog!!.cancel()
                }
            }
        }
        mDialog = DialogCreator.rePutPowerDialog(
            this,
            listener, "开始午睡挑战后 \n 您需在接下来" + config!!.profitDay+"天内" + config!!.sleep_section+" \n 按时打卡！", "马上开始挑战", "放弃养成习惯"
        )
        mDialog!!.window!!.setLayout(
            (0.8 * mWidth).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        mDialog!!.show()
    }

    /**
     * Offers to go and buy power instead of starting.
     */
    fun PowerNotEnoughDialog() {
        val listener = View.OnClickListener { v ->
            when (v.id) {
                R.id.jmui_cancel_btn -> //取消
                    powerNotEnoughDialog!!.cancel()
                R.id.jmui_commit_btn -> {
                    // The Bundle is nested under Constants.FLAG. FLAG3 = 1, and FLAG holds
                    // config.power_card with the user token appended.
                    val intent = Intent(this@ScPutPowerAct, WebH5Act::class.java)
                    val bundle = Bundle()
                    bundle.putInt(Constants.FLAG3, 1)
                    bundle.putString(
                        Constants.FLAG, config!!.power_card + ComUtil.getUserToken(this@ScPutPowerAct)
                    )
                    intent.putExtra(Constants.FLAG, bundle)
                    startActivity(intent)
                    powerNotEnoughDialog!!.cancel()
                }
            }
        }
        powerNotEnoughDialog = DialogCreator.rePutPowerDialog(
            this,
            listener, "报名挑战需投入虚拟代币(动力)\n赶紧购买动力吧！", "马上获得动力", "放弃养成习惯"
        )
        powerNotEnoughDialog!!.window!!.setLayout(
            (0.8 * mWidth).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        powerNotEnoughDialog!!.show()
    }
    /********************************************HTTPLISTENER*********************************************  */
    var userWallet: UserWallet? = null
    /**
     * Gate for the start button. Both onProgressChanged and the user-info branch recompute it.
     */
    var powerIsEnough = false
    @SuppressLint("StringFormatMatches")
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        val requestCode = result.requestCode
        if (requestCode == InterfaceHttp.API_GETUSERINFO) {
            val userInfo = result.obj as UserEntity
            // 1.保存数据
            ComUtil.putUserErweima(this,userInfo.url)
            ComUtil.putUserInfo(this, userInfo.user)
            // Stored before the config request is sent, so the seek bar listener can read it with
            // !!.
            userWallet = userInfo.userWallet!!
            //0.设置可用动力
            tvCanUsePowerValue.text = Arith.numberFormat3(Arith.add(userInfo.userWallet!!.balance, userInfo.userWallet!!.balanceLock))
            //1.获取配置信息
            getSleepConfigTwo()
            // Resets the button after each user-info load. On the first load config is still null,
            // and the state is then set when the config branch changes the progress.
            btnStart.background = resources.getDrawable(R.drawable.btn_circle_black_not_gray_selector)
            btnStart.setTextColor(resources.getColor(R.color.white))
            btnStart.text = getString(R.string.start_challenge)
            powerIsEnough = true
            //3.配置文件已经存在
            if (config != null) {
                // On later resumes the config already exists, so the button is rechecked against
                // the new wallet with the current progress.
                if (sbPower.progress == 0 || Arith.compareTo(Arith.add(userWallet!!.balance,userWallet!!.balanceLock), BigDecimal(sbPower.progress * Integer.parseInt(config!!.sleep_scale!!))) < 0) {
                    btnStart.text = getString(R.string.power_not_enough)
                    btnStart.background = resources.getDrawable(R.drawable.btn_circle_gray_selector)
                    btnStart.setTextColor(resources.getColor(R.color.black))
                    powerIsEnough = false
                }
            }
        } else if (requestCode == InterfaceHttp.API_INPUTPOWER) {
            // The stake request showed the loading dialog, so it is closed here whatever the
            // answer.
            dialog!!.dismiss()
            //投入成功
            if (CommUtil.equals(result.obj, "false")) {
                MyToast.show(this@ScPutPowerAct, "投入成功")
                finish()
            } else {
                //首次报名挑战，弹出提示
                firstShow()
            }
        } else if (requestCode == InterfaceHttp.API_GETSLEEPCONFIGTWO) {
            dialog!!.dismiss()
            val firstLoad = null == config
            // Assigned before max and progress change so that the seek bar listener, which fires
            // on those changes, sees a non-null config.
            config = result.obj as ScTimeConfig
            //1.设置进度条最大值及默认进度
            sbPower.max = Integer.parseInt(config!!.number_of_inputs!!)
            // Each resume reloads the config, but only the first load sets the amount to 2 units;
            // later resumes keep the user's choice. The listener fires only if the progress
            // actually changes, so when it is unchanged the button state comes from the user-info
            // branch.
            if (firstLoad) sbPower.progress = 2
            //2.设置投入份数
            tvPutNum.text = sbPower.progress.toString() + "份"
            //3.设置投入动力数
            tvPutPower.text = Arith.numberFormat3(Arith.multiply(BigDecimal(config!!.sleep_scale!!), BigDecimal(sbPower.progress)))
            //4.设置文本描述
            tvPowerNotice.text = getString(R.string.total_get_power, config!!.profitDay.toString(), Arith.multiply(BigDecimal(
                config!!.net_profit_proportion), BigDecimal(100), BigDecimal(config!!.profitDay!!)).toString() + "%",
                Arith.numberFormat3(BigDecimal(Integer.parseInt(config!!.sleep_scale!!)).multiply(BigDecimal(sbPower.progress)).multiply(Arith.add(Arith.multiply(
                    BigDecimal(
                        config!!.net_profit_proportion!!
                    ), BigDecimal(config!!.profitDay!!)))))
            )

            // The Q&A list is requested only after the config has loaded, which ends the chain
            // started in onResume.
            getQA()
        } else if (requestCode == InterfaceHttp.API_FINDQALIST) {
            // The adapter gets the list object itself.
            dataBeanList = result.obj!! as MutableList<QABean>?
            updataList(dataBeanList!!)
        }
    }

    //更新列表

    fun updataList(dataBeanList: MutableList<QABean>) {

        // 设置recycleView
        recycleView.layoutManager = LinearLayoutManager(this)

        mAdapter = QAAdapter(this)

        // 设置适配器list
        mAdapter!!.setLists(dataBeanList)
        recycleView.adapter = mAdapter

        // 解决 change闪烁 问题  change/move 动画时长设置
        recycleView.itemAnimator!!.changeDuration = 300
        recycleView.itemAnimator!!.moveDuration = 300
    }

    /**
     * Only the loading dialog is closed. The button keeps the state it had, and config may stay
     * null, so start tapped later shows the network toast.
     */
    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (dialog != null)
            dialog!!.dismiss()
    }


    /**
     * Null until the first config response. Both the seek bar listener and the start button check
     * it before using the config.
     */
    var config: ScTimeConfig? = null
    /**
     * Full screen size from DensityUtil, used only by the first-signup dialog.
     */
    var parentWidth: Int = 0
    var parentHeight: Int = 0
    var mAdapter: QAAdapter? = null

    /**
     * Assigned only when notifications are disabled, and read only by that dialog's listener,
     * which runs after the assignment.
     */
    lateinit var notifyDialog:Dialog
    private fun checkNotifySetting():Boolean{
        val notifyManagerCompat = NotificationManagerCompat.from(this)

        // Returns true only when notifications are enabled, and every other path ends at return
        // false.
        if (notifyManagerCompat.areNotificationsEnabled()){
            return true
        }else{
            notifyDialog= DialogCreator.notificationPrmission(this,View.OnClickListener {  when(it!!.id){
                R.id.jmui_cancel_btn->notifyDialog.dismiss()
                R.id.jmui_commit_btn->{
                    //开始设置 并且关闭当前dialog

                    // 打开通知设置页，失败时打开应用详情页
                    val localIntent = Intent()
                    // Opens the app's notification settings and sets both the provider extras and
                    // the app_package and app_uid extras for the settings screen.
                    try {
                        localIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        localIntent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                        localIntent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)

                        localIntent.putExtra("app_package", packageName)
                        localIntent.putExtra("app_uid", applicationInfo.uid)
                        this.startActivity(localIntent)

                    } catch (e: Exception) {
                        e.printStackTrace()
                        // If the first startActivity throws, the same Intent is reused for the app
                        // details screen, with its data set to package:<packageName>.
                        localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        localIntent.putExtra("package", packageName)
                        localIntent.data = Uri.fromParts("package", packageName, null)
                        this.startActivity(localIntent)
                    }
                    notifyDialog.dismiss()
                }
            }},"为避免挑战时无法收到响铃导致失败 \n 请先开启通知权限")
            // Like the other prompts, it is 80% of the screen width and wraps its content in
            // height.
            notifyDialog.window!!.setLayout(
                (0.8 * mWidth).toInt(),
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            notifyDialog.show()
        }
        return false

    }


}
