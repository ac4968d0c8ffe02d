/*
 * Shows the registration screen, which hosts mobile and email registration fragments as pages of a
 * ViewPager driven by a customised tab strip. initView hides the default header and shows a
 * right-hand link to the login screen plus a back button. initData styles the tab strip, builds
 * the pager adapter and binds it to the tabs. The request callbacks and the right-click hook only
 * delegate to the base activity.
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
import kotlinx.android.synthetic.main.act_register.*

class RegisterAct : BaseUnSwipeActivity() {


    var http: InterfaceHttp? = null

    override fun initLayoutId(): Int {
        return R.layout.act_register
    }

    override fun initView() {
        hideHeader()
        setCusTitle("")
        tvRight!!.visibility = View.VISIBLE
        tvRight!!.text = getString(R.string.login)
        tvRight!!.setOnClickListener {
            // Go to login page
            startAct(LoginAct::class.java)
        }
        // overridePendingTransition is called right after the back press, so the closing activity
        // uses the stay and close animations instead of the default ones.
        tvBack!!.setOnClickListener {
            onBackPressed()
            overridePendingTransition(R.anim.activity_stay, R.anim.activity_close)
        }
    }

    override fun onViewClick(v: View) {

    }

    override fun initData() {
        modiftTabLayout.setViewHeight(ToolUtils.dp2px(this@RegisterAct, 35f))
        modiftTabLayout.setBottomLineWidth(ToolUtils.dp2px(this@RegisterAct, 20f))
        modiftTabLayout.setBottomLineHeight(ToolUtils.dp2px(this@RegisterAct, 3f))
        modiftTabLayout.setBottomLineHeightBgResId(R.color.black)
        modiftTabLayout.setItemInnerPaddingLeft(ToolUtils.dp2px(this@RegisterAct,6f))
        modiftTabLayout.setItemInnerPaddingRight(ToolUtils.dp2px(this@RegisterAct,6f))
        modiftTabLayout.setTextSize(14f)
        modiftTabLayout.setmTextColorSelect(ContextCompat.getColor(this@RegisterAct, R.color.black))
        modiftTabLayout.setmTextColorUnSelect(ContextCompat.getColor(this@RegisterAct, R.color.text_gray))
        // 初始化fragment列表。
        val fragmentAdapter = CustomFragmentPagerAdapter(supportFragmentManager)
        fragmentAdapter.addFrag(MobileRegisterFragment(), "手机注册")
        fragmentAdapter.addFrag(EmailRegisterFragment(), "邮箱注册")

        pager.adapter = fragmentAdapter
        // With the limit equal to the page count of 2, both fragments stay created while the user
        // switches tabs, so input on one tab survives moving to the other.
        pager.offscreenPageLimit = fragmentAdapter.count

        // Runs last, once the pager already has its adapter and both pages.
        modiftTabLayout.setupWithViewPager(pager)
    }

    override fun updateUI() {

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
