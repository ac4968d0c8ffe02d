/*
 * Shows the users waiting to join a group as a contacts-style list filled by a single request.
 * initView must run before any request: it creates the loading dialog that requestData shows,
 * scales contacts_view to the screen and routes the view's clicks, list events and side-bar
 * touches to one ContactsController. initData then calls requestData, which builds a client for
 * the wait-to-join endpoint and calls getWaitInGroupList. On success the dialog is closed and the
 * returned list is handed to the controller, and on error only the dialog is closed.
 */
package com.km.nationalcard.ui.group

import android.app.Dialog
import android.util.DisplayMetrics
import android.view.View
import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.controller.ContactsController
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.DialogCreator
import kotlinx.android.synthetic.main.activity_wait_in_group.*

class WaitInGroupAct : BaseUnSwipeActivity() {
    var mWidth: Int = 0
    var mHeight: Int = 0
    var mDensity: Float = 0.toFloat()
    var mDensityDpi: Int = 0
    var mRatio: Float = 0.toFloat()
    var mContactsController: ContactsController? = null
    var mList: List<UserInfo>? = null
    var dialog: Dialog? = null
    var http: InterfaceHttp? = null
    override fun updateUI() {

    }

    override fun initView() {
        setTitle(R.string.wait_in_group)
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        dialog = DialogCreator.createLoadingDialog(this, this.getString(R.string.jmui_loading))
        val dm: DisplayMetrics
        dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        mDensity = dm.density
        mDensityDpi = dm.densityDpi
        mWidth = dm.widthPixels
        mHeight = dm.heightPixels

        // scale relative to a 720x1280 design size
        mRatio = Math.min(mWidth / 720f, mHeight / 1280f)
        // On a 1080x2340 screen the ratio is min(1.5, 1.83) = 1.5, so the tighter axis sets the
        // scale; the view is sized before the controller is created and attached.
        contacts_view.initModule(mRatio, mDensity)
        mContactsController = ContactsController(contacts_view, this)
        // The controller becomes the listener for all three input kinds, so view events reach it
        // only after these calls.
        contacts_view.hideNewFriendAndSearch()
        contacts_view.setOnClickListener(mContactsController)
        contacts_view.setListener(mContactsController)
        contacts_view.setSideBarTouchListener(mContactsController)
    }

    override fun initData() {
        requestData()
    }

    override fun requestData() {
        // dialog is non-null here only because initView created it first.
        dialog!!.show()
        client = MyHttpClient(this, this, this.getString(R.string.API_GETWAITJOINGROUP))
        http = InterfaceHttp(client)
        http!!.getWaitInGroupList()
    }

    override fun onViewClick(v: View) {

    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        dialog!!.dismiss()
        // Unchecked cast: the client is expected to put a List<UserInfo> (or null) in obj; the
        // whole list replaces what the controller showed.
        mList = result.obj as List<UserInfo>?
        mContactsController!!.refreshUser(mList)
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // mList and the controller keep their previous contents when a request fails.
        dialog?.dismiss()
    }

    override fun initLayoutId(): Int {
        return R.layout.activity_wait_in_group
    }
}
