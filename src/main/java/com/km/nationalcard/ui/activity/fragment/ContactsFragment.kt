/*
 * Shows my friends in a ContactsView, with ContactsController handling its clicks, list events and
 * side bar touches. Every onResume sets the new-friend count from the cached value and requests
 * the friend list again. The reply is converted from Friend beans to UserInfo beans and handed to
 * the controller.
 */
package com.km.nationalcard.ui.activity.fragment

import android.view.View

import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.bean.Friend
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseFragment
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.controller.ContactsController
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.SharePreferenceManager
import com.km.nationalcard.widget.ContactsView

/** My contacts: the contacts view over my friends (friendList), refreshed whenever it is shown. */
class ContactsFragment : BaseFragment() {
    private var controller: ContactsController? = null

    override fun initSingleLayoutId(): Int {
        return R.layout.fragment_contacts
    }

    override fun initView() {
        val view = findViewById<ContactsView>(R.id.contacts_view)!!
        // The first value scales sizes to the screen width against a 720-pixel base. For example,
        // a screen 1080 px wide gives 1.5.
        view.initModule(resources.displayMetrics.widthPixels / 720f, resources.displayMetrics.density)
        controller = ContactsController(view, requireActivity())
        view.setOnClickListener(controller)
        view.setListener(controller)
        view.setSideBarTouchListener(controller)
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        findViewById<ContactsView>(R.id.contacts_view)!!.setNewFriendNum(SharePreferenceManager.getCachedNewFriendNum())
        requestData()
    }

    override fun requestData() {
        client = MyHttpClient(requireContext(), this, getString(R.string.API_FRIENDLIST))
        InterfaceHttp(client).friendList("")
    }

    @Suppress("UNCHECKED_CAST")
    override fun onRequestSuccess(result: ResultInfo) {
        if (result.requestCode != InterfaceHttp.API_FRIENDLIST) return
        // A null obj gives an empty list, so the controller is still refreshed, with no contacts.
        controller!!.refreshUser((result.obj as List<Friend>? ?: ArrayList()).map {
            val u = UserInfo()
            // Only these five fields are copied to the bean.
            u.userId = it.userId.toInt()
            u.jpushName = it.jpushName
            u.nickname = it.nickname
            u.photo = it.photo
            u.friendRemark = it.friendRemark
            u
        })
    }

    override fun onViewClick(v: View) {
    }

    override fun updateUI() {
    }

    override fun sendMsg(flag: Int, obj: Any?) {
    }
}
