/*
 * Shows a completed-sleep share card built from a PowerSleep and UserInfo, then turns it into a
 * shareable JPEG. Values come through setValue before onCreateView fills the text and schedules
 * the delayed `run`. That runnable draws a QR code from ComUtil.getErweima, snapshots contentWrap
 * and writes it via saveBitmap, which sets or clears `file`. openShare reads `file` and hands it
 * to a chooser. onDestroy drops any pending runnable on `handler`.
 */
package com.km.nationalcard.ui.activity.fragment

import android.annotation.SuppressLint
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
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.Code128Writer
import com.google.zxing.qrcode.QRCodeWriter
import com.hy.frame.util.HyUtil
import com.hy.frame.widget.CircleImageView
import com.km.nationalcard.R
import com.km.nationalcard.bean.PowerSleep
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.ui.ScreenShot
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil

import java.io.File
import java.io.FileOutputStream
import java.util.Hashtable

class ShareFinishFragment : Fragment() {
    var mRootView: View? = null
    var take_photo_iv: CircleImageView? = null
    var tvCongratulations: TextView? = null
    var tvTotalProfit: TextView? = null
    var tvProfitRate: TextView? = null
    var tvHealthSleepDay: TextView? = null
    var tvSleepTime: TextView? = null
    var ivErweima: ImageView? = null
    var tvAddInWho: TextView? = null
    var contentWrap: ScrollView? = null

    var powerSleep: PowerSleep? = null
    /**
     * Set only by saveBitmap on success and reset to null on failure; openShare does nothing while
     * it is null, so sharing needs a finished snapshot first.
     */
    var file: File? = null
    var userInfo: UserInfo? = null
    // Renders the QR code, then saves a snapshot of the content
    var run: Runnable = Runnable {
        // The code is sized as a 300 dp square converted to device pixels; the `!!` on activity
        // and on the payload throw if the fragment is detached or ComUtil returns null when this
        // fires.
        val erweimaSize = HyUtil.dip2px(activity!!, 300f)
        val bitmap = createImage( ComUtil.getErweima(activity!!)!!, erweimaSize, erweimaSize, true)
        ivErweima!!.setImageBitmap(bitmap)
        // The snapshot is taken after the QR bitmap is set, so the saved image contains it.
        saveBitmap(ScreenShot.getBitmapByView(contentWrap))
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = LayoutInflater.from(activity).inflate(R.layout.layout_share_finish, null)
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
        // Without both values from setValue the views keep their layout defaults and no snapshot
        // is scheduled, so `file` stays null and openShare does nothing.
        if (userInfo == null || powerSleep == null) return mRootView
        ComUtil.displayImage(take_photo_iv!!, userInfo!!.photo!!)
        tvCongratulations!!.text = activity!!.getString(R.string.share_congratulations, userInfo!!.nickname)
        tvAddInWho!!.text = activity!!.getString(R.string.share_erwei_2, userInfo!!.nickname)
        tvTotalProfit!!.text = Arith.numberFormat3(powerSleep!!.profit)
        // yieldRate is scaled to a percentage figure before formatting, e.g. 0.0525 becomes 5.25.
        tvProfitRate!!.text = Arith.numberFormat3(Arith.multiply(powerSleep!!.yieldRate, 100))
        tvHealthSleepDay!!.text = powerSleep!!.doneDay.toString()
        tvSleepTime!!.text = powerSleep!!.sleepDuration.toString()
        // The delay lets the inflated view be attached and laid out before contentWrap is
        // captured, since views have no size yet when onCreateView returns.
        handler.postDelayed(run, 200)
        return mRootView
    }

    /**
     * Needs onCreateView to have run first, because the four fields are null before it.
     */
    fun setTypeface(){
        val mTypeface: Typeface = Typeface.createFromAsset(activity!!.getAssets(), "fonts/DIN-Alternate-Bold.ttf")
        tvTotalProfit!!.setTypeface(mTypeface)
        tvHealthSleepDay!!.setTypeface(mTypeface)
        tvSleepTime!!.setTypeface(mTypeface)
        tvProfitRate!!.setTypeface(mTypeface)
    }
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * the fragment; it is used here only to delay `run`.
     */
    var handler: Handler = @SuppressLint("HandlerLeak")

