/*
 * Shows the details of one red packet. initData reads a serialized RedPacketStatu and an owner
 * flag from the intent bundle, then redPacketDetail sends the detail request through
 * InterfaceHttp. When a response with the matching request code arrives, onRequestSuccess stores
 * it in details and calls updateUI, which fills the sender header, the money row and the list of
 * receivers. The request runs only when the bundle is present, so without it the views keep their
 * layout defaults.
 */
package com.km.nationalcard.ui.group

import android.view.View

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.adapter.RedPacketUserAdapter
import com.km.nationalcard.bean.RedPacketDetails
import com.km.nationalcard.bean.RedPacketStatu
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil
import kotlinx.android.synthetic.main.activity_red_packet_details.*

class RedPacketDetailsAct : BaseUnSwipeActivity() {
    var redPackinfo: RedPacketStatu?=null
    // When 0, the money row is hidden, and a status of 1 shows an expired toast and returns before
    // the receiver list is filled; any other value shows robMoney instead.
    var isOwer: Int = 0
    var details: RedPacketDetails?=null
    var http : InterfaceHttp?=null

    override fun initView() {
        setTitle(R.string.power_rep)
        getHeader().setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
    }


    override fun initData() {
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            isOwer = bundle.getInt(Constants.FLAG2)
            redPackinfo = bundle.getSerializable(Constants.FLAG) as RedPacketStatu
            redPacketDetail()
        }
    }

    fun redPacketDetail(){
        // The client is set on the activity before InterfaceHttp wraps it, so the reply reaches
        // onRequestSuccess tagged with API_REDPACKETLIST.
        setClient(MyHttpClient(this, this, getString(R.string.API_REDPACKETLIST)))
        http = InterfaceHttp(getClient())
        with(redPackinfo){
            // Inside with, this is redPackinfo, so its userId goes as a string together with its
            // orderNo.
            http!!.getRedpacketDetail(this!!.userId.toString(),orderNo!!,false)
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        if(result.requestCode == InterfaceHttp.API_REDPACKETLIST){
            details = result.obj as RedPacketDetails?
            updateUI()
        }
    }

    override fun updateUI() {
        if(details!=null){
            val red = details!!.gGroupRedPacket
            if(red!=null){
                tvName.text=red.nickname
                tvNotice.text = red.remarks
                ComUtil.displayImage(civPhoto,red.photo!!)
                if(isOwer==0){
                    layMoney.visibility = View.GONE
                    if(red.status==1){
                        tvShowDetail.visibility = View.INVISIBLE
                        MyToast.show(this,"该红包已过期")
                        return
                    }


                }else{
                    layMoney.visibility = View.VISIBLE
                    tvTotalMoney.text = Arith.numberFormat3(red.robMoney)
                }
            }

            val data  = details!!.list
            if(data!=null){
                if(data.size>0){
                    lvMobRedPacket.adapter = RedPacketUserAdapter(this,data)
                    tvShowDetail.visibility = View.VISIBLE
                    // All num shares are taken, so the non-empty over text is shown; otherwise,
                    // for example, 3 of 5 claimed shows 3/5 and the total money.
                    if(data.size==details!!.gGroupRedPacket!!.num){
                        if(HyUtil.isNoEmpty(details!!.gGroupRedPacket!!.over)){
                            tvShowDetail.text = details!!.gGroupRedPacket!!.over
                        }
                    }else{
                        tvShowDetail.text = "已领取${data.size}/${details!!.gGroupRedPacket!!.num}个,共${Arith.numberFormat3(details!!.gGroupRedPacket!!.money)}动力"
                    }
                    // Skips the zero-claimed fallback below.
                    return
                }
            }
            // Reached when list is null or empty, so it reports 0 of num claimed.
            tvShowDetail.visibility = View.VISIBLE
            tvShowDetail.text = "已领取0/${details!!.gGroupRedPacket!!.num}个,共${Arith.numberFormat3(details!!.gGroupRedPacket!!.money)}动力"
        }
    }

    override fun requestData() {
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_red_packet_details
    }

    override fun onViewClick(v: View) {
    }
}
