/*
 * Shows the user's FAN meal-ticket balance, its earnings and the state of today's clock-in
 * challenge, and starts the buy, detail, invite and success-dialog screens. initView binds the
 * views, initData loads the FAQ list, and onResume reloads the ticket data each time the screen
 * returns. Every request goes through a new MyHttpClient/InterfaceHttp pair, and its reply comes
 * back to onRequestSuccess, which branches on requestCode. The last FanPInfo is kept in info, and
 * updateUI reads it, so updateUI must only run once info is non-null. A clock-in sets hasClock and
 * refetches, and a share chains a second request before the invite screen opens.
 */
package com.km.nationalcard.ui.fan.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.bean.QABean
import com.km.nationalcard.common.BaseFragment
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.fan.BuyFanPAct
import com.km.nationalcard.ui.fan.FANPClockSuccDialogAct
import com.km.nationalcard.ui.fan.FANPInviteFriendAct
import com.km.nationalcard.ui.fan.MyFANPDetailAct
import com.km.nationalcard.ui.fan.adapter.QaAdapterThree
import com.km.nationalcard.ui.fan.bean.FANPDataShare
import com.km.nationalcard.ui.fan.bean.FanPInfo
import com.km.nationalcard.ui.h5.CommomH5Act
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.DateUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.widget.MyListView

class FanpiaoFragment : BaseFragment() {

    /**
     * Screen width in pixels, read in initView and used only to size the FAQ dialog to 80% of the
     * screen.
     */
    internal var mWidth: Int = 0
    var ivBack: ImageView? = null
    var btnBuyFAN: Button? = null
    var tvFANProfit: TextView? = null
    var tvMyFANPNumber: TextView? = null
    var tvProductProfit: TextView? = null
    var tvClockStatu: TextView? = null
    var btnClock: Button? = null
    var layClockStatu: LinearLayout? = null
    var ivClockStatu: ImageView? = null
    var rlFANProfitRedpacket: RelativeLayout? = null
    var rlShareRedpacket: RelativeLayout? = null
    var ivFANProfitRedpacketSuc: ImageView? = null
    var ivFANProfitRedpacketFail: ImageView? = null
    var ivShareRedpacketSuc: ImageView? = null
    var ivShareRedpacketFail: ImageView? = null
    var tvShareRedpacket: TextView? = null
    var tvFANProfitRedpacket: TextView? = null
    var tvTimeToEat: TextView? = null
    var tvToRMB: TextView? = null
    var tvQuestion: TextView? = null
    var tvFANPDetail: TextView? = null
    var tvFANValue: TextView? = null
    var mlvQa: MyListView? = null
    /**
     * Loading dialog built in initView, so any request method that calls show() on it needs
     * initView to have run first; it is dismissed by the matching success branch, by
     * onRequestError and by onStop.
     */
    var dialog: Dialog? = null
    lateinit var qaDialog: Dialog
    var info: FanPInfo? = null
    /**
     * -1 means idle; clock success sets it to 1, and updateUI resets it to -1 after opening the
     * success dialog, so the dialog opens once per clock-in. If the refreshed status is not 5, the
     * flag stays 1 until a later updateUI sees status 5.
     */
    var hasClock = -1 // 是否打卡，打卡
    var qaList: List<QABean>? = null
    var qaAdapter: QaAdapterThree? = null
    /**
     * Cancelled in onDestroy so ticks stop calling show() after the fragment is gone.
     */
    private var eatTimer: CountDownTimer? = null
    /**
     * Each request method overwrites client and http with a fresh pair tagged with its own request
     * name.
     */
    var http: InterfaceHttp? = null

