/*
 * Shows the user's wallet (cash, power, FAN and USDT totals) plus a live power price and the
 * derived power value, and routes taps to detail screens or web pages. initData takes the wallet
 * passed in by the caller, starts the repeating rate request, and asks for the FAQ list and, if
 * none is cached, the transaction types; onResume asks for user info. Every request goes through
 * setClient plus a fresh InterfaceHttp, and all replies land in onRequestSuccess, which branches
 * on requestCode to update the views. The shared fields rate, userWallet, currRate and currPrice
 * carry results between replies and the count-up animations.
 */
package com.km.nationalcard.ui.me.wallet

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.bean.BalanceToCurrencyRate
import com.km.nationalcard.bean.QABean
import com.km.nationalcard.bean.TransactionType
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.bean.UserWallet
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.h5.CommomH5Act
import com.km.nationalcard.ui.me.adapter.QaAdapter
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.widget.CountNumberView
import com.km.nationalcard.widget.MyListView

class MyWalletAct : BaseUnSwipeActivity() {
    // Getter renamed so it does not clash with getRate()
    @get:JvmName("getRate_2")
    var rate: BalanceToCurrencyRate? = null

    /**
     * Last power price shown, used as the start value of the next price animation; it is 0 before
     * the first rate reply, so the first animation counts up from zero.
     */
    var currRate: Float = 0.toFloat()
    /**
     * Last power value shown, the start point of the next value animation, set in the delayed
     * runnable of the rate reply.
     */
    var currPrice: Float = 0.toFloat()
    var userWallet: UserWallet? = null
    /**
     * Screen width in pixels, read in initView and used to size the QA dialog.
     */
    internal var mWidth: Int = 0
    var qaList: List<QABean>? = null
    /**
     * Assigned only when tvQuestion is tapped; its own commit button dismisses it.
     */
    lateinit var qaDialog: Dialog
    private var mHandler: Handler? = null
    /**
     * Argument list handed to getRecordTypes when the transaction types are fetched.
     */
    val transaction_type = arrayListOf("transaction_type")

    override fun initLayoutId(): Int {
        return R.layout.activity_my_wallet
    }

    override fun initView() {
        setTitle("我的钱包")
        getHeader().setBackgroundResource(R.color.yellow)
        setHeaderLeft(R.mipmap.nav_back_tongyong)
        var tvChangeCash = findViewById<TextView>(R.id.tvChangeCash)
        tvChangeCash.setOnClickListener(this)
        var layCashBalance = findViewById<LinearLayout>(R.id.layCashBalance)
        layCashBalance.setOnClickListener(this)
        var layPowerPrice = findViewById<LinearLayout>(R.id.layPowerPrice)
        layPowerPrice.setOnClickListener(this)
        var layPowerBalance = findViewById<LinearLayout>(R.id.layPowerBalance)
        layPowerBalance.setOnClickListener(this)
        var tvQuestion = findViewById<TextView>(R.id.tvQuestion)
        tvQuestion.setOnClickListener(this)
        var layUSDT = findViewById<LinearLayout>(R.id.layUSDT)
        layUSDT.setOnClickListener(this)
        var layFANAccount = findViewById<LinearLayout>(R.id.layFANAccount)
        layFANAccount.setOnClickListener(this)
        // Loading dialog that getFaq shows and that the FAQ reply, onRequestError and onStop
        // dismiss.
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        val dm = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(dm)
        mWidth = dm.widthPixels
    }

    override fun updateUI() {
    }

    override fun initData() {
        // If the bundle is present but holds no wallet, initData returns here, before the fonts,
        // the rate loop and the FAQ request are set up.
        val b1: Bundle? = intent.getBundleExtra(Constants.FLAG)
        if (b1 != null) {
            if (b1.getSerializable(Constants.FLAG) == null) {
                return
            }
            userWallet = b1.getSerializable(Constants.FLAG) as UserWallet
        }
        qaList = ArrayList<QABean>()

        val typeFace = Typeface.createFromAsset(assets, "fonts/DIN-Alternate-Bold.ttf")
        findViewById<CountNumberView>(R.id.tnvMyPrice).setTypeface(typeFace);
        findViewById<TextView>(R.id.tvPowerValue).setTypeface(typeFace);
        findViewById<CountNumberView>(R.id.tvCurrentPowerPrice).setTypeface(typeFace);
        findViewById<TextView>(R.id.tvCashValue).setTypeface(typeFace);
        findViewById<TextView>(R.id.tvFANValue).setTypeface(typeFace);
        findViewById<TextView>(R.id.tvUSDTValue).setTypeface(typeFace);
        mHandler = Handler()
        // The first rate request goes out at once, and mRunnable then re-posts itself every 5000
        // ms; the removeCallbacks in onBackPressed and onDestroy stops the loop.
        mHandler!!.post(mRunnable)
        // Fills the balances at once from the passed wallet; the user-info reply writes these two
        // views again with fresh numbers.
        findViewById<TextView>(R.id.tvCashValue).setText(Arith.numberFormatRMB(userWallet!!.currency))
        // Power shown is free plus locked balance, e.g. balance 100 and balanceLock 20 show 120.
        findViewById<TextView>(R.id.tvPowerValue).setText(Arith.numberFormatPower(Arith.add(userWallet!!.balance, userWallet!!.balanceLock)))
        getFaq()
        // Transaction types are fetched only when none are cached; the API_TRANSACTIONTYPE reply
        // stores them through ComUtil.
        if(ComUtil.getTransationType(this) == null){
            getTransationType()
        }
    }

