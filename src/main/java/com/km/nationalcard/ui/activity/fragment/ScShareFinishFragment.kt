/*
 * Fills a sharing card with a user's profile and sleep-profit figures, then captures it as a JPEG
 * that can be shared. setValue must be called before onCreateView, because that is when the views
 * are filled and a delayed task is scheduled. After 200 ms the task draws a QR code into the card,
 * renders the scroll view to a bitmap and saves it through saveBitmap. The saved file is kept in
 * the shared file field, which openShare reads to send the image to another app through a chooser.
 */
package com.km.nationalcard.ui.activity.fragment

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
import com.km.nationalcard.bean.PowerSleepTwo
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.ui.ScreenShot
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil

import java.io.File
import java.io.FileOutputStream
import java.util.Hashtable

class ScShareFinishFragment : Fragment() {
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
     * Holds the last JPEG that was written. It is null until saveBitmap succeeds and is reset to
     * null when saving fails, and openShare does nothing while it is null.
     */
    var file: File? = null

    /**
     * These are set only through setValue and are read once, when the view is created.
     */
    var powerSleep: PowerSleepTwo? = null
    var userInfo: UserInfo? = null
    var ivErweima: ImageView? = null
    var tvInvitationCode: TextView? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = LayoutInflater.from(activity).inflate(R.layout.layout_sc_share_finish, null)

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
        // Without data from setValue, the layout is returned blank and the capture is never
        // scheduled, so there is no file to share.
        if (userInfo == null || powerSleep == null) return mRootView

        val imgUrl = userInfo!!.photo
        ComUtil.displayImage(take_photo_iv!!, imgUrl!!)
        tvCongratulations!!.text = activity!!.getString(R.string.share_congratulations, userInfo!!.nickname)
        tvInvitationCode!!.text = "邀请码" + userInfo!!.invitationCode
        tvAddInWho!!.text = activity!!.getString(R.string.share_erwei_2, userInfo!!.nickname)
        tvTotalProfit!!.text = Arith.numberFormat3(powerSleep!!.profit)
        // The yield rate is multiplied by 100 before formatting, so a rate of 0.05 becomes 5.
        tvProfitRate!!.text = Arith.numberFormat3(Arith.multiply(powerSleep!!.yieldRate, 100L))
        tvHealthSleepDay!!.text = powerSleep!!.doneDay.toString()
        tvSleepTime!!.text = powerSleep!!.doneDay.toString() + ""
        tvHealthSleepDay!!.text = powerSleep!!.periods.toString() + ""

        // The delay lets the newly inflated layout be measured and drawn before it is captured,
        // since the views have no size yet inside onCreateView.
        handler.postDelayed(run, 200)


        return mRootView
    }

    fun setTypeface() {
        // The font is loaded from assets again on every call; createFromAsset throws if the asset
        // is missing.
        val typeFace = Typeface.createFromAsset(activity!!.assets, "fonts/DIN-Alternate-Bold.ttf")
        tvTotalProfit!!.typeface = typeFace
        tvHealthSleepDay!!.typeface = typeFace
        tvSleepTime!!.typeface = typeFace
        tvProfitRate!!.typeface = typeFace
    }

    // 生成二维码后截取页面并保存
    var run = object : Runnable {
        override fun run() {
            // The QR code is a square 300 dp on each side, converted to pixels.
            var widht = HyUtil.dip2px(activity!!, 300f)
            // createImage returns null for empty content or a failed encoding, and passing null to
            // setImageBitmap leaves the image view empty.
            var bitmap = createImage(ComUtil.getErweima(activity!!)!!, widht, widht)
            ivErweima!!.setImageBitmap(bitmap)
            // The capture runs right after the QR bitmap is set, in the same callback.
            saveBitmap(ScreenShot.getBitmapByView(contentWrap))
        }
    }
    /**
     * This handler handles no messages and only posts the run task to the looper of the thread
     * that creates the fragment.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {}
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing all callbacks cancels a capture that is still pending, so run does not reach
        // activity!! after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
    }


    fun setValue(powerSleep: PowerSleepTwo, userInfo: UserInfo) {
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
        var height = 0
        // Adding up the children's heights gives the full scrollable content height rather than
        // the visible viewport. For example, children of 800 and 1200 px give a 2000 px bitmap.
        for (i in 0 until contentWrap!!.getChildCount()) {
            val childView: View = contentWrap!!.getChildAt(i)
            height += childView.height
        }
        // The root view is the one measured and drawn, using the width of contentWrap and the
        // summed height.
        val bitmap: Bitmap = createBitmap3(mRootView!!, contentWrap!!.width, height)
        saveBitmap(bitmap)
    }

    fun openShare() {
        if (file == null) return
        val intent = Intent(Intent.ACTION_SEND)
        intent.setType("image/jpeg")
        // If building the URI failed, the stream extra is null.
        intent.putExtra(Intent.EXTRA_STREAM, getUriFromFile(file!!))
        context!!.startActivity(Intent.createChooser(intent, "分享图片"))
    }

    /**
     * 保存截图到外部存储
     */
    private fun saveBitmap(bitmap: Bitmap) {
        try {
            val path = Environment.getExternalStorageDirectory()
            // The file name never changes, so each save overwrites the previous image.
            file = File(path, "kc_finish.jpeg")
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }
        } catch (e: Exception) {
            file = null
            e.printStackTrace()
        }
    }

    fun getUriFromFile(file: File): Uri? {
        var fileUri: Uri? = null
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(
                    context!!.applicationContext,
                    "com.km.nationalcard.fileProvider", file
                )
            } else {
                fileUri = Uri.fromFile(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return fileUri
    }

    fun createBitmap3(v: View, width: Int, height: Int): Bitmap {
        // EXACTLY specs force the view to the given size, whatever its layout params say.
        v.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)

        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val cv = Canvas(bmp)
        // Filling with white first keeps transparent areas from turning black once they are
        // compressed to JPEG.
        cv.drawColor(Color.WHITE)
        v.draw(cv)
        return bmp
    }

    private fun createImage(content: String, widthPix: Int, heightPix: Int, isQrcode: Boolean = true): Bitmap? {
        if (HyUtil.isEmpty(content)) return null
        var bitmap: Bitmap? = null
        try {
            // When isQrcode is false, a Code 128 barcode is produced instead.
            val writer: Writer = if (isQrcode) QRCodeWriter() else Code128Writer()
            val hints = Hashtable<EncodeHintType, Any>()
            hints[EncodeHintType.CHARACTER_SET] = "utf-8"
            // A margin of 0 removes the quiet zone, so the code fills the whole requested size.
            hints[EncodeHintType.MARGIN] = 0
            val bitMatrix: BitMatrix = writer.encode(
                content,
                if (isQrcode) BarcodeFormat.QR_CODE else BarcodeFormat.CODE_128,
                widthPix,
                heightPix,
                hints
            )
            bitmap = toBitmap(bitMatrix)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return bitmap
    }

    private fun toBitmap(matrix: BitMatrix): Bitmap {
        val width = matrix.width
        val height = matrix.height
        // Pixels are stored row by row at index y*width+x. For example, with width 600 the pixel
        // at (10, 2) sits at index 1210.
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                // Set bits in the matrix become black modules and clear bits become white.
                pixels[offset + x] = if (matrix[x, y])
                    Color.BLACK
                else
                    Color.WHITE
            }
        }

        val bitmap = Bitmap.createBitmap(
            width, height,
            Bitmap.Config.ARGB_8888
        )
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

}
