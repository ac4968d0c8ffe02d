package com.km.nationalcard.common

import android.content.Context
import android.support.v4.app.FragmentActivity
import com.km.nationalcard.utils.LocalManageUtil

/**
 * Base of the poster screens that hold one fragment: a plain FragmentActivity (its users need
 * only supportFragmentManager) in the chosen language, as BaseUnSwipeActivity.
 */
open class BaseAppCompatActivity : FragmentActivity() {
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase))
    }
}