    override fun requestData() {
    }


    fun getTransationType() {
        // Each request replaces the shared client and http, so the reply is told apart in
        // onRequestSuccess by its requestCode, not by which object sent it.
        setClient(MyHttpClient(context!!, this, getString(R.string.API_GETCOUNTRY)))
        http = InterfaceHttp(client)
        http!!.getRecordTypes(transaction_type)
    }

    // Refreshes the rate every 5 seconds
    var mRunnable: Runnable = object : Runnable {
        override fun run() {
            getRate()
            // Re-posting after the request means a new rate request is sent every 5000 ms whether
            // or not the last one has answered.
            mHandler!!.postDelayed(this, 5000)
        }
    }




    fun getFaq() {
        // Shown before the FAQ request; dismissed by the FAQ reply or by onRequestError.
        dialog!!.show()
        setClient(MyHttpClient(this, this, getString(R.string.API_FINDQALIST)))
        http = InterfaceHttp(client)
        // 101 is the argument passed to findAppAnswer for this screen's FAQ list.
        http!!.findAppAnswer(arrayListOf<Int>(101))
    }

    fun getRate() {
        setClient(MyHttpClient(this, this, getString(R.string.API_FINDBALANCETOCURRENCY)))
        http = InterfaceHttp(client)
        http!!.findBalanceToCurrency()
    }

    var http: InterfaceHttp? = null
    var dialog: Dialog? = null

    var qaAdapter: QaAdapter? = null

    override fun onResume() {
        super.onResume()
        // User info is requested on every resume, so balances refresh when the user returns from a
        // detail screen.
        getUserInfo()
    }

    fun getUserInfo() {
        setClient(MyHttpClient(this, this, getString(R.string.API_GETUSERINFO)))
        http = InterfaceHttp(client)
        http!!.getUserInfo("")
    }

    override fun onRightClick() {
        super.onRightClick()
    }

