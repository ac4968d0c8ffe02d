/*
 * Shows a list of country names from the server and returns the tapped one to the calling screen.
 * initData calls requestData, which sets a client for the country API and asks InterfaceHttp for
 * the codes list. onRequestSuccess copies the response's country values into mCode and binds them
 * through CountryAdapter. onItemClick returns the chosen name and the whole response bean with
 * RESULT_OK.
 */
package com.km.nationalcard.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import com.hy.frame.bean.ResultInfo
import com.km.nationalcard.R
import com.km.nationalcard.adapter.CountryAdapter
import com.km.nationalcard.bean.CountryCodeBean
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.http.InterfaceHttp
import com.km.nationalcard.widget.MyUseListView
import java.io.Serializable

class CountryListAct : BaseUnSwipeActivity(), AdapterView.OnItemClickListener {
    val codes = arrayListOf("country")
    var http: InterfaceHttp? = null
    var mCode: ArrayList<String> = ArrayList()
    var countryAdapter: CountryAdapter? = null
    var codeBean: CountryCodeBean? = null
    override fun onViewClick(v: View) {
    }

    override fun initView() {
        hideHeader()
        setCusTitle("")
        val mulvCountry = findViewById<MyUseListView>(R.id.mulvCountry)
        mulvCountry.setOnItemClickListener(this)
    }

    override fun initData() {
        requestData()
    }

    override fun updateUI() {

    }

    override fun initLayoutId(): Int {
        return R.layout.act_country_list
    }

    override fun requestData() {
        setClient(com.km.nationalcard.common.MyHttpClient(context!!, this, getString(R.string.API_GETCOUNTRY)))
        // The InterfaceHttp wrapper is built from the first client only and is reused on later
        // requests.
        if (http == null) {
            http = InterfaceHttp(client)
        }
        http!!.getCountry(codes)
    }

    override fun onRequestSuccess(result: ResultInfo) {
        super.onRequestSuccess(result)
        codeBean = result.obj as CountryCodeBean?
        if (codeBean != null) {
            val values = codeBean!!.country!!.values
            for (s in values) {
                mCode.add(s)
            }
        }
        countryAdapter = CountryAdapter(this, mCode)
        val mulvCountry = findViewById<MyUseListView>(R.id.mulvCountry)
        mulvCountry.adapter = countryAdapter
    }

    override fun onRequestError(result: ResultInfo) {
        super.onRequestError(result)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item = parent!!.getItemAtPosition(position) as String
        val intent = Intent()
        intent.putExtra(Constants.FLAG, item)
        // The full bean goes back with the name, and the cast requires CountryCodeBean to be
        // Serializable.
        intent.putExtra(Constants.FLAG2, codeBean as Serializable?)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
