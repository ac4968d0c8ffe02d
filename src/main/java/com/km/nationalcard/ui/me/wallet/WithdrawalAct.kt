/*
 * Shows a wallet withdrawal screen that sends the entered amount to the bound Alipay account. Each
 * resume fetches the user profile and the FAQ list. Every request replaces the shared client and
 * http objects, and onRequestSuccess routes each reply by requestCode: the profile fills the bind
 * status and balance and rebuilds the amount watcher, the FAQ list is stored for the help dialog,
 * and a successful withdrawal opens an H5 detail page and closes this screen.
 */
package com.km.nationalcard.ui.me.wallet

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.bean.BillDetailBean
import com.km.nationalcard.bean.QABean
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.h5.CommomH5Act
import com.km.nationalcard.ui.me.VertifyAct
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.utils.StringUtil
import com.km.nationalcard.widget.MoneyTextWatcher
import com.km.nationalcard.widget.RMBInputFilter
import kotlinx.android.synthetic.main.activity_withdrawal.*

import java.math.BigDecimal

class WithdrawalAct : BaseUnSwipeActivity() {
    /**
     * Loading dialog, shown only by getFaq and dismissed on the FAQ reply or on any request error.
     */
    var dialog: Dialog? = null
    /**
     * Assigned only when the help icon is tapped and qaList has an entry, so it is never read
     * before that.
     */
    lateinit var qaDialog: Dialog
    var http: InterfaceHttp? = null
    /**
     * Screen width in pixels, used to make the help dialog 80% wide; for example 1080 gives 864.
     */
    internal var mWidth: Int = 0
    var qaList: List<QABean>? = null
    var userEntity: UserEntity? = null
    /**
     * Kept so a later profile reply can remove the old watcher before adding a new one, so
     * watchers do not pile up across resumes.
     */
    private var moneyWatcher: MoneyTextWatcher? = null

    override fun initLayoutId(): Int {
        return R.layout.activity_withdrawal
    }

