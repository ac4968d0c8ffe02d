/*
 * Lets the user pay for a chosen number of fan tokens and shows what that amount is worth.
 * initData reads the launch bundle, fills in the amounts and requests the payment methods and the
 * FAQ list. A tap on pay creates an order. Depending on the selected method, the order then goes
 * to a pay-info request or to a web payment screen. Every request goes through setClient and the
 * http field and shares one loading dialog, and all results come back through onRequestSuccess,
 * which branches on requestCode.
 */
package com.km.nationalcard.ui.fan

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.bean.QABean
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.fan.adapter.PaymentWayAdapter
import com.km.nationalcard.ui.fan.adapter.QaAdapterThree
import com.km.nationalcard.ui.fan.bean.FanPInfo
import com.km.nationalcard.ui.fan.bean.PaymentWayBean
import com.km.nationalcard.ui.h5.WebPaymentAct
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.DialogCreator
import kotlinx.android.synthetic.main.activity_fan_payment_way.*

import java.math.BigDecimal

/**
 * 在线支付
 */
class FANPPaymentWayAct : BaseUnSwipeActivity() {

    /**
     * The selected payment method, set when the list arrives and changed by the adapter's check
     * callback; while it is null, onViewClick refuses to create an order.
     */
    var payment: PaymentWayBean? = null
    /**
     * Token info from the launch bundle; its fanTicketToPower multiplies fanNumber in every amount
     * shown here.
     */
    var info: FanPInfo? = null
    //自定义购买粉丝令牌数量
    var fanNumber = 0
    /**
     * Loading dialog shown by every request; success branches, onRequestError and onStop dismiss
     * it.
     */
    var dialog: Dialog? = null
    var userEntity: UserEntity? = null

    /**
     * Replaced on every request, together with the client passed to setClient.
     */
    var http: InterfaceHttp? = null