    override fun initView() {
        hideHeader()
        btnBuyFAN = findViewById(R.id.btnBuyFAN)
        tvFANProfit = findViewById(R.id.tvFANProfit)
        tvMyFANPNumber = findViewById(R.id.tvMyFANPNumber)
        tvProductProfit = findViewById(R.id.tvProductProfit)
        tvClockStatu = findViewById(R.id.tvClockStatu)
        layClockStatu = findViewById(R.id.layClockStatu)
        btnClock = findViewById(R.id.btnClock)
        ivClockStatu = findViewById(R.id.ivClockStatu)

        rlFANProfitRedpacket = findViewById(R.id.rlFANProfitRedpacket)

        rlShareRedpacket = findViewById(R.id.rlShareRedpacket)

        ivFANProfitRedpacketSuc = findViewById(R.id.ivFANProfitRedpacketSuc)

        ivFANProfitRedpacketFail = findViewById(R.id.ivFANProfitRedpacketFail)

        ivShareRedpacketSuc = findViewById(R.id.ivShareRedpacketSuc)

        ivShareRedpacketFail = findViewById(R.id.ivShareRedpacketFail)

        tvTimeToEat = findViewById(R.id.tvTimeToEat)
        tvToRMB = findViewById(R.id.tvToRMB)
        tvQuestion = findViewById(R.id.tvQuestion)
        tvFANPDetail = findViewById(R.id.tvFANPDetail)

        mlvQa = findViewById(R.id.mlvQa)
        tvFANProfitRedpacket = findViewById(R.id.tvFANProfitRedpacket)
        tvShareRedpacket = findViewById(R.id.tvShareRedpacket)
        tvFANValue = findViewById(R.id.tvFANValue)
        ivBack = findViewById(R.id.ivBack)

        // Every listener is this fragment, so all these clicks arrive in onViewClick keyed by view
        // id.
        ivBack!!.setOnClickListener(this)
        btnBuyFAN!!.setOnClickListener(this)
        btnClock!!.setOnClickListener(this)
        rlShareRedpacket!!.setOnClickListener(this)
        tvQuestion!!.setOnClickListener(this)
        tvFANPDetail!!.setOnClickListener(this)
        tvFANValue!!.setOnClickListener(this)

        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        mWidth = dm.widthPixels

        dialog = DialogCreator.createLoadingDialog(context, "正在加载...")
        // The bundled font is applied only to the three numeric fields: FAN profit, its RMB value
        // and the ticket count.
        val mtypeface = Typeface.createFromAsset(
            context!!.assets,
            "fonts/DIN-Alternate-Bold.ttf"
        )
        tvFANProfit!!.typeface = mtypeface

        tvToRMB!!.typeface = mtypeface

        tvMyFANPNumber!!.typeface = mtypeface
    }

    override fun initLayoutId(): Int {
        return R.layout.fragment_fanpiao
    }

    override fun initData() {
        getFaq()
    }


    /**
     * Refetching on every resume means the screen shows fresh data after returning from the buy,
     * detail or dialog activities.
     */
    override fun onResume() {
        super.onResume()
        myFanTicket()
    }

    /**
     * Shows the spinner and asks for the ticket data; the reply stores info and calls updateUI.
     * Exceptions here are swallowed without a message.
     */
    fun myFanTicket() {
        try {
            dialog!!.show()
            client =
                MyHttpClient(context!!, this, "myFanTicket")
            http = InterfaceHttp(client)
            http!!.myFanTicket()
        } catch (e: Exception) {
        }

    }

    /**
     * Sends the clock-in; on success onRequestSuccess sets hasClock and calls myFanTicket again,
     * so the UI changes only after that refetch.
     */
    fun clock() {
        try {
            dialog!!.show()
            client =
                MyHttpClient(context!!, this, "fanTicketClockIn")
            http = InterfaceHttp(client)
            http!!.fanpClock()
        } catch (e: Exception) {
        }

    }

    /**
     * Asks findAppAnswer for the one-element list [107] without showing the spinner; the reply is
     * handed to updataList.
     */
    fun getFaq() {
        try {
            client =
                MyHttpClient(context!!, this, "findQAList")
            http = InterfaceHttp(client)
            val list = arrayListOf(107)
            http!!.findAppAnswer(list)
        } catch (e: Exception) {
        }

    }