    override fun onViewClick(v: View) {
        // This bundle carries the current wallet and the latest rate (null until the first rate
        // reply) to the four detail screens; the USDT and FAN branches build their own bundle
        // instead.
        val b1 = Bundle()
        b1.putSerializable(Constants.FLAG, userWallet)
        b1.putSerializable(Constants.FLAG2, rate)
        val intent = Intent()
        intent.putExtra(Constants.FLAG, b1)
        when (v.id) {
            R.id.tvQuestion -> {
                var dialog = DialogCreator.withdrawalDialog(
                    this,
                    object : View.OnClickListener {
                        override fun onClick(v1: View) {
                            if (v1.id == R.id.jmui_commit_btn) {
                                qaDialog.dismiss()
                            }

                        }
                    }, "动力价值", "我的动力价值=我的动力数*今日动力价格"
                )
                qaDialog = dialog
                // Dialog width is 80 percent of the screen, e.g. 1080 px wide gives 864 px, with
                // height fitted to content.
                qaDialog.window!!.setLayout((mWidth * 0.8).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                qaDialog.show()
            }
            R.id.tvChangeCash -> {
                startAct(ChangeCashAct::class.java, null, intent)
            }
            R.id.layCashBalance -> {
                startAct(CashBalanceAct::class.java, null, intent)
            }
            R.id.layPowerPrice -> {
                startAct(PowerPriceAct::class.java, null, intent)
            }
            R.id.layPowerBalance -> {
                startAct(PowerBalanceAct::class.java, null, intent)
            }
            R.id.layUSDT -> {
                //get token
                val b1 = Bundle()
                // The page address is the environment's USDT account URL with the user token
                // appended directly, passed as a string in the bundle to CommomH5Act.
                b1.putString(Constants.FLAG, Config.usdtAccount(getString(R.string.Environment)) + ComUtil.getUserToken(context!!))
                val intent = Intent()
                intent.putExtra(Constants.FLAG, b1)
                startAct(CommomH5Act::class.java, null, intent)
            }
            R.id.layFANAccount -> {
                //get token
                val b1 = Bundle()
                // Same as the USDT branch, but with the FAN account URL for the environment.
                b1.putString(Constants.FLAG, Config.fanAccount(getString(R.string.Environment)) + ComUtil.getUserToken(context!!))
                val intent = Intent()
                intent.putExtra(Constants.FLAG, b1)
                startAct(CommomH5Act::class.java, null, intent)
            }
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        val responseCode = result.requestCode
        if (responseCode == InterfaceHttp.API_TRANSACTIONTYPE) {
            // The cast allows null, so a missing object is cached as null and the next visit
            // fetches the types again.
            val typeEntity = result.obj as TransactionType?
            ComUtil.putTransationType(this,typeEntity)
        }else if(responseCode == InterfaceHttp.API_FINDQALIST) {
            dialog!!.dismiss()
            qaList = result.obj!! as List<QABean>
            updataList(qaList!!)
        }else if (responseCode == InterfaceHttp.API_GETUSERINFO) {
            val userEntity = result.obj as UserEntity
            // Replaces the wallet taken from the intent, so later taps and the value animation use
            // the server copy.
            userWallet = userEntity.userWallet
            findViewById<TextView>(R.id.tvCashValue).setText(Arith.numberFormatRMB(userWallet!!.currency))
            findViewById<TextView>(R.id.tvPowerValue).setText(Arith.numberFormatPower(Arith.add(userWallet!!.balance, userWallet!!.balanceLock)))
            findViewById<TextView>(R.id.tvFANValue).setText(Arith.numberFormatPower(userEntity.totalFan))
            findViewById<TextView>(R.id.tvFANToRMB).setText("≈¥ " + Arith.numberFormatRMB(userEntity.totalCnyForFan))

            findViewById<TextView>(R.id.tvUSDTValue).setText(Arith.numberFormatPower(userEntity.totalUsdt))
            findViewById<TextView>(R.id.tvUSDTToRMB).setText("≈¥ " + Arith.numberFormatRMB(userEntity.totalCnyForUsdt))

        }else if (responseCode == InterfaceHttp.API_FINDBALANCETOCURRENCY) {
            // The price animation runs from the last shown price to the new one with ten decimal
            // places; currRate is then moved forward so the next reply starts from here.
            rate = result.obj as BalanceToCurrencyRate?
            findViewById<CountNumberView>(R.id.tvCurrentPowerPrice).showNumberWithAnimation(currRate,rate!!.balanceToCurrency.toFloat(),"%1\$01.10f")
            currRate = rate!!.balanceToCurrency.toFloat()

             // The value animation runs 2500 ms later on a new Handler and reads rate and
             // userWallet at that moment, e.g. rate 0.5 with balance 100 and lock 20 animates to
             // 60.
             Handler().postDelayed(object :Runnable{
                override fun run() {
                    findViewById<CountNumberView>(R.id.tnvMyPrice).showNumberWithAnimation(currPrice,
                        Arith.multiply(rate!!.balanceToCurrency , Arith.add(userWallet!!.balance,userWallet!!.balanceLock)).toFloat()
                        ,"%1\$01.10f")
                    currPrice = Arith.multiply(rate!!.balanceToCurrency,Arith.add(userWallet!!.balance,userWallet!!.balanceLock)).toFloat();
                }
            },2500)
        }
    }

    override fun onStop() {
        super.onStop()
        // Hides the loading dialog when the screen is no longer visible, such as when a detail
        // screen opens while the FAQ request is pending.
        if (dialog != null && dialog!!.isShowing()) {
            dialog!!.dismiss()
        }
    }
    override fun onRequestError(result: ResultInfo) {
        // Any failed request only hides the loading dialog; the views keep their last values.
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    fun updataList(dataBeanList: List<QABean>) {
        // Each FAQ reply builds a new adapter over the given list instead of updating the old one.
        val mlv = findViewById<View>(R.id.mlvQa) as MyListView
        qaAdapter = QaAdapter(this, dataBeanList)
        mlv.adapter = qaAdapter
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (mHandler != null)
            // Back press and onDestroy cancel the 5-second rate loop.
            mHandler!!.removeCallbacks(mRunnable);
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the rate runnable from the activity's Handler so no rate requests are sent after
        // the activity is destroyed.
        if (mHandler != null)
            mHandler!!.removeCallbacks(mRunnable)
    }
}
