/*
 * Lets the user pick a sleep start hour and minute on two picker wheels and shows the end time,
 * found by adding the server's sleep range to the chosen start. initData starts the sleep-config
 * request. Its success fills the range and duration labels, then requests the Q&A list and
 * computes the first start time. Every network reply arrives in onRequestSuccess and is told apart
 * by requestCode. The next button either updates an existing plan (isSet == 1) or passes the Q&A
 * list, sound and shake flags and start time on to PutPowerAct; a RESULT_OK reply then closes this
 * screen.
 */
package com.km.nationalcard.ui.sleep

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.NotificationManagerCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import com.hy.frame.bean.ResultInfo
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.adapter.QAAdapter
import com.km.nationalcard.bean.ExecutePowerSleepPlan
import com.km.nationalcard.bean.HourMinuteSet
import com.km.nationalcard.bean.QABean
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.config.SleepNetConfig
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.dialog.DialogShow
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.utils.DateUtil
import com.km.nationalcard.utils.DialogCreator
import com.km.nationalcard.widget.DatePickerView
import kotlinx.android.synthetic.main.activity_set_sleep_time.*
import java.io.Serializable
import java.util.ArrayList

class SetSleepTimeAct : BaseUnSwipeActivity() {

    var mAdapter: QAAdapter? = null
    var http: InterfaceHttp? = null
    var dialog: Dialog? = null
    /**
     * Set to 1 from the launching bundle when an existing plan is being edited; any other value
     * means first-time setup.
     */
    var isSet = 0
    var sleepConfig: SleepNetConfig? = null
    private lateinit var mDataList: List<String>
    var mDialog: Dialog? = null
    var mWidth = 0
    var executePowerSleepPlan: ExecutePowerSleepPlan? = null
    private var mCurrentSelected = 0
    /**
     * Start time in epoch milliseconds for today at chooseHour:chooseMinute, kept current by
     * getStartTime.
     */
    var chooseLong: Long = 0
    var chooseHour = "13"
    var chooseMinute = "00"

    override fun initLayoutId(): Int {
        return R.layout.activity_set_sleep_time
    }

    override fun requestData() {

    }

