/*
 * A ticket-purchase screen: initData reads a FanPInfo from the launching intent's bundle and shows
 * either an empty-stock view or the purchase form. In the meantime a user-info HTTP request runs
 * behind a loading dialog. Typing a count refreshes a power preview that is capped at
 * availableBuyNum. Tapping buy validates the input and passes the info, the user and the count to
 * FANPPaymentWayAct under request code 1008. An OK result from that screen closes this one too.
 * The text watcher dereferences info, so it relies on initData having set it before any typing.
 */
package com.km.nationalcard.ui.fan

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.fan.bean.FanPInfo
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.widget.MoneyTextWatcher
import com.km.nationalcard.widget.RMBInputFilter
import kotlinx.android.synthetic.main.activity_buy_fan.*

import java.math.BigDecimal

class BuyFanPAct(): BaseUnSwipeActivity() {
    /**
     * Created in initView and shown while the user-info request is in flight; dismissed on success
     * or error.
     */
    var dialog: Dialog? = null
    var info: FanPInfo? = null
    /**
     * Stays null until the API_GETUSERINFO reply arrives; the buy click refuses to continue while
     * it is null.
     */
    var userEntity: UserEntity? = null
    var http: InterfaceHttp? = null

    override fun initLayoutId(): Int {
        return R.layout.activity_buy_fan
    }

    override fun initView() {
        setTitle("购买饭票")
        getHeader().setBackgroundResource(R.color.white)
        setHeaderLeft(R.mipmap.nav_back_tongyong)
        setHeaderRightTxt(R.string.fanp_buy_history)
        tvPower.setText("")
        btnBuy.setOnClickListener(this)
        // Empty text disables buy and clears the preview. Otherwise the preview is
        // fanTicketToPower times the typed count, clamped to availableBuyNum. For example, a ratio
        // of 10, an allowance of 5 and a typed 8 show "=50动力".
        etBuyNumber.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                if (CommUtil.isEmpty(p0.toString())) {
                    btnBuy.isEnabled = false
                    tvPower.setText("")
                } else {
                    btnBuy.isEnabled = true
                    if (p0.toString().toInt() > info!!.availableBuyNum) {
                        tvPower.setText("=" + (info!!.fanTicketToPower * info!!.availableBuyNum).toString()  + "动力")
                    }
                    else {
                        tvPower.setText("=" + (info!!.fanTicketToPower * p0.toString().toInt()).toString()  + "动力")
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        getUserInfo()
    }

    override fun initData() {
        val bundle = intent.getBundleExtra(BUNDLE)
        if (bundle != null) {
            info = bundle.getSerializable(Constants.FLAG) as FanPInfo
            // With zero stock the form is hidden and the empty view is shown, so the limiting
            // watcher, filter and hint below are never installed.
            if (info!!.fanTicketStock == 0) {
                layParent.visibility = View.GONE
                layEmpty.visibility = View.VISIBLE
            } else {
                layParent.visibility = View.VISIBLE
                layEmpty.visibility = View.GONE
                etBuyNumber.requestFocus()
                var imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(etBuyNumber, 0)
                tvCanBuyFANPNumber.setText(info!!.fanTicketStock.toString() + "张")
                tvCanGet.setText("每人最多可持有"+info!!.buyMaxNum+"张")
                // A second watcher, added only once stock is known, receives the remaining
                // allowance as a BigDecimal.
                etBuyNumber.addTextChangedListener(MoneyTextWatcher(etBuyNumber, BigDecimal(info!!.availableBuyNum), 0))
                etBuyNumber.filters = arrayOf<InputFilter>(RMBInputFilter())
                etBuyNumber.hint = "您最多可再买${info!!.availableBuyNum}张"
            }
        }
    }


    override fun requestData() {
    }

    override fun updateUI() {
    }

    /**
     * Shows the loading dialog, installs a MyHttpClient bound to this activity as the client, then
     * sends the request. The reply comes back through onRequestSuccess or onRequestError.
     */
    fun getUserInfo() {
        dialog!!.show()
        setClient(MyHttpClient(this, this, getString(R.string.API_GETUSERINFO)))
        http = InterfaceHttp(client)
        //发送网络请求
        http!!.getUserInfo("")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onRightClick() {
        super.onRightClick()
        startAct(FANPBuyRecordAct::class.java)
    }

    /**
     * Hides the keyboard that initData opened on the input before leaving.
     */
    override fun onBackPressed() {
        etBuyNumber.clearFocus()
        var imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etBuyNumber.applicationWindowToken, 0)
        super.onBackPressed()
    }

    override fun onViewClick(view: View) {
        when(view.id){
            R.id.btnBuy->{
                // The checks run in order: empty count, no remaining allowance, zero stock or a
                // count above stock, then user not loaded. The first one that fails shows a toast
                // and stops the purchase.
                if (HyUtil.isEmpty(etBuyNumber.text.toString().trim())) {
                    MyToast.show(this, "请输入饭票数量")
                    return
                }

                if (info!!.availableBuyNum == 0) {
                    MyToast.show(this, "每人最多可持有100张饭票！")
                    return
                }

                if (info!!.fanTicketStock == 0 ||
                    etBuyNumber.text.toString().trim().toInt() > info!!.fanTicketStock) {
                    MyToast.show(this, "库存不足")
                    return
                }

                if (userEntity == null) {
                    MyToast.show(this, "数据异常，请重试")
                    return
                }
                // The payment screen receives the ticket info under FLAG, the user under FLAG3 and
                // the trimmed count under FLAG2.
                var b = Bundle()
                b.putSerializable(Constants.FLAG, info)
                b.putSerializable(Constants.FLAG3, userEntity)
                b.putInt(Constants.FLAG2, etBuyNumber.text.toString().trim().toInt())
                startActForResult(FANPPaymentWayAct::class.java, 1008, b)
            }
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        when(result.requestCode)                                                          //网络请求成功事件
        {
            // Only the user-info reply is handled: it dismisses the dialog, keeps the user for the
            // buy check and stores it through ComUtil.putUserEntity.
            InterfaceHttp.API_GETUSERINFO ->{
                if (dialog!!.isShowing) dialog!!.dismiss()
                userEntity = result.obj as UserEntity?
                ComUtil.putUserEntity(this, userEntity)
            }
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)                                                        //网络请求失败事件
        // Errors only close the dialog, so userEntity stays null and a later buy tap shows the
        // retry toast.
        if (dialog != null) dialog!!.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1008 matches the code used in startActForResult; only RESULT_OK from payment finishes
        // this screen, and any other result leaves it open for another try.
        if (requestCode == 1008 && resultCode == RESULT_OK) {
            finish()
        }
    }

}