    override fun initView() {
        setTitle("支付挑战")
        header.setBackgroundResource(R.color.white)
        setHeaderLeft(R.mipmap.nav_back_tongyong)
        btnPay.setOnClickListener(this)
        tvProtical.setOnClickListener(this)
        val typeface = Typeface.createFromAsset(assets, "fonts/DIN-Alternate-Bold.ttf")
        tvSignUpAmount.typeface = typeface
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))

        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        // Screen width in pixels, used later to size the confirmation dialog.
        mWidth = dm.widthPixels
    }

    override fun onResume() {
        super.onResume()
        // Order creation disables the pay button, so coming back to this screen enables it again.
        btnPay.isEnabled = true
    }

    override fun requestData() {
    }

    override fun initData() {
        // Bundle keys are FLAG for the token info, FLAG3 for the user and FLAG2 for the count;
        // without the bundle nothing is loaded or shown.
        intent.getBundleExtra(BUNDLE)?.let {
            info = it.getSerializable(Constants.FLAG) as FanPInfo
            userEntity = it.getSerializable(Constants.FLAG3) as UserEntity
            fanNumber = it.getInt(Constants.FLAG2)
            if (info != null) {
                getPaymentWay()
                getFaq()
                // For example, fanNumber 5 and fanTicketToPower 20 show 100.
                tvSignUpAmount.text = (fanNumber * info!!.fanTicketToPower).toString()
            }

            if (userEntity != null) {
                // The currency rate comes from ComUtil's stored user, not the bundled one: with
                // 100 and a rate of 0.5 this shows about ¥50, and the daily line multiplies that
                // by profitRateDaily, so 0.01 gives ¥0.5.
                tvToRMB.text = "≈¥ " + Arith.numberFormatRMB(Arith.multiply(
                    BigDecimal(fanNumber * info!!.fanTicketToPower),
                    ComUtil.getUserEntity(this)!!.balanceToCurrency
                ))
                //每天稳赚
                tvDayRMB.text = "每天稳赚¥" + Arith.numberFormatRMB(Arith.multiply(
                    Arith.multiply(
                        BigDecimal(fanNumber * info!!.fanTicketToPower),
                        ComUtil.getUserEntity(this)!!.balanceToCurrency
                    ),
                    info!!.profitRateDaily
                ))
            }

        }
    }

    /**
     * Its result arrives in the API_FINDNEWPAYMENTMETHOD branch.
     */
    fun getPaymentWay() {
        dialog!!.show()
        setClient(MyHttpClient(this, this, getString(R.string.API_FINDNEWPAYMENTMETHOD)))
        http = InterfaceHttp(client)
        http!!.findPaymentMethodFAN()
    }

    /**
     * Sends the token code, the selected method and the count; the success branch receives the new
     * order id.
     */
    fun create() {
        dialog!!.show()
        setClient(MyHttpClient(this, this, getString(R.string.API_CREATEFANTICKETORDER)))
        http = InterfaceHttp(client)
        http!!.createFANPOrder(info!!.fanticketCode, payment!!.paymentMethod, fanNumber)
    }

    /**
     * Its success opens the confirmation dialog that ends this screen.
     */
    fun payInfo(orderNo: String) {
        dialog!!.show()
        setClient(MyHttpClient(this, this, getString(R.string.API_PAYINFO)))
        http = InterfaceHttp(client)
        http!!.payInfo(orderNo, 2)
    }

    var qaList: List<QABean>? = null
    /**
     * Requests the question list for the single id given; the result fills mlvQa through
     * updataList.
     */
    fun getFaq() {
        dialog!!.show()
        setClient(MyHttpClient(this, this, getString(R.string.API_FINDQALIST)))
        http = InterfaceHttp(client)
        http!!.findAppAnswer(arrayListOf(
            108))
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            // Paying needs a selected method first.
            R.id.btnPay -> {
                if (payment == null) {
                    MyToast.show(this, "请勾选支付方式")
                    return
                }
                create()
            }
        }
    }

    /**
     * Created in the API_PAYINFO branch and dismissed only by its own click listener.
     */
    lateinit var mDialog: Dialog
    /**
     * Set in initView from the display metrics.
     */
    internal var mWidth: Int = 0

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)

        when (result.requestCode) {
            InterfaceHttp.API_FINDNEWPAYMENTMETHOD -> {
                dialog!!.dismiss()
                val payments = result.obj as List<PaymentWayBean>?
                for (i in payments!!.indices) {
                    payments[i].checked = 0
                    if (payments[i].paymentMethod == 4) {
                        payments[i].checked = 1
                        payment = payments[i]
                    }
                }
                val adapter = PaymentWayAdapter(this, payments)
                // Makes the picked method the only checked entry and redraws the list.
                adapter.setCheckListener(object : PaymentWayAdapter.onCheckListener {
                    override fun check(payment: PaymentWayBean) {
                        this@FANPPaymentWayAct.payment = payment
                        for (i in payments.indices) {
                            if (payment.paymentMethod == payments[i].paymentMethod) {
                                payments[i].checked = 1
                            } else {
                                payments[i].checked = 0
                            }
                        }
                        adapter.notifyDataSetChanged()
                    }
                })
                mulvList.adapter = adapter
            }
            InterfaceHttp.API_CREATEFANTICKETORDER -> {
                dialog!!.dismiss()
                val orderId = result.obj as String?
                if (payment!!.paymentMethod == 1 || payment!!.paymentMethod == 4) {
                    payInfo(orderId!!)
                } else {
                    //跳转到H5支付界面
                    val bundle = Bundle()
                    bundle.putString(
                        Constants.FLAG,
                        Config.payment(getString(R.string.Environment)) + orderId
                                + "?token=" + ComUtil.getUserToken(this@FANPPaymentWayAct) + "&type=2"
                    )
                    startActForResult(
                        WebPaymentAct::class.java, 100, bundle
                    )
                }
                // Disabled on both paths; onResume or a request error enables it again.
                btnPay.isEnabled = false
            }
            InterfaceHttp.API_PAYINFO -> {
                dialog!!.dismiss()
                btnPay.isEnabled = false
                // Only btnKnow reacts: it closes the dialog and returns RESULT_OK to the caller.
                val signDialog = View.OnClickListener { v ->
                    when (v.id) {
                        R.id.btnKnow -> {
                            mDialog.dismiss()
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                }
                // The dialog's amount uses the same formula as tvDayRMB.
                mDialog = DialogCreator.signUpDialog2(
                    this, signDialog, fanNumber,
                    Arith.multiply(
                        Arith.multiply(
                            BigDecimal(fanNumber * info!!.fanTicketToPower),
                            ComUtil.getUserEntity(this)!!.balanceToCurrency
                        ),
                        info!!.profitRateDaily
                    )
                )
                // Dialog width is 80% of the screen, e.g. 1080 px gives 864 px.
                mDialog.window!!.setLayout((mWidth * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                mDialog.show()
            }
            InterfaceHttp.API_FINDQALIST -> {
                dialog!!.dismiss()
                qaList = result.obj!! as List<QABean>
                updataList(qaList!!)
            }
        }
    }

    /**
     * Only a RESULT_OK from request 100, the web payment, closes this screen with RESULT_OK as
     * well.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 100) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Lets the user try again after any failed request.
     */
    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        dialog!!.dismiss()
        btnPay.isEnabled = true
    }

    var qaAdapter: QaAdapterThree? = null
    /**
     * Builds a fresh adapter on every call instead of updating the old one.
     */
    fun updataList(dataBeanList: List<QABean>) {
        qaAdapter = QaAdapterThree(
            this,
            dataBeanList
        )
        mlvQa.setAdapter(qaAdapter)
    }

    /**
     * Hides the loading dialog once the screen is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_fan_payment_way
    }

    override fun updateUI() {

    }
}
