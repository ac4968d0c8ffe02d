/*
 * Shows a finished-session share card filled from the PowerSleepThree and UserInfo given to
 * setValue, which must be called before the view is created. After the text is bound, a runnable
 * posted with a 200 ms delay encodes ComUtil.getErweima into a QR bitmap, captures contentWrap
 * through ScreenShot and writes the result as a JPEG into `file`. openShare then sends that file
 * through a chooser, using a FileProvider URI on Android 7.0 and above. The same handler that
 * schedules the runnable has its pending callbacks cleared in onDestroy.
 */
package com.km.nationalcard.ui.morningup

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.Writer
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.Code128Writer
import com.google.zxing.qrcode.QRCodeWriter
import com.hy.frame.util.HyUtil
import com.hy.frame.widget.CircleImageView
import com.km.nationalcard.R
import com.km.nationalcard.bean.PowerSleepThree
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.ui.ScreenShot
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil

import java.io.File
import java.io.FileOutputStream
import java.util.Hashtable

class MuShareFinishFragment : Fragment() {
    var mRootView: View? = null
    var take_photo_iv: CircleImageView? = null
    var contentWrap: ScrollView? = null
    var tvCongratulations: TextView? = null
    var tvTotalProfit: TextView? = null
    var tvProfitRate: TextView? = null
    var tvHealthSleepDay: TextView? = null
    var tvSleepTime: TextView? = null
    var tvAddInWho: TextView? = null
    /**
     * Both data fields stay null until setValue runs, and onCreateView checks them to decide
     * whether to bind anything.
     */
    var powerSleep: PowerSleepThree? = null
    var userInfo: UserInfo? = null
    var tvInvitationCode: TextView? = null
    var ivErweima: ImageView? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = LayoutInflater.from(activity).inflate(R.layout.layout_mu_share_finish, null)
        take_photo_iv = mRootView!!.findViewById(R.id.take_photo_iv)
        contentWrap = mRootView!!.findViewById(R.id.contentWrap)
        take_photo_iv = mRootView!!.findViewById(R.id.take_photo_iv)
        tvCongratulations = mRootView!!.findViewById(R.id.tvCongratulations)
        tvTotalProfit = mRootView!!.findViewById(R.id.tvTotalProfit)
        tvProfitRate = mRootView!!.findViewById(R.id.tvProfitRate)
        tvHealthSleepDay = mRootView!!.findViewById(R.id.tvHealthSleepDay)
        tvSleepTime = mRootView!!.findViewById(R.id.tvSleepTime)
        tvAddInWho = mRootView!!.findViewById(R.id.tvAddInWho)
        ivErweima = mRootView!!.findViewById(R.id.ivErweima)
        tvInvitationCode = mRootView!!.findViewById(R.id.tvInvitationCode)

        // Without both values the views are still looked up, but nothing is bound and no QR code
        // or screenshot is scheduled, so `file` stays null.
        if (userInfo == null || powerSleep == null) return mRootView

        ComUtil.displayImage(take_photo_iv!!, userInfo!!.photo!!)

        tvCongratulations!!.text = activity!!.getString(R.string.share_congratulations, userInfo!!.nickname)
        tvInvitationCode!!.text = "邀请码" + userInfo!!.invitationCode
        tvAddInWho!!.text = activity!!.getString(R.string.share_erwei_2,userInfo!!.nickname)
        tvTotalProfit!!.text = Arith.numberFormat3(powerSleep!!.profit)
        // The rate is scaled by 100 before formatting, so a fraction is shown as a percentage
        // figure.
        tvProfitRate!!.text = Arith.numberFormat3(Arith.multiply(powerSleep!!.yieldRate, 100L))
        tvHealthSleepDay!!.text = "${powerSleep!!.doneDay}"
        tvSleepTime!!.text = "${powerSleep!!.doneDay}" + ""
        // This overwrites the doneDay text set above, so this view ends up showing periods.
        tvHealthSleepDay!!.text = "${powerSleep!!.periods}" + ""

        // Build the QR code and capture the screenshot once the layout has had time to settle
        handler.postDelayed(run, 200)

