/*
 * Lets the user exchange their wallet balance for cash. On load it requests user info, then keeps
 * the wallet and exchange rate, shows the available and locked balances, and sets up amount input
 * handling. Typing an amount enables the button and shows a converted preview; pressing it sends
 * the negated amount to the exchange API. Both requests reuse the inherited `client` field, the
 * `http` field and the loading dialog. Responses are told apart by request code, and a successful
 * exchange opens CashBalanceAct and closes this screen.
 */
package com.km.nationalcard.ui.me.wallet

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.bean.BalanceToCurrencyRate
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.bean.UserWallet
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.StringUtil
import com.km.nationalcard.widget.PowerInputFilter
import com.km.nationalcard.widget.PowerTextWatcher
import kotlinx.android.synthetic.main.activity_change_cash.*
import java.math.BigDecimal

class ChangeCashAct : BaseUnSwipeActivity() {
    /**
     * Stays null until the user-info response arrives; the fill-all click returns early while it
     * is null.
     */
    var userWallet: UserWallet? = null
    /**
     * Built from the user-info response; until then typing enables the button but shows no
     * preview.
     */
    var balanceToCurrencyRate: BalanceToCurrencyRate? = null
    var http: InterfaceHttp? = null
    var dialog: Dialog? = null

    override fun initView() {
        setTitle("换现金")
        header.setBackgroundResource(R.color.white)
        setHeaderLeft(R.mipmap.nav_back_tongyong)
        setHeaderRightTxt(R.string.change_history)
        btnChange.setOnClickListener(this)
        tvAllIn.setOnClickListener(this)
        var typeface: Typeface = Typeface.createFromAsset(assets, "fonts/DIN-Alternate-Bold.ttf")
        tvCanUsePower.setTypeface(typeface)
        tvLockPower.setTypeface(typeface)
        tvEqaul.setVisibility(View.GONE)
        etChangeMoney.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Empty text disables the exchange button and hides the preview.
            override fun afterTextChanged(p0: Editable?) {
                if (CommUtil.isEmpty(p0.toString())) {
                    btnChange.setEnabled(false)
                    tvEqaul.setVisibility(View.GONE)
                } else {
                    btnChange.setEnabled(true)
                    if (balanceToCurrencyRate != null) {
                        // a lone decimal point is not a valid amount
                        if (p0.toString().length == 1 && p0.toString().contains(".")) {
                            etChangeMoney.setText("")
                            return
                        }
                        tvEqaul.setVisibility(View.VISIBLE)
                        // The preview multiplies the trimmed input by the loaded rate; for
                        // example, 10 at a rate of 0.5 gives 5, which is then formatted by
                        // numberFormatRMB.
                        tvEqaul.setText("≈¥ " + Arith.numberFormatRMB(Arith.multiply(etChangeMoney.getText().toString().trim().toBigDecimal(), balanceToCurrencyRate!!.balanceToCurrency)))
                    }
                }
            }

        })
        // change and getUserInfo call dialog!!.show(), so this dialog must be created before
        // either request runs.
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
    }

    override fun initData() {
        intent.getBundleExtra(Constants.FLAG)
        getUserInfo()
    }

    fun change() {
        dialog!!.show()
        // Each request builds a new client for its API path, replacing the shared one; the request
        // code in the response tells the two calls apart.
        client = MyHttpClient(this, this, getString(R.string.API_BALANCETOCURRENCY))
        http = InterfaceHttp(client)
        // The amount is sent with a leading minus sign, so an input of "100" is sent as "-100".
        http!!.balanceToCurrency("-" + etChangeMoney.getText().toString().trim())
    }

    fun getUserInfo() {
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_GETUSERINFO))
        http = InterfaceHttp(client)
        http!!.getUserInfo("")
    }

    override fun requestData() {
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_change_cash
    }

    override fun onStop() {
        super.onStop()
    }

    override fun updateUI() {
    }

    override fun onRightClick() {
        super.onRightClick()
        startAct(ExchangeHistoryAct::class.java)
    }


    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.tvAllIn -> {
                if (userWallet == null) {
                    return
                }
                // The balance is formatted and stripped only to test its sign; zero or a negative
                // balance leaves the field unchanged.
                var balance = Arith.numberFormatPower(userWallet!!.balance!!.toPlainString().toBigDecimal().stripTrailingZeros())
                if (balance.toBigDecimal() <= BigDecimal.ZERO) {
                    return
                }
                // The field gets the full unformatted balance, not the formatted value checked
                // above.
                etChangeMoney.setText(userWallet!!.balance!!.toPlainString())
            }
            R.id.btnChange -> {
                // This check blocks a request with an empty or blank amount.
                if (HyUtil.isEmpty(etChangeMoney.getText().toString().trim())) {
                    MyToast.show(this, "请输入动力数")
                    return
                }
                change()
            }
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        if (result.requestCode == InterfaceHttp.API_BALANCETOCURRENCY) {
            dialog!!.dismiss()
            MyToast.show(this, "兑换成功")
            var bundle = Bundle()
            // The wallet is wrapped in a Bundle under Constants.FLAG and put into the intent extra
            // under the same key, for CashBalanceAct to read.
            bundle.putSerializable(Constants.FLAG, userWallet)
            var intent = Intent()
            intent.putExtra(Constants.FLAG, bundle)
            startAct(CashBalanceAct::class.java, null, intent)
            finish()

        } else if (result.requestCode == InterfaceHttp.API_GETUSERINFO) {
            dialog!!.dismiss()
            // The response object is forced non-null, so a user-info result without an object
            // throws here.
            val userEntity = (result.obj as UserEntity?)!!
            userWallet = userEntity.userWallet
            balanceToCurrencyRate = BalanceToCurrencyRate()
            balanceToCurrencyRate!!.balanceToCurrency = userEntity.balanceToCurrency
            // A comma is appended so that the available balance reads as the start of a pair with
            // the locked balance shown next.
            tvCanUsePower.setText(StringUtil.replaceZero(Arith.numberFormatPower(userWallet!!.balance)) + ",")
            tvLockPower.setText(StringUtil.replaceZero(Arith.numberFormatPower(userWallet!!.balanceLock)))
            // The watcher is given the formatted available balance as a BigDecimal along with 0.
            // Each user-info response adds another watcher, alongside the preview watcher added in
            // initView.
            etChangeMoney.addTextChangedListener(PowerTextWatcher(etChangeMoney, StringUtil.replaceZero(Arith.numberFormatPower(userWallet!!.balance)).toBigDecimal(), 0))
            // Assigning the array replaces any filters set earlier, including those from layout
            // attributes.
            etChangeMoney.filters = arrayOf<InputFilter>(PowerInputFilter())
        }

    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // Whichever request fails, the loading dialog is dismissed so the screen does not stay
        // blocked.
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }
}
