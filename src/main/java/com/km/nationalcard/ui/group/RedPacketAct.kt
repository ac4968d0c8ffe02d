/*
 * Shows a red packet in a centred dialog-sized window and fills it from a packet passed in the
 * launching intent's bundle. initData branches on the packet kind and its state, either drawing
 * the result right away or sending a grab or claim request. The activity registers itself as the
 * HTTP listener, so replies come back through onRequestSuccess or onRequestError, which call
 * updateUI or failLayout. redPackState holds the passed-in packet and is read by failLayout and
 * the detail link, while redPackDetail holds the server reply that updateUI draws.
 */
package com.km.nationalcard.ui.group

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.hy.frame.bean.ResultInfo
import com.hy.http.IMyHttpListener
import com.km.nationalcard.R
import com.km.nationalcard.bean.RedPacketStatu
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.personal.PersonalRedPacketDetailAct
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.DensityUtil
import kotlinx.android.synthetic.main.activity_red_packet.*

class RedPacketAct : FragmentActivity(), IMyHttpListener {
    // Replaced on each request; getRedpacket and requestData each build a new client and wrapper.
    var client: MyHttpClient? = null
    var http: InterfaceHttp? = null
    var redPackState: RedPacketStatu? = null//列表数据
    var redPackDetail: RedPacketStatu? = null//点击后返回的数据

