/*
 * Shows the details of one red packet, fetched by an order number passed in the launching intent.
 * initData reads the bundle and picks one of two fetch methods. Each fetch method shows a loading
 * dialog, points the inherited client at an endpoint and sends the request. onRequestError and
 * onRequestSuccess dismiss that dialog, and on success the views are filled from the returned
 * RedPacketStatu. Because `dialog` is set only by the fetch methods, a fetch must run before any
 * request callback.
 */
package com.km.nationalcard.ui.personal

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.widget.CircleImageView
import com.km.nationalcard.R
import com.km.nationalcard.bean.RedPacketStatu
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.utils.DialogCreator

class PersonalRedPacketDetailAct : BaseUnSwipeActivity() {
    /**
     * Created by each fetch method and dismissed in the callbacks. onRequestSuccess uses `!!`, so
     * a success callback that arrives before any fetch throws.
     */
    var dialog: Dialog? = null
    var http: InterfaceHttp? = null
    override fun onViewClick(v: View) {}
    override fun initLayoutId(): Int {
        return R.layout.activity_personal_red_packet_detail
    }

    override fun initView() {
        setTitle(R.string.power_rep)
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
    }

    /**
     * Replaces `client` and `http` on each call, so only the most recent request's client is kept.
     */
    fun getRedpacket(orderNo: String) {
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        dialog!!.show()
        client = com.km.nationalcard.common.MyHttpClient(this, this,
                getString(R.string.API_FRIENDREDPACKETRECEIVE))
        http = InterfaceHttp(client)
        http!!.getFriendRedPacket(orderNo, false)
    }

    /**
     * Sends the same `getFriendRedPacket(orderNo, false)` call as getRedpacket. The only
     * difference is the endpoint string resource handed to the client.
     */
    fun getBalanceRedpacket(orderNo: String) {
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        dialog!!.show()
        client = com.km.nationalcard.common.MyHttpClient(this, this,
                getString(R.string.API_POWERREDPACKETRECEIVE))
        http = InterfaceHttp(client)
        http!!.getFriendRedPacket(orderNo, false)
    }

    override fun initData() {
        // With no bundle, no request is sent and no dialog is created, so the layout keeps its
        // defaults.
        val bun = intent.getBundleExtra(Constants.FLAG)
        if (bun != null) {
            val orderNo = bun.getString(Constants.FLAG)
            // `getInt` returns 0 when the key is absent, so a bundle without FLAG2 also goes to
            // getRedpacket. Any nonzero value, for example 1, goes to getBalanceRedpacket. A
            // missing order number throws at the `!!`.
            if (bun.getInt(Constants.FLAG2) == 0) {
                this.getRedpacket(orderNo!!)
            } else {
                this.getBalanceRedpacket(orderNo!!)
            }
        }
    }

    override fun requestData() {}
    override fun updateUI() {}
    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // Uses a safe call here, unlike the `!!` in onRequestSuccess.
        dialog?.dismiss()
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        dialog!!.dismiss()
        // A null result object skips every view update. Only the dialog is dismissed.
        val statu: RedPacketStatu? = result.getObj() as RedPacketStatu?
        if (statu != null) {
            val civPhoto: CircleImageView = findViewById(R.id.civPhoto)
            ComUtil.displayImage(civPhoto, statu.photo!!)
            findViewById<TextView>(R.id.tvName).setText(statu.nickname)
            findViewById<TextView>(R.id.tvNotice).setText(statu.remarks)
            findViewById<TextView>(R.id.tvTotalMoney).setText(Arith.numberFormat3(statu.money))
            val info: UserInfo = ComUtil.getUserInfoFromCache(this)!!
            // Requires a non-null cached user id that equals the packet's userId. When they match,
            // the money row is hidden and fixed text is shown. A null id falls to the else branch.
            if (info.userId != null && info.userId == statu.userId) {
                findViewById<LinearLayout>(R.id.layMoney).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tvRsp).setText("的动力紅包")
            } else {
                findViewById<TextView>(R.id.tvRsp).setText(getString(R.string.send_power_rep))
            }
            // Statuses 0 and 1 both show the wait layout with the formatted money, and 1 also
            // hides the money row. Status 2 shows the receiver layout. Status 3 shows the overdue
            // string. Any other value leaves these views untouched.
            if (statu.status == 0) {
                findViewById<LinearLayout>(R.id.layWait).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.layUser).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tvHowMon).setText(
                        getString(R.string.rp_wait, Arith.numberFormat3(statu.money)))
            } else if (statu.status == 1) {
                findViewById<LinearLayout>(R.id.layWait).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.layUser).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.layMoney).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tvHowMon).setText(
                        getString(R.string.rp_wait, Arith.numberFormat3(statu.money)))
            } else if (statu.status == 2) {
                findViewById<LinearLayout>(R.id.layWait).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.layUser).setVisibility(View.VISIBLE)
                val civRecPho: com.km.nationalcard.widget.CircleImageView = findViewById(R.id.civRecPho)
                ComUtil.displayImage(civRecPho, statu.receivePhoto!!)
                findViewById<TextView>(R.id.tvUser).setText(statu.receiveNickname)
                findViewById<TextView>(R.id.tvPower).setText(Arith.numberFormat3(statu.money))
                // An empty `over` makes the view INVISIBLE rather than GONE, so it keeps its
                // layout space.
                if (HyUtil.isNoEmpty(statu.over)) {
                    findViewById<TextView>(R.id.tvShowDetail).setText(statu.over)
                    findViewById<TextView>(R.id.tvShowDetail).setVisibility(View.VISIBLE)
                } else {
                    findViewById<TextView>(R.id.tvShowDetail).setVisibility(View.INVISIBLE)
                }
                // Type 0 selects one fixed label, and every other value selects the second.
                if (statu.type == 0) {
                    findViewById<TextView>(R.id.tvSaveTo).setText("已存入钱包-挑战金")
                } else {
                    findViewById<TextView>(R.id.tvSaveTo).setText("已存入钱包-余额")
                }
            } else if (statu.status == 3) {
                findViewById<LinearLayout>(R.id.layWait).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.layUser).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tvHowMon).setText(getString(R.string.overdue))
            }
            // Runs for every status, including values matched by no branch above.
            findViewById<TextView>(R.id.tvnot).setText(statu.expirationDescription)
        }
    }
}