    override fun initView() {
        hideHeader()
        setCusTitle2(getStrings(R.string.first_set_sleep_time))

        dpvHour.setData(HourMinuteSet().hourItems())
        dpvMinute.setData(HourMinuteSet().minuteItems())

        tvQA.text = "Q&A"
        dpvHour.setOnSelectListener(object : DatePickerView.onSelectListener {
            override fun onSelect(text: String) {
                chooseHour = text
                getStartTime()
            }
        })
        dpvMinute.setOnSelectListener(object : DatePickerView.onSelectListener {
            override fun onSelect(text: String) {
                chooseMinute = text
                getStartTime()
            }
        })
        // Initial positions are counted back from the end of each item list. chooseHour and
        // chooseMinute keep their own defaults until a picker reports a selection.
        dpvHour.setSelected(HourMinuteSet().hourItems().size - 11)
        dpvMinute.setSelected(HourMinuteSet().minuteItems().size - 1)

        // Let the scroll view intercept touches again once the pickers are released
        scParendView.setOnTouchListener { v, event ->
            dpvHour.getParent().requestDisallowInterceptTouchEvent(false);
            dpvMinute.getParent().requestDisallowInterceptTouchEvent(false);
            // Returning false leaves the event unconsumed, so the scroll view still scrolls
            // normally.
            false
        }
        // While a finger is on a picker, the parent is told not to intercept, so vertical drags
        // turn the wheel instead of scrolling the page.
        dpvHour.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                dpvHour.parent.requestDisallowInterceptTouchEvent(true)
                return false
            }
        })

        dpvMinute.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                dpvMinute.parent.requestDisallowInterceptTouchEvent(true)
                return false
            }
        })
        // The button acts only if checkParam passes. For a new plan it also waits for
        // dataBeanList, which stays null until the Q&A request succeeds, so earlier clicks do
        // nothing.
        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (checkParam())
                    if (isSet == 1) {
                        updateSleepTime()
                    } else {
                        if (dataBeanList != null) {
                            val bundle = Bundle()
                            bundle.putSerializable(Constants.FLAG, dataBeanList as Serializable)
                            bundle.putInt(Constants.FLAG2, if (swSound.isChecked) 1 else 0)
                            bundle.putInt(Constants.FLAG3, if (swShake.isChecked) 1 else 0)
                            bundle.putLong(Constants.FLAG4, chooseLong)
                            // PutPowerAct is started with request code 1, and onActivityResult
                            // finishes this screen when it returns RESULT_OK.
                            bundle.putInt(Constants.FLAG5, 0)
                            startActForResult(PutPowerAct::class.java, 1, bundle)
                        }
                    }
            }
        })

        var dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        // Screen width in pixels, used to size the notification dialog.
        mWidth = dm.widthPixels
        checkNotifySetting()
    }

    /**
     * Shows the dialog only when the app's notifications are disabled; otherwise does nothing.
     */
    fun checkNotifySetting() {
        val mNotificationManager = NotificationManagerCompat.from(this);
        val isOpened = mNotificationManager.areNotificationsEnabled();
        if (!isOpened) {
            //未打开通知，请求
            mDialog = DialogCreator.notificationPrmission(
                this,
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        when (v!!.getId()) {
                            R.id.jmui_cancel_btn -> {
                                //取消关闭对话框
                                mDialog!!.dismiss()
                            }
                            R.id.jmui_commit_btn -> {
                                //确定请求
                                val intent = Intent()
                                try {
                                    // 跳转到通知设置页面，去打开App通知权限
                                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                                    // The package and uid are put under both the Settings extra
                                    // keys and the plain "app_package"/"app_uid" keys.
                                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, applicationInfo.uid)

                                    intent.putExtra("app_package", packageName)
                                    intent.putExtra("app_uid", applicationInfo.uid)

                                    startActivity(intent)

                                } catch (e: Exception) {
                                    // startActivity throws if no activity handles the
                                    // notification-settings action, so the same intent is reused
                                    // to open the app details page.
                                    e.printStackTrace()
                                    // 出现异常则跳转到应用设置界面
                                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                                    intent.putExtra("package", packageName)
                                    intent.data = Uri.fromParts("package", packageName, null)
                                    startActivity(intent)
                                }

                                //关闭对话框
                                mDialog!!.dismiss()
                            }
                        }
                    }

                },
                "需前往设置中心授权通知功能才可以进行挑战。"
            )
            // Width is 80% of the screen, for example 1080 px gives 864 px; -2 is WRAP_CONTENT for
            // the height.
            mDialog!!.window!!.setLayout((this.mWidth * 0.8).toInt(), -2)
            mDialog!!.show()
        }
    }

    /**
     * At least one of sound or shake must be switched on to continue.
     */
    fun checkParam(): Boolean {
        if (!swSound.isChecked && !swShake.isChecked) {
            MyToast.show(this, "需授权通知功能才可以进行挑战")
            return false
        }

        return true
    }

    fun getStartTime() {
        val t = "$chooseHour:$chooseMinute"
        // Today's date plus the picked time is parsed back to milliseconds, for example "<today>
        // 13:00" becomes today at 13:00 local time.
        chooseLong = DateUtil.StringTolong("yyyy-MM-dd HH:mm", DateUtil.DateToString(System.currentTimeMillis(), "yyyy-MM-dd") + " " + t)
        // sleepRange is in milliseconds, so it needs sleepConfig to be loaded first. A range of
        // 1800000 moves 13:00 to 13:30.
        val endTime = chooseLong + sleepConfig!!.sleepRange!!.toLong()
        // Only the clock part is shown, so an end past midnight wraps: 23:50 plus 30 minutes
        // displays 00:20.
        tvHour.text = DateUtil.DateToString(endTime, "HH:mm").split(":")[0]
        tvMinut.text = DateUtil.DateToString(endTime, "HH:mm").split(":")[1]
    }

    override fun initData() {
        getTimeConfig()
        // The launching intent carries a bundle under FLAG holding the edit flag and, optionally,
        // the plan being edited.
        val bundle = intent.getBundleExtra(Constants.FLAG)
        if (bundle != null) {
            isSet = bundle.getInt(Constants.FLAG)
            if (isSet == 1) {
                setCusTitle2(getStrings(R.string.set_time))
                btnNext.text = "确认修改"
            } else {
                btnNext.text = getString(R.string.jmui_confirm)
            }

            if (bundle.getSerializable(Constants.FLAG2) != null) {
                // The stored plan supplies the psId that updateSleepTime sends.
                executePowerSleepPlan = bundle.getSerializable(Constants.FLAG2) as ExecutePowerSleepPlan
            }
        }
    }

    fun getQA() {
        // Each request builds a fresh client for its API, and the reply is matched later by
        // requestCode in onRequestSuccess.
        client = MyHttpClient(this, this, getString(R.string.API_FINDQALIST))
        http = InterfaceHttp(client)
        val status = ArrayList<Int>()
        status.add(1)
        http!!.findAppAnswer(status)
    }

    fun getTimeConfig() {
        // The loading dialog stays up until the config reply or an error dismisses it.
        dialog = DialogCreator.createLoadingDialog(this, getString(R.string.jmui_loading))
        dialog!!.show()
        client = MyHttpClient(this, this, getString(R.string.API_GETSLEEPCONFIG))
        http = InterfaceHttp(client)
        http!!.getSleepConfig()
    }

    fun updateSleepTime() {
        // With no plan to update, a notice is shown and no request is made.
        if (executePowerSleepPlan == null) {
            DialogShow.dlgShow(this, "提示", "网络繁忙，退出重试", false, "OK", "", true)
            return
        }
        client = MyHttpClient(this, this, getString(R.string.API_UPDATESLEEPTIME))
        http = InterfaceHttp(client)
        http!!.updateSleepTime(
            executePowerSleepPlan!!.psId, if (swShake.isChecked) 1 else 0, if (swSound.isChecked) 1 else 0, chooseLong
        )
    }

    var dataBeanList: List<QABean>? = null

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        isFinishing

        if (result.requestCode == InterfaceHttp.API_FINDQALIST) {
            if (result.obj != null) {
                // The reply object is cast without a type check to the Q&A list.
                dataBeanList = result.obj as List<QABean>
                updataUI(dataBeanList!!)
            }
        } else if (result.requestCode == InterfaceHttp.API_GETSLEEPCONFIG) {
            dialog!!.dismiss()
            sleepConfig = result.obj as SleepNetConfig
            // Milliseconds become whole minutes by integer division, so 1800000 shows "[30分钟]".
            tvSleepInRange.text = "[" + sleepConfig!!.sleepRange!!.toLong() / 1000 / 60 + "分钟]"
            tvSleepDurTime.text = getString(R.string.sleep_dur_time, (sleepConfig!!.sleepDuration!!.toLong() / 1000 / 60).toString())
            // The Q&A list is only fetched once the config has arrived, and the start time is
            // computed now that sleepRange exists.
            getQA()
            getStartTime()
        } else if (result.requestCode == InterfaceHttp.API_UPDATESLEEPTIME) {
            // A successful update closes the screen.
            finish()
        }

        // Runs after every successful reply, whichever request it was.
        btnNext.isEnabled = true
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        // Only the loading dialog is dismissed; the screen otherwise stays as it was.
        dialog?.dismiss()
        isFinishing
    }

    override fun updateUI() {}

    override fun onViewClick(v: View) {

    }

    /**
     * Each call builds a new layout manager and adapter and replaces whatever the list showed
     * before.
     */
    fun updataUI(dataBeanList: List<QABean>) {
        recycleView.apply {
            layoutManager = LinearLayoutManager(this@SetSleepTimeAct)
            mAdapter = QAAdapter(this@SetSleepTimeAct)
            mAdapter!!.setLists(dataBeanList)
            adapter = mAdapter
            itemAnimator!!.changeDuration = 300
            itemAnimator!!.moveDuration = 300
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any child result with RESULT_OK closes this screen, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
