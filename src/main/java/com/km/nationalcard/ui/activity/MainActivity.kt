package com.km.nationalcard.ui.activity

import android.view.View

import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.http.InterfaceHttp

class MainActivity : BaseUnSwipeActivity() {

    /**
     * Nullable and never assigned in this class, so callers must null-check it first.
     */
    var http: InterfaceHttp? = null

    override fun initSingleLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun updateUI() {
    }

    override fun requestData() {
    }

    override fun onViewClick(v: View) {
    }
}
