/*
 * A plain FragmentActivity showing activity_invite_rule, whose only behaviour is that tapping
 * backIv finishes the screen.
 */
package com.km.nationalcard.ui.fan

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import com.km.nationalcard.R

class InviteRuleAct : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_rule)
        val iv_back = findViewById<ImageView>(R.id.backIv)
        // The !! throws if the layout has no backIv view.
        iv_back!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

}
