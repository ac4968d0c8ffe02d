/*
 * Runs the screen where the user picks how many shares of power to put into a morning challenge,
 * checks the choice against their wallet, and submits it. Each onResume starts a chain of
 * requests: user info, then the challenge config, then the Q&A list, and each reply comes back
 * through onRequestSuccess, sorted by requestCode. The wallet and config fields those replies fill
 * drive the seek bar listener, which keeps the cost labels, the button look and powerIsEnough up
 * to date. A click on the start button reads powerIsEnough and config to choose a dialog, and a
 * confirmed dialog calls putPower. Each request builds a new client and http object, so only the
 * latest ones are kept.
 */
package com.km.nationalcard.ui.morningup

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
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DateUtil
import com.km.nationalcard.utils.DensityUtil
import com.km.nationalcard.utils.DialogCreator
import kotlinx.android.synthetic.main.activity_mu_put_power.*

import java.math.BigDecimal

class MuPutPowerAct: BaseUnSwipeActivity()  {

    /**
     * Replaced by every request method, so it only ever points at the client of the most recent
     * call.
     */
    var http: InterfaceHttp?=null
    var dialog: Dialog?=null
    /**
     * Stays null until the first config reply, and the listener, the start button and the dialogs
     * all check it before using it. The seek bar max and the cost per share are read from it.
     */
    var config: MuTimeConfig? = null
    /**
     * Set from the user info reply. Config is only requested after this is assigned, so any code
     * that finds config non-null can dereference this safely.
     */
    var userWallet: UserWallet?=null
    var dataBeanList: List<QABean>?=null
    var mAdapter: QAAdapter?=null
    var dl: Dialog?=null
    /**
     * Screen width in pixels, used to make the confirm dialogs 80% wide; on a 1080 px screen that
     * gives 864 px.
     */
    internal var mWidth=0
    var mDialog: Dialog?=null
    var powerNotEnoughDialog: Dialog?=null
    /**
     * Only assigned when notifications are off, and only used inside that branch.
     */
    lateinit var notifyDialog: Dialog
    /**
     * Decides whether the start button goes to the challenge dialogs or to the zero or not-enough
     * dialogs. It is set by the seek bar listener and by the user info reply.
     */
    var powerIsEnough=false
    /**
     * Used only to size the first-challenge dialog in firstShow.
     */
    var parentWidth=0
    var parentHeight=0
    override fun initLayoutId(): Int =R.layout.activity_mu_put_power

