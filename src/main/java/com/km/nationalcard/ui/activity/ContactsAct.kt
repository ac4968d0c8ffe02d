/*
 * Shows the contact list by placing a ContactsFragment in the base layout's container, and opens
 * AddContactsAct from the header's add icon; the other base-class hooks are left empty.
 */
package com.km.nationalcard.ui.activity

import android.view.View
import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.ui.activity.fragment.ContactsFragment
import com.km.nationalcard.ui.personal.AddContactsAct

class ContactsAct : BaseUnSwipeActivity() {

    override fun initLayoutId(): Int {
        return R.layout.act_contacts
    }

    override fun initView() {
        setTitle(R.string.contacts)
        header.setBackgroundResource(R.color.white)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        setHeaderRight(R.drawable.nav_back_add)
        // commitAllowingStateLoss lets the replace run even after state is saved, at the cost of
        // possibly losing it on restore.
        supportFragmentManager.beginTransaction().replace(com.hy.frame.R.id.container, ContactsFragment()).commitAllowingStateLoss()
    }

    override fun onRightClick() {
        super.onRightClick()
        startAct(AddContactsAct::class.java)
    }

    override fun initData() {

    }

    override fun requestData() {

    }

    override fun updateUI() {

    }

    override fun onViewClick(v: View) {

    }
}
