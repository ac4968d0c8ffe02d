/*
 * Hosts the main screen by filling MainView's pager with three fragments and linking its tab
 * buttons to the pages. initView must run before any click or page callback, because both handlers
 * use the lateinit mainView. Tab clicks move the pager to a fixed index. Each page selection,
 * whether from a click or a swipe, passes that index back to MainView to recolor the buttons.
 */
package com.km.nationalcard.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View

import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.activity.fragment.MeFragment
import com.km.nationalcard.ui.activity.fragment.NationalcardConversationListFragment
import com.km.nationalcard.ui.game.ApplicationFragment
import com.km.nationalcard.widget.MainView

/**
 * The main screen: MainView's three tabs (messages, challenges & apps, me) over their pages.
 */
class MainActivity : BaseUnSwipeActivity(), ViewPager.OnPageChangeListener {

    /**
     * Nullable and never assigned in this class, so callers must null-check it first.
     */
    var http: InterfaceHttp? = null

    override fun initSingleLayoutId(): Int {
        return R.layout.activity_main
    }

    private lateinit var mainView: MainView

    override fun initView() {
        // Assigned here and nowhere else; touching mainView before this line throws
        // UninitializedPropertyAccessException.
        mainView = findViewById(R.id.main_view)
        mainView.initModule()
        mainView.setOnClickListener(this)
        mainView.setOnPageChangeListener(this)
        // The list order sets the page indices that onViewClick relies on: 0 is conversations, 1
        // is applications and 2 is me. The adapter hands back these same instances rather than
        // creating new ones.
        val pages = listOf<Fragment>(NationalcardConversationListFragment(), ApplicationFragment(), MeFragment())
        mainView.setViewPagerAdapter(object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int) = pages[position]
            override fun getCount() = pages.size
        })
    }

    override fun initData() {
    }

    override fun updateUI() {
    }

    override fun requestData() {
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            // Passing false jumps straight to the page without the smooth-scroll animation.
            R.id.fltMsgBtn -> mainView.setCurrentItem(0, false)
            R.id.fltKeepowerBtn -> mainView.setCurrentItem(1, false)
            R.id.fltMeBtn -> mainView.setCurrentItem(2, false)
        }
    }

    override fun onPageSelected(position: Int) {
        // The position is the list index from initView, so selecting page 1 recolors the buttons
        // for index 1.
        mainView.setButtonColor(position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    companion object {
        /** Opens the main screen afresh over a new task (after the language changed). */
        @JvmStatic
        fun reStart(context: Context) {
            // CLEAR_TASK only takes effect together with NEW_TASK; the pair clears the existing
            // task so this activity becomes its root. NEW_TASK also lets a non-Activity context
            // start it.
            context.startActivity(Intent(context, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
}