    override fun initView() {
        hideHeader()
        setCusTitle2("投入动力报名")


        // Loaded once here and applied only to the two numeric labels.
        val mercury= Typeface.createFromAsset(assets, "fonts/DIN-Alternate-Bold.ttf")
        tvPutPower.setTypeface(mercury);
        tvCanUsePowerValue.setTypeface(mercury);

        var  mDm= DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(mDm)
        mWidth = mDm.widthPixels

        parentWidth = DensityUtil.getWidth(this)
        parentHeight = DensityUtil.getHeight(this)


        dialog = DialogCreator.createLoadingDialog(this,getString(R.string.jmui_loading))
        tvQA.setText("Q&A")
        ivSub.setOnClickListener(this)
        ivAdd.setOnClickListener(this)
        tvHowToGetPower.setOnClickListener(this)
        btnStart.setOnClickListener(this)

        // Fires for user drags, for the ivAdd and ivSub clicks, and for the setProgress call in
        // the config reply. It does not fire when the value stays the same, for example when ivSub
        // is clicked at 0, because the seek bar clamps progress to the range 0 to max.
        sbPower.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            @SuppressLint("StringFormatMatches")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                // Progress can only change before config arrives through user input, so that case
                // only shows a network toast.
                if (config != null) {
                    sbPower.progress = progress
                    tvPutNum.setText(progress.toString()+"份")

                    btnStart.setBackground( resources.getDrawable(R.drawable.btn_circle_black_not_gray_selector) );
                    btnStart.setTextColor(resources.getColor(R.color.white));

                    // Total cost is the cost per share times the share count; with
                    // sleep_space_three "10" and progress 3 the label shows 30.
                    tvPutPower.setText(Arith.numberFormat3(Arith.multiply(*arrayOf(BigDecimal(config!!.sleep_space_three!!),BigDecimal(progress)))))

                    // The notice gets the day count, a percentage equal to proportion × 100 ×
                    // days, and a reward equal to cost × shares × proportion × days. With
                    // proportion 0.01, 7 days, cost 10 and 3 shares, that gives 7% and 2.1.
                    tvPowerNotice.text=getString(R.string.total_get_power,config!!.profitDay.toString(),(BigDecimal(config!!.net_profit_proportion_three!!)
                            .multiply(BigDecimal(100))
                            .multiply(BigDecimal(config!!.profitDay!!))
                            .toString()+"%"),
                            Arith.numberFormat3(BigDecimal(config!!.sleep_space_three!!)
                            .multiply(BigDecimal(sbPower.progress))
                            .multiply(Arith.add(*arrayOf(Arith.multiply(*arrayOf(BigDecimal(config!!.net_profit_proportion_three!!),BigDecimal(config!!.profitDay!!))))))))

                    // The button starts out in the ready state, and the two checks below can
                    // switch it back. With cost 10 and 3 shares, a balance of 20 plus a locked
                    // balance of 5 comes to 25, which is less than 30, so the not-enough state is
                    // shown.
                    powerIsEnough=true
                    btnStart.setText(this@MuPutPowerAct.getString(R.string.start_challenge))
                    //余额是否充足
                    if (Arith.compareTo(Arith.add(*arrayOf(userWallet!!.balance,userWallet!!.balanceLock)), BigDecimal((Integer.parseInt(config!!.sleep_space_three!!)*progress))) < 0) {
                        btnStart.setText(this@MuPutPowerAct.getString(R.string.power_not_enough))
                        btnStart.setBackground( resources.getDrawable(R.drawable.btn_circle_gray_selector2) );
                        btnStart.setTextColor(resources.getColor(R.color.black));
                        powerIsEnough=false

                    }

                    // This check comes after the balance check, so at zero shares its text
                    // replaces the not-enough text.
                    if (progress==0){
                        btnStart.setText("请投入动力")
                        btnStart.setTextColor(resources.getColor(R.color.black));
                        btnStart.setBackground( resources.getDrawable(R.drawable.btn_circle_gray_selector2) );
                        powerIsEnough=false
                    }

                } else {
                    MyToast.show(this@MuPutPowerAct,"网络连接异常，请退出重试")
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
     * Each time the screen comes back, the wallet is refreshed, and that in turn reloads the
     * config and the Q&A list.
     */
    override fun onResume() {
        super.onResume()
        getUserInfo()
    }

    override fun updateUI() {
    }




    /**
     * Shows the loading dialog. The config reply or any error dismisses it.
     */
    fun getSleepConfig(){
        dialog!!.show()
        client = MyHttpClient(this,this,getString(R.string.API_GETSLEEPCONFIGTHREE))
        http = InterfaceHttp(client)

        http!!.getSleepConfigThree()
    }

    /**
     * Sends the total amount (shares × cost per share, so 3 × 10 = 30) together with the share
     * count. Integer.parseInt throws if sleep_space_three is not an integer.
     */
    fun putPower(){
        dialog!!.show()
        client = MyHttpClient(this,this,getString(R.string.API_INPUTPOWERTHREE))
        http = InterfaceHttp(client)

        http!!.inputPowerThree((sbPower.progress*Integer.parseInt(config!!.sleep_space_three!!)),sbPower.progress)
    }


    /**
     * No loading dialog is shown for this request, so onRequestError's dismiss has no visible
     * effect when this call fails.
     */
    fun getUserInfo(){
        client = MyHttpClient(this,this,getString(R.string.API_GETUSERINFO))
        http = InterfaceHttp(client)

        http!!.getUserInfo("",false)
    }

    fun getQA(){
        client = MyHttpClient(this,this,getString(R.string.API_FINDQALIST))
        http = InterfaceHttp(client)

        // Sends a list holding the single type value 11.
        val types = arrayListOf<Int>(11)

        http!!.findAppAnswer(types)
    }

    /**
     * Shown when the put reply is anything other than "false". Its confirm button sets RESULT_OK
     * and closes this screen.
     */
    fun firstShow() {

       var listener1: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.getId()) {
                    R.id.comfirmBtn -> {
                        dl!!.dismiss()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }

            }
        }



        dl = DialogCreator.firstAddChallenge(this,listener1)

        // The size uses integer math on the display size, so a width of 1080 gives 1080 × 5 / 7 =
        // 771 px.
        dl!!.window!!.setLayout(parentWidth * 5 / 7, parentHeight*3/5)
        dl!!.show()
    }


