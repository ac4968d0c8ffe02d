package com.km.nationalcard.ui.activity

import android.view.View

import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity

/**
 * 关于 (MeController, R.id.about): the framework header with the title; the me tab shows no such row.
 */
class AboutJChatActivity : BaseUnSwipeActivity() {

    override fun initSingleLayoutId(): Int = 0

    override fun initView() {
        initHeaderBack(R.string.me_about)
    }

    override fun initData() {}

    override fun requestData() {}

    override fun updateUI() {}

    override fun onViewClick(v: View) {}
}
