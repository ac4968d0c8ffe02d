/*
 * Shows a paged news list in a pull-to-refresh list and opens a tapped item's page in a web
 * screen. Each load goes through getNews. Its reply comes back to onRequestSuccess or
 * onRequestError. updateUI then merges the reply into mlist, which the adapter shares. The page
 * field links the refresh listeners, the callbacks and updateUI, so it must be set before getNews
 * is called.
 */
package com.km.nationalcard.ui.article

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout

import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.bean.NewsBean
import com.km.nationalcard.bean.NewsEntity
import com.km.nationalcard.bean.Tbean
import com.km.nationalcard.common.BaseFragment
import com.km.nationalcard.common.MyHttpClient
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.ui.h5.NewsH5Act
import com.km.nationalcard.widget.MyUseListView

import java.util.ArrayList

/**
 * 【资讯页面】
 */
class PageFragment :BaseFragment(), MyUseListView.OnRefreshListener, AdapterView.OnItemClickListener {
    var layWallet: LinearLayout? = null
    var layNoData: LinearLayout? = null
    var newsAdapter: NewsAdapter?= null
    var totalBean: NewsEntity? = null
    var mulvList: MyUseListView? = null
    var tbean: Tbean? = null
    var http: InterfaceHttp? = null
    /**
     * Page number sent with the next request; on page 1 the reply replaces the list, on higher
     * pages it is appended.
     */
    var page:Int = 1
    var size:Int = 10
    var isFrist:Boolean = true
    /**
     * Backing list shared with newsAdapter; updateUI changes it and then passes it to refresh.
     */
    var mlist  = ArrayList<NewsBean>()

    override fun initLayoutId(): Int {
        return R.layout.fragment_page
    }

    override fun initView() {
        hideHeader()
        mulvList = findViewById(R.id.mulv)
        layNoData = findViewById(R.id.layNoData)
        // Pull-down goes back to the first page so that updateUI clears mlist before adding the
        // reply.
        mulvList!!.setPullDownRefreshListener(object : MyUseListView.OnRefreshListener{
            override fun onRefresh(view: MyUseListView?, first: Boolean) {
                isFrist = false
                page = 1
                getNews()
            }
        })
        mulvList!!.setPullUpRefreshListener(this)
        mulvList!!.setOnItemClickListener(this)
    }

    override fun initData() {
        // The adapter is built once and reused, so a recreated view is bound to the same mlist.
        if (newsAdapter==null)  newsAdapter= NewsAdapter(context!!, mlist)
        mulvList!!.adapter = newsAdapter

    }

    override fun onResume() {
        super.onResume()
        //请求接口
        page = 1
        getNews()
    }
    fun getNews() {
        try {
            // The fragment is the callback, so the reply arrives in onRequestSuccess or
            // onRequestError; an exception while building the request is only logged.
            client = MyHttpClient(activity!!, this, "listNews")
            http = InterfaceHttp(client)
            tbean = Tbean()
            tbean!!.version = ""
            http!!.getNews(page, size,tbean!!)
        } catch (e: Exception) {

            e.printStackTrace()
        }
    }
    override fun sendMsg(flag: Int, obj: Any?) {
    }
    override fun requestData() {

    }

    override fun updateUI() {
        if (totalBean==null)return
        if (page==1)mlist.clear()
        // A total below 1 swaps the list for the empty-state layout.
        mulvList?.visibility = if (totalBean?.total!!<1) View.GONE else View.VISIBLE
        layNoData?.visibility = if (totalBean?.total!!<1) View.VISIBLE else View.GONE
        //上拉
        if (mlist.size<totalBean!!.total!!){
            mlist.addAll(totalBean!!.list!!)
            newsAdapter!!.refresh(mlist)
            mulvList!!.setPullUpRefresh(if (totalBean?.list!!.size!=10) false else true)
        }
        // Once every item is held, pull-up stops even if the last page was full.
        if (mlist.size==totalBean!!.total) {
            mulvList!!.setPullUpRefresh(false)
        }

    }

    override fun onViewClick(v: View) {
        when(v.id){
        }
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        if (result.requestCode == InterfaceHttp.API_LISTNEWS) {
            totalBean = result.obj as NewsEntity?
            updateUI()
            mulvList!!.onRefreshComplete()
        }
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
        if (result.requestCode == InterfaceHttp.API_LISTNEWS) {
            // Undoes the increment from a failed pull-up, so the next pull-up asks for the same
            // page; page 1 is never lowered.
            if (page > 1) {
                page--
            }
            mulvList?.onRefreshComplete()
        }
    }

    /**
     * Pull-up handler that requests the next page for updateUI to append.
     */
    override fun onRefresh(lv: MyUseListView?, first: Boolean) {
        isFrist = false
        page++
        getNews()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val mNewsData = parent!!.getItemAtPosition(position) as NewsBean
        val bundle = Bundle()
        // The URL goes into a Bundle under Constants.FLAG, and that Bundle goes into the intent
        // under the same key.
        bundle.putString(Constants.FLAG, mNewsData.htmlUrl)
        val intent = Intent()
        intent.putExtra(Constants.FLAG, bundle)
        startAct(NewsH5Act::class.java, null, intent)
    }
}