    /**
     * The start button checks config first, then powerIsEnough, then the clock. When power is not
     * enough, a progress of zero gets its own dialog.
     */
    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.btnStart -> {
                if (config == null) {
                    MyToast.show(this,"网络连接异常，请退出重试")
                } else if (powerIsEnough){
                    if (getIsSpacTime()){
                        //开始时间
                        timeBeforePutDialog()
                    }else{
                        //进行中时
                        timeAfterPutDialog()
                    }
                }else{
                    if (sbPower.progress==0){
                        zreoPowerDialog()
                    }else{
                        PowerNotEnoughDialog()
                    }


                }
            }
            R.id.ivAdd -> {
                // Setting progress past max or below zero is clamped, and any real change runs the
                // seek bar listener.
                sbPower.progress=sbPower.progress+1
            }


            R.id.ivSub -> {
                sbPower.progress=sbPower.progress-1
            }

            R.id.tvHowToGetPower ->{
                startAct(FAQAct::class.java)
            }

        }
    }

    /**
     * Returns true while the current time is before 11:55:00 today. The cutoff is built by
     * formatting today's date and parsing it back with that time appended.
     */
    fun getIsSpacTime():Boolean{
        val begin=System.currentTimeMillis()
        val end=DateUtil.StringTolong( DateUtil.DateToString(System.currentTimeMillis(), "yyyy-MM-dd") +" 11:55:00")
        return begin<end
    }

    /**
     * Both buttons only close the dialog.
     */
    fun zreoPowerDialog(){
        val listener1 = object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.getId()) {
                    R.id.jmui_commit_btn -> {
                        mDialog!!.cancel()

                    }
                    R.id.jmui_cancel_btn -> {
                        mDialog!!.cancel()

                    }

                }

            }
        }
        mDialog = DialogCreator.rePutPowerDialog(this, listener1,"开启挑战需最少投入1份动力", "我知道了", "取消")
        mDialog!!.getWindow()!!.setLayout((mWidth * 0.8).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        mDialog!!.show()
    }

    fun timeBeforePutDialog() {

        //点击提交或取消按钮后的处理接口
        val listener1 = object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.getId()) {
                    R.id.jmui_commit_btn -> {
                        // The put request starts before the dialog closes, and its reply arrives
                        // later in onRequestSuccess.
                        putPower()
                        mDialog!!.cancel()

                    }
                    R.id.jmui_cancel_btn -> {
                        mDialog!!.cancel()

                    }

                }

            }
        }
        // Day count and time window come from config, which onViewClick has already checked for
        // null.
        mDialog = DialogCreator.rePutPowerDialog(this, listener1, "开始早起挑战后 \n 您需在接下来${config!!.profitDay}天内${config!!.sleep_section} \n 按时打卡！","马上开始挑战", "放弃养成习惯")
        mDialog!!.getWindow()!!.setLayout((mWidth * 0.8).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        mDialog!!.show()
    }

    fun timeAfterPutDialog(){
        val listener1 = object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.getId()) {
                    R.id.jmui_commit_btn -> {
                        putPower()
                        mDialog!!.cancel()

                    }
                    R.id.jmui_cancel_btn -> {
                        mDialog!!.cancel()

                    }

                }

            }
        }

        mDialog = DialogCreator.rePutPowerDialog(this, listener1, "开始早起挑战后 \n 您需在接下来${config!!.profitDay}天内${config!!.sleep_section} \n 按时打卡！", "马上开始挑战", "放弃养成习惯")
        mDialog!!.getWindow()!!.setLayout((mWidth * 0.8).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        mDialog!!.show()
    }

    /**
     * Stored in its own field, so it does not replace mDialog.
     */
    fun  PowerNotEnoughDialog() {
        val listener1 = object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.getId()) {
                    R.id.jmui_commit_btn -> {
                        // Opens a web page whose address is config.power_card with the user token
                        // appended, passed in a bundle together with FLAG3 = 1.
                        if (config!=null){
                            var intent= Intent(this@MuPutPowerAct,WebH5Act::class.java)
                            var bundle=Bundle()
                            bundle.putInt(Constants.FLAG3,1)
                            bundle.putString(Constants.FLAG,config!!.power_card+ComUtil.getUserToken(this@MuPutPowerAct))
                            intent.putExtra(Constants.FLAG,bundle)
                            startActivity(intent)
                            powerNotEnoughDialog!!.cancel()
                        }
                    }
                    R.id.jmui_cancel_btn -> {
                        powerNotEnoughDialog!!.cancel()
                    }

                }
            }
        }

        powerNotEnoughDialog = DialogCreator.rePutPowerDialog(this, listener1,"报名挑战需投入虚拟代币(动力)\n赶紧购买动力吧！", "马上获得动力", "放弃养成习惯")
        powerNotEnoughDialog!!.getWindow()!!.setLayout((mWidth * 0.8).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        powerNotEnoughDialog!!.show()
    }



    /**
     * Sorts each reply by requestCode. The replies to one resume arrive in chain order: user info,
     * then config, then Q&A.
     */
    @SuppressLint("StringFormatMatches")
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        when(result.requestCode){
            InterfaceHttp.API_GETUSERINFO ->{
                // Stores the user's QR url and user record, and takes the wallet that the balance
                // checks use.
                val data= result.obj as UserEntity?
                ComUtil.putUserErweima(this,data!!.url)
                ComUtil.putUserInfo(this,data.user)
                userWallet = data.userWallet!!

                //虚拟鱼能量
                tvCanUsePowerValue.setText(Arith.numberFormat3(Arith.add(*arrayOf(data.userWallet!!.balance,data.userWallet!!.balanceLock))))

                //开启挑战时需要的鱼数量
                getSleepConfig()

                // The button is reset to ready before the check below. On first load config is
                // still null, so the button stays ready until the config reply's setProgress(2)
                // runs the listener.
                btnStart.setBackground( resources.getDrawable(R.drawable.btn_circle_black_not_gray_selector) );
                btnStart.setTextColor(resources.getColor(R.color.white));
                btnStart.setText(getString(R.string.start_challenge))
                powerIsEnough=true

                if (config!=null){
                        if (sbPower.progress == 0 || Arith.compareTo(Arith.add(*arrayOf(userWallet!!.balance,userWallet!!.balanceLock)), BigDecimal((sbPower.progress*Integer.parseInt(config!!.sleep_space_three!!)))) < 0) {
                            //预防配置已经读取到，按钮未录入，动力就为0， 修改按钮状态
                            btnStart.setText(this@MuPutPowerAct.getString(R.string.power_not_enough))
                            btnStart.setBackground( resources.getDrawable(R.drawable.btn_circle_gray_selector) );
                            btnStart.setTextColor(resources.getColor(R.color.black));
                            powerIsEnough=false
                        }
                }

            }
            InterfaceHttp.API_INPUTPOWERTHREE ->{
                dialog!!.dismiss()
               // A reply equal to "false" shows a success toast and closes the screen. Any other
               // reply opens the first-challenge dialog.
               if (CommUtil.equals(result.obj,"false")){
                   MyToast.show(this,"投入成功")
                   finish()
               }else{
                   firstShow()
               }

            }
            InterfaceHttp.API_GETSLEEPCONFIGTHREE ->{
                dialog!!.dismiss()

                // Read before config is overwritten, so it is true only for the first config reply
                // of this screen.
                val firstLoad = null == config
                config = result.obj as MuTimeConfig?



                sbPower.max= Integer.parseInt(config!!.number_of_inputs_three!!)
                // Every resume runs getUserInfo and then getSleepConfig, but the count is set to 2
                // only on the first load, so a later resume keeps whatever the user had chosen. If
                // the value changes, the seek bar listener fires and recomputes the button state.
                // If it does not change, the listener does not fire, and the config check after
                // getUserInfo has to cover that case.
                if (firstLoad) sbPower.setProgress(2)

                // The labels are refreshed here as well, because the listener does not run when
                // progress is unchanged.
                tvPutNum.setText(sbPower.progress.toString()+"份")

                tvPutPower.setText(Arith.numberFormat3(Arith.multiply(*arrayOf(BigDecimal(config!!.sleep_space_three!!),BigDecimal(sbPower.progress)))))


                // Uses the same formula as the listener, so both paths show the same percentage
                // and reward.
                tvPowerNotice.text=getString(R.string.total_get_power
                ,config!!.profitDay.toString()
                ,(Arith.multiply(*arrayOf(BigDecimal(config!!.net_profit_proportion_three)
                    ,BigDecimal(100)
                    ,BigDecimal(config!!.profitDay!!)))
                    .toString()+"%")
                ,Arith.numberFormat3(BigDecimal(Integer.parseInt(config!!.sleep_space_three!!))
                    .multiply(BigDecimal(sbPower.progress))
                    .multiply(Arith.add( *arrayOf(Arith.multiply(*arrayOf(BigDecimal(config!!.net_profit_proportion_three!!),BigDecimal(config!!.profitDay!!))))))))


                // The Q&A list is requested only after the config has loaded.
                getQA()
            }
            InterfaceHttp.API_FINDQALIST ->{
                dataBeanList = result.obj!! as List<QABean>
                updataList(dataBeanList!!)
            }
        }
    }


    /**
     * A new layout manager and adapter are built on every call, so each resume replaces the list
     * instead of adding to it.
     */
    fun updataList(dataBeanList: List<QABean>){
        recycleView!!.layoutManager = LinearLayoutManager(this)
        mAdapter= QAAdapter(this)
        mAdapter!!.setLists(dataBeanList)
        recycleView!!.adapter=mAdapter
        recycleView!!.itemAnimator!!.changeDuration = 300
        recycleView!!.itemAnimator!!.moveDuration = 300
    }

    /**
     * Any failed request dismisses the loading dialog. If user info fails, the config and Q&A
     * requests are never started.
     */
    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)

        if(dialog!=null){
            dialog!!.dismiss()
        }
    }


    /**
     * Returns whether notifications are enabled. When they are off it also shows a dialog that can
     * open the system settings.
     */
    private fun checkNotifySetting(): Boolean{
        val notification = NotificationManagerCompat.from(this);
            var isOpened =notification.areNotificationsEnabled();
        if(!isOpened){
                    notifyDialog = DialogCreator.notificationPrmission(this, object : View.OnClickListener {
                        override fun onClick(v: View) {
                            when (v.getId()) {
                                R.id.jmui_commit_btn -> {
                                    val intent =  Intent();
                                    try {
                                        // Tries the app notification settings screen first. If
                                        // startActivity throws, for example because no activity
                                        // handles that action, it falls back to the app details
                                        // screen.
                                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                                        intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                                        intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
                                        intent.putExtra("app_package", packageName)
                                        intent.putExtra("app_uid", applicationInfo.uid)
                                        startActivity(intent)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                                        intent.putExtra("package", packageName)
                                        intent.setData(Uri.fromParts("package", packageName, null))
                                        startActivity(intent)
                                    }
                                    // The dialog is dismissed after either settings screen is
                                    // launched.
                                    notifyDialog.dismiss()

                                }
                                R.id.jmui_cancel_btn -> {
                                    notifyDialog.dismiss()


                                }

                            }

                        }
                    }, "为避免挑战时无法收到响铃导致失败 \n 请先开启通知权限")
                    notifyDialog.getWindow()!!.setLayout((mWidth * 0.8).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                    notifyDialog.show()
        }

        return isOpened;
    }
}
