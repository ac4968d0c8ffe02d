/*
 * Collects a new trade password and hands it on to ConfirmPayPwAct for confirmation. The Next
 * button is enabled only once the PassWordLayout reports a finished entry. Pressing Next sends the
 * password, the incoming code and the mode to the confirm screen with request code 1001. A
 * RESULT_OK from that screen is passed back up and this screen closes. onResume clears the entered
 * digits, so returning from the confirm screen starts a fresh entry.
 */
package com.km.nationalcard.ui.me

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button

import com.hy.frame.common.BaseActivity
import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.widget.PassWordLayout

class SetPayPwAct : BaseUnSwipeActivity() {


    var code: String? = null
    /**
     * Mode from the caller: 0 gives the "set" title and any other value the "modify" title; -1
     * stays when no bundle is passed.
     */
    var type = -1

    override fun initLayoutId(): Int {
        return R.layout.activity_set_pay_pw
    }

    override fun initView() {
        title = "设置交易密码"
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        findViewById<Button>(R.id.btnNext).setOnClickListener(this)
        (findViewById<View>(R.id.passLayout) as PassWordLayout)
                .pwdChangeListener = object : PassWordLayout.pwdChangeListener {
            // Entry is complete here, so Next may go on.
            override fun onFinished(pwd: String?) {
                findViewById<Button>(R.id.btnNext).isEnabled = true
            }

            override fun onChange(pwd: String?) {
                // Once the length falls below six, for example after deleting one of six digits,
                // Next is disabled again until onFinished fires.
                if (pwd != null && pwd.length < 6) {
                    findViewById<Button>(R.id.btnNext).isEnabled = false
                }
            }

            override fun onNull() {

            }
        }
        (findViewById<View>(R.id.passLayout) as PassWordLayout).requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(findViewById(R.id.passLayout), InputMethodManager.SHOW_IMPLICIT)
    }

    override fun onResume() {
        super.onResume()
        (findViewById<View>(R.id.passLayout) as PassWordLayout).removeAllPwd()
    }

    override fun initData() {
        val re = intent.getBundleExtra(BaseActivity.BUNDLE)
        if (re != null) {
            code = re.getString(Constants.FLAG)
            // Bundle.getInt returns 0 for a missing key, so a bundle without Constants.FLAG2 still
            // shows the "set" title.
            type = re.getInt(Constants.FLAG2)
            if (type == 0) {
                title = "设置交易密码"
            } else {
                title = "修改交易密码"
            }
        }
    }


    override fun requestData() {

    }

    override fun updateUI() {

    }

    override fun onViewClick(v: View) {
        if (v.id == R.id.btnNext) {
            val b = Bundle()
            // Password, code and mode travel under Constants.FLAG, FLAG2 and FLAG3, in that order.
            b.putString(Constants.FLAG, (findViewById<View>(R.id.passLayout) as PassWordLayout).passString)
            b.putString(Constants.FLAG2, code)
            b.putInt(Constants.FLAG3, type)
            startActForResult(ConfirmPayPwAct::class.java, 1001, b)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed success closes this screen; a cancel returns here, where onResume has
        // already cleared the entry.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
