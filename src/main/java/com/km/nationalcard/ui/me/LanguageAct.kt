/*
 * Shows a language picker: a list where tapping a row saves a language code and restarts the main
 * screen. initView sets up the header, routes list clicks to this activity and starts MyServices.
 * initData reads the saved selection, builds a one-entry list for Chinese, marks it chosen when it
 * matches, and binds the adapter. onItemClick toggles the tapped row's checkbox, then maps the
 * row's name to a code and passes it to selectLanguage.
 */
package com.km.nationalcard.ui.me

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.LinearLayout

import com.km.nationalcard.R
import com.km.nationalcard.adapter.LanguageAdapter
import com.km.nationalcard.bean.Language
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.service.MyServices
import com.km.nationalcard.ui.activity.MainActivity
import com.km.nationalcard.utils.CommUtil
import com.km.nationalcard.utils.LocalManageUtil
import com.km.nationalcard.widget.MyUseListView

/**
 * 语言
 */
class LanguageAct : BaseUnSwipeActivity(), AdapterView.OnItemClickListener {
    var mulvLanguage: MyUseListView? = null
    var mlist: ArrayList<Language> = ArrayList()
    var adapter: LanguageAdapter? = null

    override fun initLayoutId(): Int {
        return R.layout.act_language
    }

    override fun initView() {
        setTitle(R.string.language)
        header.setBackgroundResource(R.color.bar_bg)
        setHeaderLeft(R.drawable.nav_back_tongyong)
        mulvLanguage = findViewById(R.id.mulvLanguage)
        // initData also dereferences mulvLanguage with !!, so it relies on this lookup having
        // already run.
        mulvLanguage!!.onItemClickListener = this

        val intent = Intent(this, MyServices::class.java)
        startService(intent)
    }

    override fun onViewClick(v: View) {

    }

    override fun initData() {
        val language = LocalManageUtil.getSelectLanguage(this)
        val item = Language()
        item.name = getString(R.string.chinese)
        // The entry is pre-checked only when the saved selection equals the localized Chinese
        // label.
        if (CommUtil.equals(language, getString(R.string.chinese))) {
            item.isChoose = true
        }
        mlist.add(item)
        // The adapter is built only on the first call and reused after that.
        if (adapter == null) {
            adapter = LanguageAdapter(this, mlist)
        }
        mulvLanguage!!.adapter = adapter
    }

    override fun requestData() {

    }

    override fun updateUI() {

    }

    /**
     * 选择语言
     */
    private fun selectLanguage(select: Int) {
        // The code is stored unchanged before the restart; for example, tapping Chinese stores 3.
        LocalManageUtil.saveSelectLanguage(this, select)
        MainActivity.reStart(this)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val viewLayout = parent!!.getChildAt(position) as LinearLayout//获得子item的layout
        // This assumes the row is a LinearLayout whose child at index 1 is a CheckBox; any other
        // layout makes these casts throw.
        val cb = viewLayout.getChildAt(1) as CheckBox//从layout中获得第二个控件
        cb.isChecked = !cb.isChecked//切换选中状态

        val item = parent.getItemAtPosition(position) as Language
        // A name that matches neither label only toggles the checkbox and saves nothing.
        when (item.name) {
            getString(R.string.chinese) -> selectLanguage(3)
            getString(R.string.english) -> selectLanguage(1)
        }
    }
}
