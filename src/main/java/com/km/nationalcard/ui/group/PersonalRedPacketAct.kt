/*
 * Shows a personal red packet in a window sized like a dialog, and lets the user claim it over
 * HTTP. The packet is a serialized RedPacketStatu read from the launching intent's bundle.
 * initView sizes the window and wires the close and receive buttons, and initData fills the texts.
 * Pressing receive calls getRedpacket, and the server's answer returns through onRequestSuccess or
 * onRequestError. redPackState is shared state: initData must have loaded it before a claim is
 * sent.
 */
package com.km.nationalcard.ui.group

import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import com.hy.frame.bean.ResultInfo
import com.hy.http.IMyHttpListener
import com.km.nationalcard.R
import com.km.nationalcard.bean.RedPacketStatu
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.DensityUtil
import kotlinx.android.synthetic.main.activity_red_packet_personal.*

class PersonalRedPacketAct : FragmentActivity(), IMyHttpListener {
    var client: MyHttpClient? = null
    var http: InterfaceHttp? = null
    var redPackState: RedPacketStatu? = null
    var redPackDetail: RedPacketStatu? = null
    var redPacketType: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_packet_personal)
        initView()
        initData()
    }

    fun initView() {
        val dialogWindow: Window = getWindow() //对话框所在窗体
        val attributes: WindowManager.LayoutParams = dialogWindow.getAttributes()
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL) //垂直居中
        // Integer division truncates: on a 1080 px wide screen the width is 1080*64/100 = 691 px.
        attributes.width = DensityUtil.getWidth(this) * 64 / 100
        attributes.height = DensityUtil.getHeight(this) * 63 / 100
        dialogWindow.setAttributes(attributes)

        //设置红包金额的字体
        val typeface = Typeface.createFromAsset(getAssets(), "fonts/DIN-Alternate-Bold.ttf")
        tvMoney.setTypeface(typeface)
        ivClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@PersonalRedPacketAct.finish()
            }

        })
        btnReceive.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getRedpacket()
            }

        })

    }

    fun initData() {
        var intent = getIntent()
        var bundle = intent.getBundleExtra(Constants.FLAG)
        // Without the bundle, the texts keep their layout defaults and the buttons keep their
        // layout visibility.
        if (bundle != null) {
            redPackState = bundle.getSerializable(Constants.FLAG) as RedPacketStatu
            tvMoney.setText(Arith.numberFormat3(redPackState!!.money))
            tvNotice.setText(redPackState!!.remarks)
            tvFrom.setText("来自：${redPackState!!.groupName}")
            tvGroupOwer.setText("群主：${redPackState!!.nickname}")
            // Until a claim finishes, only the receive button is visible, so the close icon cannot
            // dismiss the packet.
            btnReceive.setVisibility(View.VISIBLE)
            tvHasMob.setVisibility(View.INVISIBLE)
            ivClose.setVisibility(View.INVISIBLE)
        }

    }

    /**
     * 领取红包
     */
    fun getRedpacket() {
        // A new client is built on every press. This activity is passed as the listener, so
        // results arrive in the callbacks below.
        client = MyHttpClient(this, this, this.getString(R.string.API_GROUPPERSONALREDPACKETRECEIVE))
        http = InterfaceHttp(client)
        // The !! checks throw if initData loaded no packet or the packet has no orderNo.
        http!!.getRedpacket(redPackState!!.orderNo!!,false)
    }

    override fun onRequestSuccess(result: ResultInfo) {
        when (result.requestCode) {
            InterfaceHttp.API_GROUPPERSONALREDPACKETRECEIVE -> {  //领红包

                // Once claimed, the receive button gives way to the tvHasMob notice and the close
                // icon.
                btnReceive.setVisibility(View.INVISIBLE)
                tvHasMob.setVisibility(View.VISIBLE)
                ivClose.setVisibility(View.VISIBLE)

            }
        }
    }

    override fun onRequestError(result: ResultInfo) {
        when (result.requestCode) {
            InterfaceHttp.API_GROUPPERSONALREDPACKETRECEIVE -> {
                Toast.makeText(this, "领取失败", Toast.LENGTH_SHORT).show()
                // The receive button stays visible, so the user can try again or close the window.
                ivClose.setVisibility(View.VISIBLE)
            }
        }
    }

    fun requestData() {

    }

    fun updateUI() {

    }
}
