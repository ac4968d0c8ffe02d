/*
 * Lets the user choose how many shares of power to stake in a sleep challenge, then submits the
 * stake. Setup is a chain of requests: initData reads the intent bundles and asks for user info.
 * That response stores the wallet and requests the sleep config. For a repeat stake (isSet 1), the
 * config response then requests the Q&A list. Every response returns through onRequestSuccess,
 * keyed by request code, and each request replaces the inherited client and the http field. Seek
 * bar moves recompute the shown amounts, and the start button opens a confirmation that calls
 * startChallenge.
 */
package com.km.nationalcard.ui.sleep

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Typeface
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.util.DisplayMetrics
import android.view.View
import android.widget.SeekBar

import com.hy.frame.bean.ResultInfo
import com.hy.frame.common.BaseActivity
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.adapter.QAAdapter
import com.km.nationalcard.bean.ExecutePowerSleepPlan
import com.km.nationalcard.bean.QABean
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.bean.UserWallet
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.SleepNetConfig
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DialogCreator
import kotlinx.android.synthetic.main.activity_put_power.*

import java.math.BigDecimal

class PutPowerAct :BaseUnSwipeActivity(){

    /**
     * Loading dialog, created at the end of initView and shown while the user-info chain, the
     * config request and the create request are pending.
     */
    var dialog :Dialog?=null
    var http :InterfaceHttp?=null
    var dataBeanList: MutableList<QABean>?= null
    /**
     * Stays null until the config response arrives; the seek bar handler and startChallenge both
     * read its sleep_scale.
     */
    var sleepNetConfig: SleepNetConfig?=null
    var mAdapter : QAAdapter?=null
    var mWidth: Int = 0
    var shake: Int = 0
    var sound: Int = 0
    var startTime: Long = 0
    var userWallet:UserWallet?=null
    /**
     * Gates the start button: true opens a confirmation dialog, false opens the not-enough dialog
     * instead.
     */
    var powerIsEnough :Boolean =false
    var dl :Dialog?= null
    /**
     * Set from the plan's rebackBonds on a repeat stake and added to balance plus balanceLock when
     * the shown balance and the affordability check are computed; otherwise it stays zero.
     */
    var porfit : BigDecimal = BigDecimal.ZERO
    var parentWidth : Int = 0
    var parentHeight: Int = 0
    /**
     * 1 marks a repeat stake on an existing plan; it picks the title, the confirmation dialog and
     * whether the Q&A list is fetched.
     */
    var isSet: Int = 0
    var executePowerSleepPlan: ExecutePowerSleepPlan?=null
    //   ---------------------------通用
    var mDialog :Dialog? = null
    var  noticeDialog:Dialog? = null

    override fun initLayoutId(): Int {
       return R.layout.activity_put_power
    }


