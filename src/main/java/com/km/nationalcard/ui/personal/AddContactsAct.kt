/*
 * Implements a user search screen. Tapping search sends the trimmed input to the server through an
 * InterfaceHttp built on a new MyHttpClient that reports back to this activity. onRequestSuccess
 * stores the returned UserInfo and shows the result row with its photo and nickname. Tapping that
 * row, or the right header button, wraps the stored user in a Bundle under Constants.FLAG and
 * opens PersonalInfoAct. userInfo is the state shared between the success callback and the click
 * handler, and it stays null until a search returns a user.
 */
package com.km.nationalcard.ui.personal

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.ComUtil

import kotlinx.android.synthetic.main.activity_add_contacts.*

class AddContactsAct : BaseUnSwipeActivity() {
    // Replaced on each search and holds the request wrapper for the latest query.
    var http: InterfaceHttp? = null
    // The last user a search returned. It is passed to PersonalInfoAct exactly as it is, even when
    // it is null.
    var userInfo: UserInfo? = null
    override fun initLayoutId(): Int {
        return R.layout.activity_add_contacts
    }

    override fun initView() {
        setTitle(R.string.add_contact)
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        // Both clicks are handled in onViewClick, which branches on the view id.
        layUser.setOnClickListener(this)
        tvSearch.setOnClickListener(this)
        tvSearch.text = getString(R.string.search)
    }

    override fun initData() {

    }

    override fun requestData() {

    }

    override fun updateUI() {

    }

    override fun onViewClick(v: View) {
        when (v.id) {
            // The user goes into a Bundle, and the Bundle goes into an Intent extra under the same
            // Constants.FLAG key, so the opened screen must unwrap both levels.
            R.id.btnRight, R.id.layUser -> {
                val bundle = Bundle()
                bundle.putSerializable(Constants.FLAG, userInfo)
                val intent = Intent()
                intent.putExtra(Constants.FLAG, bundle)
                startAct(PersonalInfoAct::class.java, extra = intent)
            }
            R.id.tvSearch -> {
                // Blank or whitespace-only input shows a toast and returns, so no request is sent.
                if (HyUtil.isEmpty(etSearch.text.toString().trim())) {
                    MyToast.show(this, "请输入搜索项")
                    return
                }
                search()
            }
        }

    }

    fun search() {
        // The client takes this activity as its listener, so the reply arrives in onRequestSuccess
        // or onRequestError.
        client = MyHttpClient(this, this, getString(R.string.API_SEARCH))
        http = InterfaceHttp(client)
        http!!.search(etSearch.text.toString().trim())
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        // When obj is null, the result row keeps whatever state the previous search left it in.
        userInfo = result.obj as UserInfo?
        if (userInfo != null) {
            layUser.visibility = View.VISIBLE
            viewline.visibility = View.VISIBLE
            ComUtil.displayImage(friend_photo, userInfo!!.photo!!)
            tvName.text = userInfo!!.nickname
        }
    }
}
