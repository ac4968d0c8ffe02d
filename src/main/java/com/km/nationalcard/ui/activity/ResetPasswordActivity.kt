package com.km.nationalcard.ui.activity

import android.view.View

import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity

/**
 * 修改密码 (MeController, R.id.setPassword): the framework header with the title; the me tab shows no such row (passwords change through AccountSafetyAct).
 */
class ResetPasswordActivity : BaseUnSwipeActivity() {

    override fun initSingleLayoutId(): Int = 0

    override fun initView() {
        initHeaderBack(R.string.change_password)
    }

    override fun initData() {}

    override fun requestData() {}

    override fun updateUI() {}

    override fun onViewClick(v: View) {}
}
