/*
 * Full-screen picture viewer. It reads a serializable list of PictureInfo, a start index and an
 * optional title from the launching bundle. It builds one PhotoView per picture up front and pages
 * them through a HackyViewPager with PictruePagerAdapter. A counter shows the current page as
 * 1-based "page/total". If the bundle lacks the list key, the activity finishes at once.
 */
package com.km.nationalcard.ui

import android.graphics.Bitmap
import android.support.annotation.LayoutRes
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.github.chrisbanes.photoview.PhotoView
import com.hy.frame.util.HyUtil
import com.km.nationalcard.R
import com.km.nationalcard.adapter.PictruePagerAdapter
import com.km.nationalcard.bean.PictureInfo
import com.km.nationalcard.common.BaseActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.utils.ComUtil
import com.km.nationalcard.widget.HackyViewPager
import com.nostra13.universalimageloader.core.DisplayImageOptions

class ImageActivity : BaseActivity() {

    private var vPager: HackyViewPager? = null
    private var adapter: PictruePagerAdapter? = null
    private var options: DisplayImageOptions? = null
    private var views: ArrayList<View>? = null
    /**
     * Start page index taken from the FLAG2 extra, defaulting to 0.
     */
    private var postion: Int = 0
    private var datas: ArrayList<PictureInfo>? = null
    private var txtNumber: TextView? = null

    @LayoutRes
    override fun initLayoutId(): Int {
        return R.layout.act_showphoto
    }

    override fun initView() {
        title = "查看大图"
        header.setBackgroundResource(R.color.txt_gray)
        setHeaderLeft(R.mipmap.ic_back)
        vPager = findViewById(R.id.hackyviewpager) as HackyViewPager
        txtNumber = findViewById(R.id.txtNumber) as TextView
    }

    override fun initData() {
        var bundle = bundle
        // Without the FLAG list there is nothing to show, so the else branch finishes the
        // activity.
        if (bundle != null && bundle.containsKey(Constants.FLAG)) {
            datas = bundle.getSerializable(Constants.FLAG) as ArrayList<PictureInfo>
            postion = bundle.getInt(Constants.FLAG2, 0)
            var str = bundle.getString(Constants.FLAG3, "")
            if (HyUtil.isNoEmpty(str)) {
                title = str
            }
            options = DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).showImageOnLoading(R.mipmap.icon_addphoto).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build()
            //初始化view
            views = ArrayList<View>()
            // A leading entry with flag -1 is dropped before the views are built; for example,
            // four pictures whose first is flagged -1 give three pages and "/3".
            if (null != datas && datas?.size!! > 0) {
                if (datas?.get(0)?.flag == -1) {
                    datas?.removeAt(0)
                }
            }
            // The list is built in order, so page i shows datas[i].
            for (pictureInfo in datas!!) {
                views?.add(getPhotoView(pictureInfo.url))
            }
            adapter = PictruePagerAdapter(views!!)
            vPager?.adapter = adapter
            vPager?.currentItem = postion
            vPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // Runs while the pager is dragged as well as when it settles; the position is
                    // the leftmost visible page, so position 0 of 3 shows "1/3".
                    txtNumber?.setText("" + (position + 1) + "/" + datas?.size)
                }

                override fun onPageSelected(position: Int) {

                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
            // Initial counter text; a start index of 2 with three pictures shows "3/3".
            txtNumber?.setText("" + (postion + 1) + "/" + datas?.size)
        } else {
            finish()
        }
    }

    override fun updateUI() {

    }

    override fun onViewClick(v: View) {
    }

    override fun requestData() {
    }


    /**
     * A null path clears the view through cancelImage and shows def_empty; otherwise the path goes
     * to ComUtil.displayImage.
     */
    private fun getPhotoView(path: String?): View {
        var photoView = PhotoView(this@ImageActivity)
        // MATCH_PARENT on both axes makes each page fill the pager.
        photoView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (null == path) {
            ComUtil.cancelImage(photoView)
            photoView.setImageResource(R.drawable.def_empty)
        } else {
            ComUtil.displayImage(photoView, path)
        }
        return photoView
    }
}
