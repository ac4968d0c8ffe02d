/*
 * Shows the user's wallet amounts, taken from a UserWallet passed in the starting intent, and
 * opens a detail screen for each amount. initData fills the values, creates the loading dialog and
 * then fires two requests: the transaction-type list and the Q&A text. Both replies come back
 * through onRequestSuccess and are told apart by request code. The dialog is opened for the first
 * request and closed when its reply or any error arrives. Each row click starts PowerListAct with
 * a different integer under Constants.FLAG, except the lock-balance row.
 */
package com.km.nationalcard.ui.me

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.bean.QABean
import com.km.nationalcard.bean.TransactionType
import com.km.nationalcard.bean.UserWallet
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.DialogCreator

import java.math.BigDecimal

/**
 * 描述： 我的钱包
 */
class PowerValueAct : BaseUnSwipeActivity() {


    /**
     * Stays null when the intent carries no bundle; the detail screens get only row indexes, never
     * this object.
     */
    var wallet: UserWallet? = null
    var http: InterfaceHttp? = null
    var dialog: Dialog? = null
    /**
     * Sent as the argument list of the record-type request in getTransationType.
     */
    val transaction_type = arrayListOf("transaction_type")

    override fun initLayoutId(): Int {
        return R.layout.activity_power_value
    }

    override fun initView() {
        setTitle(getString(R.string.my_wallet))
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)

        findViewById<RelativeLayout>(R.id.rlPowerValue).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlChallenger).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlGroupInspire).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlLockBalance).setOnClickListener(this)

        // One font is loaded from assets and shared by all four amount views so the numbers look
        // alike.
        val typeface = Typeface.createFromAsset(assets, "fonts/DIN-Alternate-Bold.ttf")
        (findViewById<View>(R.id.tvValue) as TextView).typeface = typeface
        (findViewById<View>(R.id.tvChallengerValue) as TextView).typeface = typeface
        (findViewById<View>(R.id.tvLockBalance) as TextView).typeface = typeface
        (findViewById<View>(R.id.tvGroupInspireValue) as TextView).typeface = typeface
    }

    override fun initData() {
        // The wallet is read as a Serializable under Constants.FLAG inside a bundle stored under
        // the same key.
        val re = intent.getBundleExtra(Constants.FLAG)
        if (re != null) {
            wallet = re.getSerializable(Constants.FLAG) as UserWallet
            (findViewById<View>(R.id.tvValue) as TextView).text = Arith.numberFormat3(wallet!!.balance)//权利值
            (findViewById<View>(R.id.tvChallengerValue) as TextView).text = Arith.numberFormat3(wallet!!.balanceLock)//挑战权重
            (findViewById<View>(R.id.tvGroupInspireValue) as TextView).text = Arith.numberFormat3(wallet!!.inspire)//激励仓
            // A bonus of zero or below hides the whole lock-balance row, so it can't be clicked;
            // for example, a bonus of 0 gives compareTo 0 and the row is hidden.
            if (wallet!!.bonus.compareTo(BigDecimal.ZERO) <= 0) {
                (findViewById<View>(R.id.rlLockBalance) as RelativeLayout).visibility = View.GONE
            } else {
                (findViewById<View>(R.id.tvLockBalance) as TextView).text = Arith.numberFormat3(wallet!!.bonus)
            }
            wallet!!.userCandy.compareTo(BigDecimal.ZERO)
        }
        // The dialog must exist before getTransationType, which calls show on it at once.
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        getTransationType()
        getQA()
    }


    /**
     * Shows the loading dialog, then asks for the record types; the reply is stored by
     * onRequestSuccess under request code 1000.
     */
    fun getTransationType() {
        dialog!!.show()
        client = MyHttpClient(getContext()!!, this, getString(R.string.API_GETCOUNTRY))
        if (http == null) {
            http = InterfaceHttp(client!!)
        }
        http!!.getRecordTypes(transaction_type)
    }

    /**
     * Builds a fresh client and InterfaceHttp and asks for the answers whose argument list holds
     * the single value 4.
     */
    fun getQA() {
        client = MyHttpClient(this, this, getString(R.string.API_FINDQALIST))
        http = InterfaceHttp(client!!)
        val list = arrayListOf(4)
        http!!.findAppAnswer(list)
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        // Only this branch dismisses the dialog on success; the Q&A reply leaves it as it is.
        if (result.requestCode == 1000) {//货币类型
            dialog!!.dismiss()
            val type = result.obj as TransactionType
            ComUtil.putTransationType(this, type)
        } else if (result.requestCode == InterfaceHttp.API_FINDQALIST) {
            // A null or empty list leaves tvQAContent as the layout set it.
            if (result.obj != null) {
                val list = result.obj as List<QABean>
                if (list.size > 0) {
                    // Answers are joined in order, each followed by a newline; answers "A" and "B"
                    // give "A\nB\n" before HTML parsing.
                    var qa = ""
                    for (i in list.indices) {
                        val bean = list[i]
                        qa += bean.answer + "\n"
                    }
                    (findViewById<View>(R.id.tvQAContent) as TextView).text = Html.fromHtml(qa)
                }
            }
        }
    }

    /**
     * Any failed request closes the dialog, whichever call it came from.
     */
    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }


    override fun updateUI() {}

    override fun requestData() {

    }

    /**
     * Rows map to list index 0 for the amount, 1 for the challenger amount and 3 for the inspire
     * amount, each sent in a bundle under Constants.FLAG.
     */
    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.rlPowerValue//权利值
            -> {
                val b = Bundle()
                b.putInt(Constants.FLAG, 0)
                val i = Intent()
                i.putExtra(Constants.FLAG, b)
                startAct(PowerListAct::class.java, null, i)
            }
            R.id.rlChallenger//挑战收益
            -> {
                val bb = Bundle()
                bb.putInt(Constants.FLAG, 1)
                val ii = Intent()
                ii.putExtra(Constants.FLAG, bb)
                startAct(PowerListAct::class.java, null, ii)
            }
            R.id.rlGroupInspire//激励仓
            -> {
                val bb = Bundle()
                bb.putInt(Constants.FLAG, 3)
                val ii = Intent()
                ii.putExtra(Constants.FLAG, bb)
                startAct(PowerListAct::class.java, null, ii)
            }
            R.id.rlLockBalance//锁仓
            -> startAct(LockBalanceAct::class.java)
        }
    }

}