    object : Handler() {
        override fun handleMessage(msg: Message) {

        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Removing every callback keeps a still-pending `run` from touching the activity and views
        // after destruction.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Must be called before onCreateView, which leaves the content unfilled if either value is
     * null.
     */
    fun setValue(powerSleep: PowerSleep, userInfo: UserInfo) {
        this.powerSleep = powerSleep
        this.userInfo = userInfo
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

    }

    //合成图片
    fun drawBitmap() {
        // Summing child heights gives the full scrollable content height rather than the visible
        // viewport, e.g. an 1800 px child inside a 1200 px ScrollView gives 1800.
        var height = 0
        for (i in 0 until contentWrap!!.childCount) {
            height += contentWrap!!.getChildAt(i).height
        }
        val bp: Bitmap = createBitmap3(mRootView!!, contentWrap!!.width, height)
        // Writes to the same file name as the delayed snapshot, replacing it.
        saveBitmap(bp)
    }

    fun openShare() {
        if (file == null) return
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/jpeg"
        // getUriFromFile can return null, in which case the intent carries no stream.
        shareIntent.putExtra(Intent.EXTRA_STREAM, getUriFromFile(file!!))
        context!!.startActivity(Intent.createChooser(shareIntent, "分享图片"))
    }

    private fun saveBitmap(bitmap: Bitmap) {
        try {
            // A fixed name in the external storage root means each save overwrites the previous
            // image.
            val sdCardDir = Environment.getExternalStorageDirectory()
            val f = File(sdCardDir, "kc_finish.jpeg")
            // `use` closes the stream even if compress throws; quality 100 is the highest JPEG
            // setting.
            FileOutputStream(f).use { bos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                bos.flush()
            }
            file = f
        } catch (e: Exception) {
            // Cleared so openShare cannot send a partial or stale file after a failed write.
            file = null
            e.printStackTrace()
        }
    }

    fun getUriFromFile(file: File): Uri? {
        var u: Uri? = null
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                u = FileProvider.getUriForFile(context!!.getApplicationContext(),
                        "com.km.nationalcard.fileProvider",
                        file)
            } else {
                u = Uri.fromFile(file)
            }
            return u
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun createBitmap3(v: View, width: Int, height: Int): Bitmap {
        // EXACTLY forces the view to the given size whatever its layout parameters say, and layout
        // at the origin makes width and height equal those measured values.
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight())
        val bitmap: Bitmap = Bitmap.createBitmap(v.width, v.height,
                Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        // Filling white first gives areas the view leaves undrawn an opaque background instead of
        // transparent pixels.
        c.drawColor(Color.WHITE)
        v.draw(c)
        return bitmap
    }

    private fun createImage(str: String, widthPix: Int, heightPix: Int, isQrcode: Boolean = true): Bitmap? {
        // An empty payload yields null, which setImageBitmap treats as clearing the image.
        if (HyUtil.isEmpty(str)) {
            return null
        }
        var writer = if (isQrcode) {
            QRCodeWriter()
        } else {
            Code128Writer()
        }
        var bitmap: Bitmap? = null
        try {
            val hints: Hashtable<EncodeHintType, Any> = Hashtable<EncodeHintType, Any>()
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8")
            // Margin 0 removes the quiet zone so the code fills the requested size; the UTF-8
            // charset allows non-ASCII content.
            hints.put(EncodeHintType.MARGIN, 0)
            // The returned matrix has the requested dimensions unless the code needs more modules
            // than fit, in which case it is larger.
            val matrix: BitMatrix = writer.encode(str, if (isQrcode) {
                BarcodeFormat.QR_CODE
            } else {
                BarcodeFormat.CODE_128
            }, widthPix, heightPix, hints) //qrcode/code_128
            bitmap = toBitmap(matrix)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return bitmap
    }

    private fun toBitmap(bitMatrix: BitMatrix): Bitmap? {
        val width: Int = bitMatrix.getWidth()
        val height: Int = bitMatrix.getHeight()
        // Pixels are stored row by row at index y*width+x, e.g. with width 300 the pixel (5, 2)
        // sits at 605.
        val pixels = IntArray(width * height)
        // ARGB ints: opaque black 0xFF000000 and opaque white 0xFFFFFFFF, written as signed
        // values.
        val BLACK = -0x1000000
        val WHITE = -0x1
        for (y in 0 until height) {
            val offset: Int = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (bitMatrix.get(x, y)) BLACK else WHITE
            }
        }
        val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Stride equals width because the rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }
}
