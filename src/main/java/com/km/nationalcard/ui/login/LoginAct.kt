/*
 * Shows the login screen as two swipeable tabs, phone login and email login, each backed by its
 * own fragment. initView hides the standard header and makes the back text close the screen with a
 * custom exit animation. initData styles the tab strip, builds the pager adapter and then binds
 * the strip to the pager so tab taps and swipes stay in step. The request, click and update hooks
 * add nothing beyond the superclass.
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
import kotlinx.android.synthetic.main.act_login.*

/**
 * 登录界面
 */

class LoginAct: BaseUnSwipeActivity() {

    var http: InterfaceHttp? = null

    override fun initLayoutId(): Int {
        return R.layout.act_login
    }

    override fun initView() {
        hideHeader()
        setCusTitle("")
        // tvBack is force-unwrapped, so the layout must supply it; the transition override comes
        // right after onBackPressed so it applies to the closing activity.
        tvBack!!.setOnClickListener{
            onBackPressed()
            overridePendingTransition(R.anim.activity_stay, R.anim.activity_close)
        }
    }

    override fun initData() {
        //设置TabLayout样式
        modiftTabLayout.setViewHeight(ToolUtils.dp2px(this@LoginAct,35f))
        modiftTabLayout.setBottomLineWidth(ToolUtils.dp2px(this@LoginAct,19f))
        modiftTabLayout.setBottomLineHeight(ToolUtils.dp2px(this@LoginAct,3f))
        modiftTabLayout.setBottomLineHeightBgResId(R.color.black)
        modiftTabLayout.setItemInnerPaddingLeft(ToolUtils.dp2px(this@LoginAct,6f))
        modiftTabLayout.setItemInnerPaddingRight(ToolUtils.dp2px(this@LoginAct,6f))
        modiftTabLayout.setTextSize(14f)
        modiftTabLayout.setmTextColorSelect(ContextCompat.getColor(this@LoginAct,R.color.black))
        modiftTabLayout.setmTextColorUnSelect(ContextCompat.getColor(this@LoginAct,R.color.text_gray))


        // The order of the addFrag calls sets the page order: phone at index 0, email at index 1.
        val adapter = CustomFragmentPagerAdapter(supportFragmentManager)
        val fragMobileLogin = MobileLoginFragment()
        adapter.addFrag(fragMobileLogin, "手机登录")
        val fragEmail = EmailLoginFragment()
        adapter.addFrag(fragEmail, "邮箱登录")
        //设置viewpager的adapter
        pager.setAdapter(adapter)
        // Setting the limit to the page count (2) keeps both fragments alive, so switching tabs
        // does not rebuild the other page and lose its input.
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

}