    /**
     * Called only after a share succeeds; the reply opens the invite-friend screen.
     */
    fun getFANPShareData() {
        try {
            client =
                MyHttpClient(context!!, this, "sharingMealTicketData")
            http = InterfaceHttp(client)
            http!!.sharingMealTicketData()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Reached only from the share red-packet click, which checks the challenge and share states
     * first.
     */
    fun share() {
        try {
            dialog!!.show()
            client =
                MyHttpClient(context!!, this, "fanTicketShare")
            http = InterfaceHttp(client)
            http!!.fanTicketShare()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * First resets both red-packet blocks to their default look and text, then branches on
     * clockInStatus: 5 shows success, 4 shows failure, and any other value shows the clock button.
     */
    override fun updateUI() {
        rlFANProfitRedpacket!!.setBackgroundResource(R.drawable.layout_clock_linearlayout_shape) // 背景
        rlShareRedpacket!!.setBackgroundResource(R.drawable.layout_clock_linearlayout_shape)
        ivFANProfitRedpacketSuc!!.visibility = View.GONE
        ivFANProfitRedpacketFail!!.visibility = View.GONE
        ivShareRedpacketSuc!!.visibility = View.GONE
        ivShareRedpacketFail!!.visibility = View.GONE
        tvFANProfitRedpacket!!.text = "打卡收益红包"
        tvShareRedpacket!!.text = "分享收益红包"
        tvFANProfit!!.text = Arith.numberFormatPower(info!!.fan)
        tvToRMB!!.text = "≈¥ " + Arith.numberFormatRMB(info!!.fanToCny)
        tvMyFANPNumber!!.text = info!!.fanTicketNum.toString() + ""
        // With tickets the daily yield is shown, e.g. fanTicket 10 gives "每日可产生10FAN"; with zero
        // tickets a buy prompt is shown instead.
        if (info!!.fanTicketNum > 0) {
            tvProductProfit!!.text = "每日可产生" + info!!.fanTicket.toString() + "FAN"
        } else {
            tvProductProfit!!.text = "购买饭票才能参加挑战哦~"
        }
        // Success: the clock button is hidden and both blocks turn yellow. The base packet's
        // amount appears only when its status is 2. The share packet shows its amount at status 2
        // and otherwise asks the user to tap and share.
        if (info!!.clockInStatus == 5) {
            tvClockStatu!!.visibility = View.VISIBLE
            tvClockStatu!!.text = "今日挑战成功啦"
            layClockStatu!!.visibility = View.VISIBLE
            layClockStatu!!.setBackgroundResource(R.drawable.btn_circle_yellow_and_gray_selector)
            ivClockStatu!!.setImageResource(R.mipmap.food_ic_smile)
            btnClock!!.visibility = View.GONE
            rlFANProfitRedpacket!!.setBackgroundResource(R.drawable.layout_clock_linearlayout_shape_yellow)
            rlShareRedpacket!!.setBackgroundResource(R.drawable.layout_clock_linearlayout_shape_yellow)
            if (info!!.baseRedPackageStatus == 2) {
                tvFANProfitRedpacket!!.text =
                    "打卡收益红包 " + Arith.numberFormatPower(info!!.baseProfit) + "FAN"
                ivFANProfitRedpacketSuc!!.visibility = View.VISIBLE
            }
            if (info!!.shareRedPackageStatus == 2) {
                tvShareRedpacket!!.text =
                    "分享收益红包 " + Arith.numberFormatPower(info!!.shareProfit) + "FAN"
                ivShareRedpacketSuc!!.visibility = View.VISIBLE
            } else {
                tvShareRedpacket!!.text = "分享收益红包 (点我分享)"
            }
            // tvTimeToEat was not cleared in this branch, so if whichTime is outside 1..3 the
            // previous text stays.
            fromServiceTime()
            if (hasClock == 1) {
                val bundle = Bundle()
                bundle.putSerializable(Constants.FLAG, info)
                // Request code 1010; a RESULT_OK from this screen goes through the same branch of
                // onActivityResult as 1008 and 1011.
                startActForResult(
                    FANPClockSuccDialogAct::class.java,
                    1010,
                    bundle
                )//调打卡成功弹框
                hasClock = -1
            }
        } else if (info!!.clockInStatus == 4) {
            if (info!!.fanTicketNum > 0) {
                tvClockStatu!!.visibility = View.VISIBLE
                tvClockStatu!!.text = "今日挑战失败啦"
                layClockStatu!!.visibility = View.VISIBLE
                layClockStatu!!.setBackgroundResource(R.drawable.layout_clock_linearlayout_shape_gray)
                ivClockStatu!!.setImageResource(R.mipmap.food_ic_cry)
                btnClock!!.visibility = View.GONE
                ivFANProfitRedpacketFail!!.visibility = View.VISIBLE
                ivShareRedpacketFail!!.visibility = View.VISIBLE
                tvTimeToEat!!.text =
                    "吃晚饭(" + DateUtil.DateToString(info!!.nightStartTime, "HH:mm") + "~" + DateUtil.DateToString(
                        info!!.nightEndTime,
                        "HH:mm"
                    ) + ")"
            } else {
                tvTimeToEat!!.text =
                    "吃晚饭(" + DateUtil.DateToString(info!!.nightStartTime, "HH:mm") + "~" + DateUtil.DateToString(
                        info!!.nightEndTime,
                        "HH:mm"
                    ) + ")"
            }
        } else {
            // Pending: the button is shown but disabled, and it is enabled only when the user
            // holds tickets and the current time is strictly inside the window picked by
            // whichTime. For example, with whichTime 2 and a noon window of 11:00–13:00, a check
            // at 12:00 enables it, but one at exactly 11:00 does not.
            tvClockStatu!!.visibility = View.INVISIBLE
            layClockStatu!!.visibility = View.GONE
            btnClock!!.visibility = View.VISIBLE
            btnClock!!.isEnabled = false
            tvTimeToEat!!.text = ""
            fromServiceTime()
            if (info!!.fanTicketNum > 0) {
                if (info!!.whichTime == 1) {// 1-早;2-中；3-晚;

                    if (System.currentTimeMillis() > info!!.morningStartTime && System.currentTimeMillis() < info!!.morningEndTime) {
                        btnClock!!.isEnabled = true
                    }

                } else if (info!!.whichTime == 2) {
                    if (System.currentTimeMillis() > info!!.noonStartTime && System.currentTimeMillis() < info!!.noonEndTime) {
                        btnClock!!.isEnabled = true
                    }


                } else if (info!!.whichTime == 3) {
                    if (System.currentTimeMillis() > info!!.nightStartTime && System.currentTimeMillis() < info!!.nightEndTime) {
                        btnClock!!.isEnabled = true
                    }
                }
            }

        }


    }

    /**
     * Only sets the window label for whichTime 1, 2 or 3; any other value leaves tvTimeToEat as it
     * was.
     */
    fun fromServiceTime() {
        if (info!!.whichTime == 1) {
            tvTimeToEat!!.text =
                "吃早饭(" + DateUtil.DateToString(info!!.morningStartTime, "HH:mm") + "~" + DateUtil.DateToString(
                    info!!.morningEndTime,
                    "HH:mm"
                ) + ")"
        } else if (info!!.whichTime == 2) {
            tvTimeToEat!!.text =
                "吃午饭(" + DateUtil.DateToString(info!!.noonStartTime, "HH:mm") + "~" + DateUtil.DateToString(
                    info!!.noonEndTime,
                    "HH:mm"
                ) + ")"
        } else if (info!!.whichTime == 3) {
            tvTimeToEat!!.text =
                "吃晚饭(" + DateUtil.DateToString(info!!.nightStartTime, "HH:mm") + "~" + DateUtil.DateToString(
                    info!!.nightEndTime,
                    "HH:mm"
                ) + ")"
        }
    }

    /**
     * Picks the window from the current time instead of from whichTime, and later checks overwrite
     * earlier ones. For example, a time after morningEndTime but before noonEndTime shows the
     * lunch label and enables the button once noonStartTime has passed. It only ever enables the
     * button, never disables it.
     */
    fun show() {
        if (System.currentTimeMillis() < info!!.morningEndTime) { //当前时间小于吃早饭结束时间
            tvTimeToEat!!.text =
                "吃早饭(" + DateUtil.DateToString(info!!.morningStartTime, "HH:mm") + "~" + DateUtil.DateToString(
                    info!!.morningEndTime,
                    "HH:mm"
                ) + ")"
            if (System.currentTimeMillis() > info!!.morningStartTime) {
                btnClock!!.isEnabled = true
            }
        }
        if (System.currentTimeMillis() < info!!.noonEndTime) {
            if (System.currentTimeMillis() > info!!.morningEndTime) {
                tvTimeToEat!!.text =
                    "吃午饭(" + DateUtil.DateToString(info!!.noonStartTime, "HH:mm") + "~" + DateUtil.DateToString(
                        info!!.noonEndTime,
                        "HH:mm"
                    ) + ")"
                if (System.currentTimeMillis() > info!!.noonStartTime) {
                    btnClock!!.isEnabled = true
                }
            }
        }
        if (System.currentTimeMillis() < info!!.nightEndTime) {
            if (System.currentTimeMillis() > info!!.noonEndTime) {
                tvTimeToEat!!.text =
                    "吃晚饭(" + DateUtil.DateToString(info!!.nightStartTime, "HH:mm") + "~" + DateUtil.DateToString(
                        info!!.nightEndTime,
                        "HH:mm"
                    ) + ")"
                if (System.currentTimeMillis() > info!!.nightStartTime) {
                    btnClock!!.isEnabled = true
                }
            }
        }
    }

    /**
     * l is the time left until the given moment; the timer runs for l multiplied by 1000
     * milliseconds and calls show() every second. A null time throws at the !! assertion.
     */
    private fun eatCountDown(time: Long?) {
        val l = time!! - System.currentTimeMillis()
        eatTimer = object : CountDownTimer(l * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                show()
            }

            override fun onFinish() {
            }
        }
        eatTimer!!.start()
    }

    /**
     * The base class handles the reply first; then the branch is chosen by the API constant
     * carried in the result.
     */
    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        val requestCode = result.requestCode
        if (requestCode == InterfaceHttp.API_MYFANTICKET) {
            dialog!!.dismiss()
            // A null body leaves info null and the screen as it was, apart from the dismissed
            // spinner.
            info = result.obj as FanPInfo?
            if (info != null) {
                updateUI()
            }
        } else if (requestCode == InterfaceHttp.API_FANTICKETCLOCKIN) {
            dialog!!.dismiss()
            // hasClock must be set before the refetch, so that the updateUI it triggers can open
            // the success dialog.
            hasClock = 1
            myFanTicket()
        } else if (requestCode == InterfaceHttp.API_FINDQALIST) {
            // The FAQ body is asserted non-null and cast, so an empty reply throws here.
            qaList = result.obj!! as List<QABean>
            updataList(qaList!!)
        } else if (requestCode == InterfaceHttp.API_FANTICKETSHARE) {
            dialog!!.dismiss()
            // The spinner is dismissed before the follow-up request, which runs without one.
            getFANPShareData()
        } else if (requestCode == InterfaceHttp.API_SHARINGMEALTICKETDATA) {
            try {
                // The cached user goes under FLAG and the share data under FLAG2, both inside a
                // bundle stored in the intent under FLAG; any exception, such as a missing cached
                // user, is only printed.
                val mdaShare = result.obj as FANPDataShare?
                val bundle = Bundle()
                bundle.putSerializable(Constants.FLAG, ComUtil.getUserInfoFromCache(context!!)!!)
                bundle.putSerializable(Constants.FLAG2, mdaShare)
                val intent = Intent(context!!, FANPInviteFriendAct::class.java)
                intent.putExtra(Constants.FLAG, bundle)
                startActivityForResult(intent, 1011)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


    }

    override fun requestData() {}

    /**
     * Any failed request dismisses the spinner. hasClock and info keep their values.
     */
    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    override fun sendMsg(flag: Int, obj: Any?) {

    }

    override fun onDestroy() {
        super.onDestroy()
        if (eatTimer != null) {
            eatTimer!!.cancel()
        }
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.ivBack -> {
                activity!!.finish()
            }
            // The button can only be tapped once updateUI has enabled it inside the active meal
            // window.
            R.id.btnClock -> {
                clock()

            }
            R.id.btnBuyFAN -> {
                // Without loaded data the buy screen is not opened, since it needs info in its
                // bundle.
                if (info == null) {
                    MyToast.show(context!!, "获取数据失败，请退出重试！")
                    return
                }
                val bundle = Bundle()
                bundle.putSerializable(Constants.FLAG, info)
                startActForResult(BuyFanPAct::class.java, 1008, bundle)
            }
            // A share starts only after a successful challenge (status 5) and while the share
            // packet is at status 1; other states ignore the tap.
            R.id.rlShareRedpacket -> {
                if (info != null && info!!.clockInStatus == 5) {
                    if (info!!.shareRedPackageStatus == 1) {
                        share()
                    }
                }
            }

            // info is passed as-is, so the detail screen can receive null if data never loaded.
            R.id.tvFANPDetail -> {
                val bundle = Bundle()
                bundle.putSerializable(Constants.FLAG, info)
                var intent = Intent()
                intent.putExtra(Constants.FLAG, bundle)
                startAct(MyFANPDetailAct::class.java, null, intent)
            }

            R.id.tvFANValue -> {
                val bundle = Bundle()
                bundle.putString(Constants.FLAG, "https://news.example/news/31.html?u=1568975439036")
                var intent = Intent()
                intent.putExtra(Constants.FLAG, bundle)
                startAct(CommomH5Act::class.java, null, intent)
            }

            // The listener dismisses the dialog only for the commit button. qaDialog is assigned
            // below, before any click can reach the listener, so the lateinit is set by then.
            R.id.tvQuestion -> {
                val listener = View.OnClickListener { view ->
                    if (view.id == R.id.jmui_commit_btn) {
                        qaDialog.dismiss()
                    }
                }
                qaDialog = DialogCreator.commomDialog(
                    context!!, listener,
                    "我的饭票收益", "①饭票收益以“FAN”为结算单位\n②“饭票收益”由2部分构成：打卡成功的收益红包+分享红包"
                )
                // The dialog takes 80% of the screen width, e.g. a 1080-pixel screen gives 864,
                // with height wrapping its content.
                qaDialog.window!!.setLayout((mWidth * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                qaDialog.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any nonzero request code returning RESULT_OK lands here; the success dialog opened below
        // uses code 0, so its own result does not loop back into this branch.
        if (resultCode == Activity.RESULT_OK && requestCode != 0) {
            val bundle = Bundle()
            if (info == null) {
                MyToast.show(context!!, "数据异常，请刷新重试")
                return
            }
            // Marks the share packet as received locally without a refetch; the next onResume
            // reload replaces info with server data.
            info!!.shareRedPackageStatus = 2
            bundle.putSerializable(Constants.FLAG, info)
            startActForResult(
                FANPClockSuccDialogAct::class.java,
                0,
                bundle
            )//调打卡成功弹框
            return
        }
    }

    /**
     * A new adapter is built on every call, replacing whatever list was shown.
     */
    fun updataList(dataBeanList: List<QABean>) {
        qaAdapter = QaAdapterThree(context, dataBeanList)
        mlvQa!!.adapter = qaAdapter
    }

    /**
     * Dismissing here keeps the spinner from staying open while the screen is not visible.
     */
    override fun onStop() {
        super.onStop()
        if (dialog != null && dialog!!.isShowing()) {
            dialog!!.dismiss()
        }

    }
}