    // Taken from the bundle in initData; only 100 and 101 are handled, and any other value leaves
    // the layout as inflated and makes the detail link do nothing.
    public var redPacketType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_packet)
        initView()
        initData()
    }

    fun initView() {
        val wl: WindowManager.LayoutParams = window.attributes
        window.setGravity(Gravity.CENTER_VERTICAL)
        // Integer math multiplies before dividing, so a 1920 px tall screen gives 1920 * 65 / 100
        // = 1248 px of height.
        wl.height = DensityUtil.getHeight(this) * 65 / 100
        wl.width = DensityUtil.getWidth(this) * 67 / 100
        window.attributes = wl
        val typeface = Typeface.createFromAsset(assets, "fonts/DIN-Alternate-Bold.ttf")
        tvMoney.typeface = typeface
        ivClose.setOnClickListener {
            finish()
        }
        // Both handled kinds start the detail screen and then finish this one, so going back skips
        // the dialog.
        tvLookDetail.setOnClickListener { //查看红包详情
            if (redPacketType == 100) {
                val bundle = Bundle()
                // Kind 100 passes the whole packet plus a fixed 1 under FLAG2, while kind 101
                // passes only the order number and the packet's type.
                bundle.putSerializable(Constants.FLAG, redPackState)
                bundle.putInt(Constants.FLAG2, 1)
                val intent = Intent(this, RedPacketDetailsAct::class.java)
                intent.putExtra(Constants.FLAG, bundle)
                startActivity(intent)
                finish()
            } else if (redPacketType == 101) {//个人红包详情跳转
                val bundle = Bundle()
                bundle.putString(Constants.FLAG, redPackState!!.orderNo)
                bundle.putInt(Constants.FLAG2, redPackState!!.type)
                val intent = Intent(this, PersonalRedPacketDetailAct::class.java)
                intent.putExtra(Constants.FLAG, bundle)
                startActivity(intent)
                finish()
            }
        }
        // Only swaps visibility on this screen; tapping it sends no request.
        btnReceive.setOnClickListener {//抢处理
            btnReceive.visibility = View.INVISIBLE
            tvHasMob.visibility = View.VISIBLE
            ivClose.visibility = View.VISIBLE
        }
    }

    /**
     * 初始化数据
     */
    fun initData() {
        // With no bundle nothing is filled in, and the layout keeps its default texts.
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            redPackState = bundle.getSerializable(Constants.FLAG) as RedPacketStatu
            // Bundle.getInt returns 0 when the key is missing, so a caller that omits FLAG5 is
            // handled as an ordinary member.
            var groupUserType = bundle.getInt(Constants.FLAG5)//群成员类型
            redPacketType = bundle.getInt(Constants.FLAG4)//红包类型
            if (redPacketType == 100) {//100扫一扫红包
                if (groupUserType == 0) {//普通用户
                    if (redPackState == null) return
                    if (redPackState!!.isOpen) {
                        tvMoney.text = Arith.numberFormat3(redPackState!!.robMoney)//抢到的
                        tvNotice.text = redPackState!!.remarks//留言信息
                        tvFrom.text = "来自:" + redPackState!!.nickname//来自
                        btnReceive.visibility = View.INVISIBLE//抢按钮
                        tvHasMob.visibility = View.VISIBLE//显示已抢
                        tvHasMob.text = "已存入钱包-社群激励"
                    } else {
                        // An unopened packet is grabbed from the server, and the view is filled
                        // only when the reply arrives.
                        requestData()

                    }

                } else {//管理员
                    failLayout()
                }
            } else if (redPacketType == 101) {//101 个人直发普通红包
                if (redPackState == null) return
                // Status 1 claims the packet from the server, while every other status is drawn
                // locally from the passed-in data with no request.
                if (redPackState!!.status == 1) {
                    getRedpacket()
                } else if (redPackState!!.status == 0) {//待发放
                    tvMobIsSuccess.text = getString(R.string.red_envelopes_to_be_released)
                    tvMoney.text = Arith.numberFormat3(redPackState!!.money)//抢到的
                    tvNotice.text = redPackState!!.remarks//留言信息
                    tvFrom.text = "来自:" + redPackState!!.nickname//来自
                    tvLookDetail.visibility = View.INVISIBLE
                    btnReceive.visibility = View.INVISIBLE//抢按钮
                    tvHasMob.visibility = View.VISIBLE//显示已领取
                    tvHasMob.text = getString(R.string.wait_release)
                } else if (redPackState!!.status == 2) {//已领取
                    tvMoney.text = Arith.numberFormat3(redPackState!!.money)//抢到的
                    tvNotice.text = redPackState!!.remarks//留言信息
                    tvFrom.text = "来自:" + redPackState!!.nickname//来自
                    btnReceive.visibility = View.INVISIBLE//抢按钮
                    tvHasMob.visibility = View.VISIBLE//显示已领取
                    if (redPackState!!.type == 0) {//红包
                        tvHasMob.text = getString(R.string.red_packet_save)
                    } else {//余额
                        tvHasMob.text = "已存入钱包-余额"
                    }
                } else {//过期等其他状态
                    tvMoney.text = Arith.numberFormat3(redPackState!!.money)//抢到的
                    tvNotice.text = redPackState!!.remarks//留言信息
                    tvFrom.text = "来自:" + redPackState!!.nickname//来自
                    tvLookDetail.visibility = View.INVISIBLE
                    btnReceive.visibility = View.INVISIBLE//抢按钮
                    tvHasMob.visibility = View.VISIBLE//显示已经过期
                    tvHasMob.text = getString(R.string.overdue)
                }


            }
        }

    }

    /**
     * 新的红包-直发普通红包收到,我的
     */
    fun getRedpacket() {
        client = MyHttpClient(this, this, getString(R.string.API_FRIENDREDPACKETRECEIVE))
        http = InterfaceHttp(client)
        // The order number must be present, because the non-null assertion throws before any
        // request is sent.
        http!!.getFriendRedPacket(redPackState!!.orderNo!!, false)
    }

    /**
     * 请求社群红包
     */
    fun requestData() {
        client = MyHttpClient(this, this, getString(R.string.API_ROBGROUPREDPACKET))
        http = InterfaceHttp(client)
        http!!.robGroupRedPacket(redPackState!!.userId.toString(), redPackState!!.orderNo!!,
                false)
    }


    // Both request codes store the reply the same way, and updateUI then picks the amount field by
    // redPacketType.
    override fun onRequestSuccess(result: ResultInfo) {
        if (result.requestCode == InterfaceHttp.API_ROBGROUPREDPACKET) {
            redPackDetail = result.obj as RedPacketStatu?
            updateUI()
        } else if (result.requestCode == InterfaceHttp.API_FRIENDREDPACKETRECEIVE) {
            redPackDetail = result.obj as RedPacketStatu?
            updateUI()
        }

    }

    override fun onRequestError(result: ResultInfo) {
        // A failed personal packet claim shows the not-grabbed layout with the list data's
        // sender and message, as a failed group grab does.
        if (result.requestCode == InterfaceHttp.API_FRIENDREDPACKETRECEIVE) {
            failLayout()
        }
        if (result.requestCode == InterfaceHttp.API_ROBGROUPREDPACKET) {
            // This one error code keeps the current layout and only changes the hint text to the
            // overdue string; any other grab error falls back to failLayout.
            if (result.errorCode == 500613) {//已抢过红包
                tvHasMob.text = getString(R.string.overdue)//过期
            } else {
                failLayout()
            }
        }
    }

    /**
     * 社群红包没有抢，这里做了本地状态处理
     */
    fun failLayout() {
        // Reads sender and message from redPackState, the intent data, not from a server reply, so
        // it also works when the request returned nothing.
        tvMobIsSuccess.text = getString(R.string.not_mob_rp)
        tvMoney.visibility = View.INVISIBLE
        laySave.visibility = View.INVISIBLE
        tvNotice.text = redPackState!!.remarks//留言信息
        tvFrom.text = "来自" + redPackState!!.nickname//来自
    }

    /**
     * 更新界面
     */
    fun updateUI() {
        // A null reply object leaves the screen unchanged.
        if (redPackDetail == null) return
        // Personal packets (101) show the full money field, and group grabs show robMoney, the
        // grabbed share.
        if (redPacketType == 101) {
            tvMoney.text = Arith.numberFormat3(redPackDetail!!.money)//抢到的
        } else {
            tvMoney.text = Arith.numberFormat3(redPackDetail!!.robMoney)//抢到的
        }

        tvNotice.text = redPackDetail!!.remarks//留言信息
        tvFrom.text = "来自" + redPackDetail!!.nickname//来自
        // Shows the receive button and hides the hint and the close icon, so the user has to tap
        // receive before the close icon shows again.
        btnReceive.visibility = View.VISIBLE//抢按钮
        tvHasMob.visibility = View.INVISIBLE//显示已领取
        ivClose.visibility = View.INVISIBLE
    }
}