        return mRootView
    }

    /**
     * The QR bitmap is set on ivErweima before contentWrap is captured, so the capture sees the
     * new image. Every activity!! here throws if the fragment is detached, which is why onDestroy
     * removes this callback.
     */
    var run = object : Runnable {
        override fun run() {
            // The QR code is square, 300dp converted to pixels for the current screen density.
            val width = HyUtil.dip2px(activity!!, 300f)
            val img = ComUtil.getErweima(activity!!)!!
            val bitMap = createImage(img, width, width, true)
            ivErweima!!.setImageBitmap(bitMap)
            val b1 = ScreenShot.getBitmapByView(contentWrap)
            saveBitmap(b1)
        }
    }

    /**
     * Needs the views from onCreateView, so it can only be called after the view exists.
     */
    fun setTypeface() {
        var tf = Typeface.createFromAsset(activity!!.assets, "fonts/DIN-Alternate-Bold.ttf")
        tvTotalProfit!!.setTypeface(tf)
        tvHealthSleepDay!!.setTypeface(tf)
        tvSleepTime!!.setTypeface(tf)
        tvProfitRate!!.setTypeface(tf)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes all pending callbacks and messages, including the delayed runnable.
        handler.removeCallbacksAndMessages(null)
    }

    fun setValue(powerSleep: PowerSleepThree, userInfo: UserInfo) {
        this.powerSleep = powerSleep
        this.userInfo = userInfo
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onResume() {
        super.onResume()
    }

    fun drawBitmap() {
        // Summing the children's heights measures the full scrollable content, not just the
        // visible part of the ScrollView.
        val childCount = contentWrap!!.childCount
        var h = 0
        for (i in 0 until childCount) {
            val child = contentWrap!!.getChildAt(i)
            h += child.height
        }

        val outputBitmap = createBitmap3(mRootView!!, contentWrap!!.width, h)
        saveBitmap(outputBitmap)
    }

    fun openShare() {
        // `file` is set only after a successful save, so calling this before the delayed capture
        // finishes does nothing.
        if (file == null) {
            return
        }
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/jpeg"
        share.putExtra(Intent.EXTRA_STREAM, getUriFromFile(file!!))
        context!!.startActivity(Intent.createChooser(share, "分享图片"))

    }

    /**
     * Holds the last JPEG written successfully; it is never reset to null.
     */
    var file: File? = null

    private fun saveBitmap(bm: Bitmap) {
        try {
            val root = Environment.getExternalStorageDirectory()
            // The fixed name means each capture overwrites the previous image.
            val f = File(root, "kc_finish.jpeg")
            FileOutputStream(f).use { fOut ->
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                fOut.flush()
            }
            file = f
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun getUriFromFile(file: File): Uri? {
        try {
            var uri: Uri? = null
            uri =  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
                FileProvider.getUriForFile(context!!.applicationContext, "com.km.nationalcard.fileProvider", file)
            } else { //否则使用Uri.fromFile(file)方法获取Uri
                Uri.fromFile(file)
            }
            return uri
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }


    /**
     * EXACTLY measure specs force the view to the given size regardless of its layout params. The
     * white fill is needed because a new ARGB_8888 bitmap is transparent.
     */
    fun createBitmap3(v: View, width: Int, height: Int): Bitmap {
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, v.measuredWidth,
                v.measuredHeight)
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        c.drawColor(Color.WHITE)
        v.draw(c)
        return bitmap
    }

    var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
        }
    }



    /**
     * Returns null for empty input or when ZXing cannot encode the text. MARGIN 0 removes the
     * quiet zone around the code, and the width and height are passed to ZXing as the requested
     * output size.
     */
    private fun createImage(str: String, width: Int, height: Int, isQrcode: Boolean = true): Bitmap? {
        if (HyUtil.isEmpty(str)) return null
        var bitmap: Bitmap? = null
        try {
            val writer: Writer = if (isQrcode) QRCodeWriter() else Code128Writer()
            val hints = Hashtable<EncodeHintType, Any>()
            hints[EncodeHintType.CHARACTER_SET] = "utf-8"
            hints[EncodeHintType.MARGIN] = 0 //边框的宽度
            val matrix = writer.encode(str, if (isQrcode) BarcodeFormat.QR_CODE else BarcodeFormat.CODE_128, width, height, hints)
            bitmap = toBitmap(matrix)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return bitmap;
    }

    /**
     * Builds a row-major pixel array in which index = y * width + x. For a width of 300, module
     * (x=5, y=2) lands at 2*300+5 = 605. Set modules become black and all others white.
     */
    private fun toBitmap(matrix: BitMatrix): Bitmap {
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmp.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmp;
    }

}
