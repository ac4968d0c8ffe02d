/*
 * Shows the password recovery screen as two swipeable tabs, recovery by phone and recovery by
 * email, each a separate fragment. initView hides the standard header with a blank title, and
 * unlike the login screen it wires no back text. initData styles the tab strip, builds the pager
 * adapter and binds the strip to the pager. The request, click and right-header hooks only defer
 * to the superclass.
 */
package com.km.nationalcard.ui.login

import android.support.v4.content.ContextCompat
import android.view.View
import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.adapter.CustomFragmentPagerAdapter
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.ToolUtils
import kotlinx.android.synthetic.main.activity_recover_pw.*

/**
 *  找回密码
 */

class RecoverPwActivity: BaseUnSwipeActivity() {

    var http: InterfaceHttp? = null

    override fun initLayoutId(): Int {
        return R.layout.activity_recover_pw
    }

    override fun initView() {
        hideHeader()
        setCusTitle("")
    }

    override fun initData() {
        //设置TabLayout样式
        modiftTabLayout.setViewHeight(ToolUtils.dp2px(this@RecoverPwActivity,35f))
        modiftTabLayout.setBottomLineWidth(ToolUtils.dp2px(this@RecoverPwActivity,19f))
        modiftTabLayout.setBottomLineHeight(ToolUtils.dp2px(this@RecoverPwActivity,3f))
        modiftTabLayout.setBottomLineHeightBgResId(R.color.black)
        modiftTabLayout.setItemInnerPaddingLeft(ToolUtils.dp2px(this@RecoverPwActivity,6f))
        modiftTabLayout.setItemInnerPaddingRight(ToolUtils.dp2px(this@RecoverPwActivity,6f))
        modiftTabLayout.setTextSize(14f)
        modiftTabLayout.setmTextColorSelect(ContextCompat.getColor(this@RecoverPwActivity,R.color.black))
        modiftTabLayout.setmTextColorUnSelect(ContextCompat.getColor(this@RecoverPwActivity,R.color.text_gray))
        // Pages follow the addFrag order: phone recovery first, email recovery second.
        val adapter = CustomFragmentPagerAdapter(supportFragmentManager)
        val fragMobileLogin = MobileRecoverPwFragment()
        adapter.addFrag(fragMobileLogin, "手机找回")
        val fragEmail = EmailRecoverPwFragment()
        adapter.addFrag(fragEmail, "邮箱找回")
        //设置viewpager的adapter
        pager.setAdapter(adapter)
        // The limit equals the page count (2), so neither recovery fragment is destroyed when the
        // user switches tabs.
        pager.setOffscreenPageLimit(adapter.getCount())

        //让TabLayout的Tab跟ViewPager绑定到一起
        modiftTabLayout.setupWithViewPager(pager)
    }

    override fun updateUI() {

    }

    override fun onViewClick(v: View) {

    }

    override fun requestData() {

    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
    }

    override fun onRightClick() {
        super.onRightClick()
    }

}