    override fun initView() {
        setTitle("提现")
        header.setBackgroundResource(R.color.white)
        setHeaderLeft(R.mipmap.nav_back_tongyong)
        setHeaderRightTxt(R.string.withdrawal_history)
        btnWithdrawal.setOnClickListener(this)
        tvAllIn.setOnClickListener(this)
        ivWithdrawalQa.setOnClickListener(this)
        etWithdrawalMoney.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs on every edit, including the setText("") after a withdrawal, so the button is
            // enabled only while the field has text.
            override fun afterTextChanged(s: Editable?) {
                if (CommUtil.isEmpty(s.toString())) {
                    btnWithdrawal.isEnabled = false
                } else {
                    btnWithdrawal.isEnabled = true
                }
            }
        })

        val outSize = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outSize)
        mWidth = outSize.widthPixels
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
    }

    override fun initData() {}

    override fun requestData() {}

    override fun updateUI() {

    }

    fun getUserInfo() {
        client = MyHttpClient(this, this, getString(R.string.API_GETUSERINFO))
        http = InterfaceHttp(client)
        http!!.getUserInfo("")
    }


    /**
     * Sends the trimmed field text; the click handler only checks that it is not blank.
     */
    fun withdraw() {
        client = MyHttpClient(this, this, getString(R.string.API_WITHDRAW))
        http = InterfaceHttp(client)
        val money = etWithdrawalMoney.text.toString()
        http!!.withdraw("", 1, money.trim())
    }

    /**
     * The loading dialog must exist here, because initView creates it before any resume.
     */
    fun getFaq() {
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_FINDQALIST))
        http = InterfaceHttp(client)
        http!!.findAppAnswer(arrayListOf(4))
    }

    /**
     * Both requests run on every resume, so returning from VertifyAct refreshes the bind status.
     */
    override fun onResume() {
        super.onResume()
        getUserInfo()
        getFaq()
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        val requestCode = result.requestCode
        if (requestCode == InterfaceHttp.API_GETUSERINFO) {
            userEntity = result.obj as UserEntity?
            if (!CommUtil.isEmpty(userEntity!!.user!!.alipayAccount)) {
                tvBindStatu.text = userEntity!!.user!!.alipayAccount
                tvBindStatu.visibility = View.GONE
                cbHasAlipy.visibility = View.VISIBLE
                layAlipy.setOnClickListener(null)
            } else {
                tvBindStatu.text = "未绑定"
                tvBindStatu.visibility = View.VISIBLE
                cbHasAlipy.visibility = View.GONE
                layAlipy.setOnClickListener(this)
            }

            tvCanUsePower.text = StringUtil.replaceZero(Arith.numberFormatRMB(userEntity!!.userWallet!!.currency))
            // The new watcher gets the same formatted balance that is shown in tvCanUsePower, as a
            // BigDecimal.
            moneyWatcher?.let { etWithdrawalMoney.removeTextChangedListener(it) }
            val watcher = MoneyTextWatcher(etWithdrawalMoney, BigDecimal(StringUtil.replaceZero(Arith.numberFormatRMB(userEntity!!.userWallet!!.currency))), 0)
            moneyWatcher = watcher
            etWithdrawalMoney.addTextChangedListener(watcher)
            // setFilters replaces any earlier filters, so RMBInputFilter is the only one.
            etWithdrawalMoney.setFilters(arrayOf<InputFilter>(RMBInputFilter()))
        } else if (requestCode == InterfaceHttp.API_WITHDRAW) {
            // Clearing the field triggers the watcher above, which disables the button again.
            if (!HyUtil.isEmpty(etWithdrawalMoney.text.toString().trim())) {
                etWithdrawalMoney.setText("")
            }
            val billDetailBean = result.obj as BillDetailBean?
            MyToast.show(this, "提现申请成功")
            val b = Bundle()
            // The detail URL is the environment's base, then the transferNo, then the user token
            // as a query parameter.
            b.putString(Constants.FLAG, Config.getWithdrawDetail(getString(R.string.Environment)) + billDetailBean!!.transferNo + "?token="+ ComUtil.getUserToken(this))
            val intent = Intent()
            intent.putExtra(Constants.FLAG, b)
            startAct(CommomH5Act::class.java, null, intent)
            // Finishing here means going back from the H5 page skips this screen.
            finish()
        } else if (requestCode == InterfaceHttp.API_FINDQALIST) {
            dialog!!.dismiss()
            // Unchecked cast; the list reply is trusted to hold QABean items.
            qaList = result.obj!! as List<QABean>
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // Error replies from any of the three requests close the loading dialog.
        if (dialog != null)
            dialog!!.dismiss()
    }

    override fun onRightClick() {
        super.onRightClick()
        startAct(WithdrawalHistoryAct::class.java)
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            // Text made only of spaces enables the button but is refused here after trimming.
            R.id.btnWithdrawal -> if (CommUtil.isEmpty(etWithdrawalMoney.text.toString().trim())) {
                MyToast.show(this, "请输入金额")
                return
            } else {
                withdraw()
            }
            R.id.layAlipy -> {
                // If the profile has not loaded yet, it is fetched and the tap is dropped, so the
                // user has to tap again.
                if (userEntity == null) {
                    getUserInfo()
                    return
                }
                val b = Bundle()
                b.putSerializable(Constants.FLAG2, userEntity!!.user)
                b.putString(Constants.FLAG3, "bind_alipay_account")
                // FLAG becomes 2 when an email exists and is then overwritten with 1 when a phone
                // exists, so the phone takes priority; with neither, FLAG is not set.
                if (!CommUtil.isEmpty(userEntity!!.user!!.email))
                    b.putInt(Constants.FLAG, 2)
                if (!CommUtil.isEmpty(userEntity!!.user!!.mobilePhone))
                    b.putInt(Constants.FLAG, 1)
                val intent = Intent()
                intent.putExtra(Constants.FLAG, b)
                startAct(VertifyAct::class.java, null, intent)
            }
            R.id.tvAllIn -> {
                try {
                    // Fills the field with the balance formatted by numberFormatPower; any
                    // exception, such as a profile that has not loaded, is only printed.
                    etWithdrawalMoney.setText(Arith.numberFormatPower(userEntity!!.userWallet!!.currency))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.ivWithdrawalQa -> {
                val listener = View.OnClickListener { v ->
                    when (v.id) {
                        R.id.jmui_commit_btn -> qaDialog.dismiss()
                    }
                }
                // Only the first FAQ entry is shown; a null or empty list makes the tap do
                // nothing.
                val qa = qaList?.firstOrNull() ?: return
                qaDialog = DialogCreator.withdrawalDialog(this, listener,
                        qa.question, qa.answer)
                qaDialog.window!!.setLayout((mWidth * 0.8).toInt(), FrameLayout.LayoutParams.WRAP_CONTENT)
                qaDialog.show()
            }
        }
    }


}