    @SuppressLint("StringFormatMatches")
    @RequiresApi(Build.VERSION_CODES.O)
    override fun initView() {
        hideHeader()
        setCusTitle2(getStrings(R.string.second_put_power))
        val type = Typeface.createFromAsset(this.assets, "fonts/DIN-Alternate-Bold.ttf")
        tvPower.typeface =type
        tvPutPower.typeface = type
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        mWidth = dm.widthPixels
        parentWidth = dm.widthPixels
        parentHeight = dm.heightPixels
        tvQA.text = "Q&A"
        // The bar spans 0 to 30 shares and starts at 2.
        sbPower.max =30
        sbPower.progress=2
        tvNum.text = sbPower.progress.toString()+"份"
        // This is a fixed placeholder shown until the config loads.
        tvPutPower.setText(Arith.numberFormat3(BigDecimal("6000")))
        // Each move, including the ones made by the plus and minus icons, recomputes the stake
        // from sleep_scale. For example, with a sleep_scale of 3000 and progress 2, it shows a
        // stake of 6000, a total of 6000 × 1.2 = 7200 and a daily amount of profitProportion ×
        // 6000.
        sbPower.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            @SuppressLint("StringFormatMatches")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
              // The config is requested only after the wallet is stored, so when it is non-null,
              // userWallet is already set.
              if(sleepNetConfig!=null){
                  tvPutPower.text= Arith.numberFormat3(BigDecimal("${sleepNetConfig!!.sleep_scale*progress}"))
                  tvGetTotalPower.text = getString(R.string.challenge_text2, Arith.numberFormat3(BigDecimal(sleepNetConfig!!.sleep_scale*progress*1.2)))
                  tvGetDayPower.text= getString(R.string.challenge_text3,
                          Arith.numberFormat2(BigDecimal(sleepNetConfig!!.profitProportion)),
                          Arith.multiply(BigDecimal(sleepNetConfig!!.profitProportion),BigDecimal(sleepNetConfig!!.sleep_scale*progress)))
                  btnStart.text=getString(R.string.start_challenge)
                  powerIsEnough = true
                  // The stake counts as affordable when balance + balanceLock + porfit is at least
                  // sleep_scale × progress.
                  if (Arith.compareTo(Arith.add(userWallet!!.balance,userWallet!!.balanceLock,porfit),BigDecimal(sleepNetConfig!!.sleep_scale*progress))<0){
                      btnStart.text=getString(R.string.power_not_enough)
                      powerIsEnough = false
                  }
                  // Checked after the affordability test so that zero shares always disables
                  // starting, even with funds.
                  if (progress==0){
                      btnStart.text="请投入动力"
                      powerIsEnough = false
                  }
                  tvNum.text=sbPower.progress.toString()+"份"
              }else{
                  MyToast.show(this@PutPowerAct,"网络连接异常，请退出重试")
              }



            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        // SeekBar clamps progress to its range, so tapping below 0 or above 30 does nothing, and
        // each change triggers onProgressChanged.
        ivSub.setOnClickListener{
            sbPower.progress =  sbPower.progress-1
        }
        ivAdd.setOnClickListener{
            sbPower.progress =  sbPower.progress+1
        }
        btnStart.setOnClickListener {
            if (powerIsEnough){
                if (isSet==1){
                    showDialog()
                }else{
                    newPutDialog()
                }

            }else{
                PowerNotEnoughDialog()
            }
        }
        tvHowGetPower.setOnClickListener {
            startAct(FAQAct::class.java)
        }
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
    }
     /**
      * Confirmation for a repeat stake, quoting the amount currently shown in tvPutPower;
      * confirming submits the stake before closing.
      */
     fun showDialog(){
        val listener1 = object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (v!!.id) {
                    R.id.jmui_commit_btn -> {
                        startChallenge()
                        mDialog!!.cancel()
                    }

                    R.id.jmui_cancel_btn -> mDialog!!.cancel()
                    else -> {
                    }
                }
            }
        }
        mDialog = DialogCreator.rePutPowerDialog(this, listener1, "确认再投入" + tvPutPower.text + "动力？", "确定", "取消").apply { show() }
    }
    /**
     * Confirmation for a first challenge, warning that the user must sleep and check in on time
     * each night.
     */
    fun newPutDialog(){
        val listener1 = object : View.OnClickListener {

            override fun onClick(v: View?) {
                when (v!!.id) {

                    R.id.jmui_commit_btn -> {
                        startChallenge()
                        mDialog!!.cancel()
                    }

                    R.id.jmui_cancel_btn -> mDialog!!.cancel()
                    else -> {
                    }
                }
            }
        }
        mDialog = DialogCreator.rePutPowerDialog(this, listener1, "开始睡眠挑战后，您需每晚按时入睡、按时起床打卡！", "马上开始挑战", "取消").apply { show() }
    }
    /**
     * Reuses the start button's current label as the reason, then offers to open the FAQ screen.
     */
    fun PowerNotEnoughDialog(){
        var listener1 = object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.jmui_commit_btn -> {
                        startAct(FAQAct::class.java)

                        noticeDialog!!.cancel()
                    }
                    R.id.jmui_cancel_btn -> noticeDialog!!.cancel()
                    else -> {
                    }
                }
            }

        }
        noticeDialog = DialogCreator.rePutPowerDialog(this, listener1, btnStart.text.toString() + "，去看看如何获得动力？", "去看看", "取消").apply { show() }
    }
    /**
     * Two optional bundles feed this screen. The FLAG bundle carries the repeat-stake plan; the
     * BUNDLE bundle carries a Q&A list and the sound, shake and start time. The second bundle is
     * read later, so its values win when both are present.
     */
    override fun initData() {
        val bundleExtra= intent.getBundleExtra(Constants.FLAG)
        val bundle = intent.getBundleExtra(BaseActivity.BUNDLE)
        if (bundleExtra!=null){
            isSet = bundleExtra.getInt(Constants.FLAG5)
            if (isSet==1){
                setCusTitle2(getStrings(R.string.put_power))
                executePowerSleepPlan = bundleExtra.getSerializable(Constants.FLAG2) as ExecutePowerSleepPlan
                sound = executePowerSleepPlan!!.sound
                shake = executePowerSleepPlan!!.shock
                startTime = executePowerSleepPlan!!.sleepTime
                porfit = executePowerSleepPlan!!.rebackBonds
            }
        }
        if (bundle!=null){
            dataBeanList = bundle.getSerializable(Constants.FLAG) as MutableList<QABean>
            updataList(dataBeanList!!)
            sound = bundle.getInt(Constants.FLAG2)
            shake = bundle.getInt(Constants.FLAG3)
            startTime = bundle.getLong(Constants.FLAG4)
        }
        getUserInfo()

    }

    /**
     * Starts the setup chain; the response is handled under API_GETUSERINFO.
     */
    fun getUserInfo() {
        client = MyHttpClient(this, this,getString(R.string.API_GETUSERINFO))
        http = InterfaceHttp(client)
        http!!.getUserInfo("",false)
    }
    /**
     * Sends the stake as the string form of progress × sleep_scale, together with the shake, sound
     * and start time taken from initData.
     */
    fun startChallenge(){
        dialog!!.show()
        client = MyHttpClient(this, this,getString(R.string.API_CREATESLEEP))
        http = InterfaceHttp(client)
        http!!.createSleep((sbPower.progress*sleepNetConfig!!.sleep_scale).toString(),shake,sound,startTime)
    }
    /**
     * Requests Q&A entries with a status list holding only 1.
     */
    fun getQA(){
        client = MyHttpClient(this, this,getString(R.string.API_FINDQALIST))
        http = InterfaceHttp(client)
        val status  = ArrayList<Int>()
        status.add(1)
       http!!.findAppAnswer(status)
    }

    override fun requestData() {
    }

    //获取睡梦配置
    fun getTimeConfig(){
        dialog!!.show()
        client = MyHttpClient(this, this,getString(R.string.API_GETSLEEPCONFIG))
        http = InterfaceHttp(client)
        http!!.getSleepConfig()
    }
    /**
     * Shown after a successful create whose result is not "false". Tapping its llClick area closes
     * it and finishes with RESULT_OK. It is sized to 5/7 of the screen width and 3/5 of the
     * height; for example, 1080×1920 gives 771×1152 with integer division.
     */
    fun firstShow() {
        val listener = object : View.OnClickListener{
            override fun onClick(v: View) {
                when(v.id){
                    R.id.llClick->{dl!!.dismiss()
                        setResult(Activity.RESULT_OK)
                        finish()}
                }
            }
        }
        dl =  DialogCreator.firstAddChallenge(this,listener)
        dl!!.window!!.setLayout(parentWidth*5/7,parentHeight*3/5)
        dl!!.show()
    }


    override fun onViewClick(v: View) {
    }
    override fun updateUI() {
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        val code = result.requestCode
        // A "false" result finishes at once with RESULT_OK; any other result shows the
        // first-challenge dialog, which finishes on tap.
        if (code== InterfaceHttp.API_CREATESLEEP){
            if (CommUtil.equals(result.obj,"false")){
                dialog!!.dismiss()
                setResult(Activity.RESULT_OK)
                finish()
            }else{
                dialog!!.dismiss()
                firstShow()
            }

        }else if (code== InterfaceHttp.API_GETUSERINFO){
            val userEntity : UserEntity? = result.obj as UserEntity?
            ComUtil.putUserErweima(this,userEntity!!.url)
            ComUtil.putUserInfo(this, userEntity!!.user)
            userWallet = userEntity!!.userWallet!!
            updateUI(userWallet!!)
           getTimeConfig()
        }else if (code== InterfaceHttp.API_GETSLEEPCONFIG){
            dialog!!.dismiss()
            sleepNetConfig= (result.obj as SleepNetConfig?)!!
            updateConfig(sleepNetConfig!!)
            if (isSet==1){
                getQA()
            }
        }else if (code== InterfaceHttp.API_FINDQALIST){
            dataBeanList = result.obj as MutableList<QABean>?
            updataList(dataBeanList!!)
        }
    }

    /**
     * Dismisses the loading dialog so a failed request does not leave it on screen; the chain
     * stops here.
     */
    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (dialog!=null){
            dialog!!.dismiss()
        }

    }
    @SuppressLint("StringFormatMatches")
    fun updateConfig(sleepNetConfig: SleepNetConfig){
        // This uses the current progress, which may have changed before the config arrived. This
        // method runs only once, when the config arrives.
        tvPutPower.text = Arith.numberFormat3(BigDecimal("${sleepNetConfig.sleep_scale*sbPower.progress}"))
        tvGetTotalPower.text = getString(R.string.challenge_text2, Arith.numberFormat3(BigDecimal(sleepNetConfig.sleep_scale*sbPower.progress*1.2)))
        tvNum.text = sbPower.progress.toString()+"份"
        tvGetDayPower.text= getString(R.string.challenge_text3, Arith.numberFormat2(BigDecimal(sleepNetConfig.profitProportion)),Arith.multiply(BigDecimal(sleepNetConfig.profitProportion),BigDecimal(sbPower.progress*sleepNetConfig.sleep_scale)))
    }
    /**
     * The has-power test uses balance + balanceLock only, while the shown figure also adds porfit.
     * Any positive sum enables starting until the seek bar is next moved.
     */
    fun updateUI(userWallet: UserWallet){
        if (Arith.compareTo(Arith.add(userWallet.balance,userWallet.balanceLock),BigDecimal.ZERO)>0){
            tvNoPower.text = getString(R.string.can_put_power)
            btnStart.text = getString(R.string.start_challenge)
            powerIsEnough =true
            tvPower.text = (Arith.numberFormat3(Arith.add(userWallet.balance,userWallet.balanceLock,porfit)))
            tvPower.visibility = View.VISIBLE
        }else{
            tvNoPower.text = getString(R.string.no_power)
            tvPower.visibility = View.INVISIBLE
            btnStart.text =getString(R.string.power_not_enough)
            powerIsEnough=false
        }
    }

    /**
     * Builds a new adapter on every call, so a later list fully replaces the one shown from the
     * intent bundle.
     */
    fun updataList(dataBeanList: MutableList<QABean>){
        recycleView.layoutManager = LinearLayoutManager(this)
        mAdapter = QAAdapter(this)
        mAdapter!!.setLists(dataBeanList)
        recycleView.adapter=mAdapter
        recycleView.itemAnimator!!.changeDuration = 300
        recycleView.itemAnimator!!.moveDuration = 300
    }

}
