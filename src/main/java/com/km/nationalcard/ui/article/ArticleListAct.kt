/*
 * Opens a screen that sets its title and gives the header a yellow background and a home icon on
 * the right. initData places a new PageFragment into the framework's container view. Tapping the
 * right header icon closes the screen.
 */
package com.km.nationalcard.ui.article

import android.view.View

import com.km.nationalcard.R
import com.km.nationalcard.common.BaseUnSwipeActivity

/**
 * @Description 类描述：动力学院
 */
class ArticleListAct : BaseUnSwipeActivity() {
    var pageFragment: PageFragment? = null

    override fun onViewClick(v: View) {}

    override fun initLayoutId(): Int {
        return R.layout.activity_article_list
    }

    override fun updateUI() {}

    override fun requestData() {}

    override fun initData() {
        setTitle("动力学院")
        getHeader().setBackgroundResource(R.color.yellow)
        setHeaderRight(R.drawable.icon_home_blue)
        pageFragment = PageFragment()
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // commitAllowingStateLoss lets the replace go through even after state has been saved, but
        // the change may then be lost if the activity is restored.
        transaction.replace(com.hy.frame.R.id.container, pageFragment!!).commitAllowingStateLoss()
    }

    override fun initView() {}

    override fun onRightClick() {
        // The base handling runs before the activity finishes itself.
        super.onRightClick()
        finish()
    }

}
