/*
 * A fragment that fills a share card from values passed to setValue, then renders a QR code into
 * the card, snapshots the card as a JPEG on external storage, and lets openShare send that file.
 * setValue must be called before the view is created. If it is not, the text views stay empty and
 * no capture is scheduled. The capture runs on the main-thread handler about 200 ms after
 * onCreateView. Until it finishes, file is null and openShare only shows a toast.
 */
package com.km.nationalcard.ui.activity.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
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
import com.hy.frame.util.MyToast
import com.hy.frame.widget.CircleImageView
import com.km.nationalcard.R
import com.km.nationalcard.bean.ExecutePowerSleepPlan
import com.km.nationalcard.bean.PowerSleep
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.ui.ScreenShot
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil

import java.io.File
import java.io.FileOutputStream
import java.util.Hashtable

class ShareSuccFragment : Fragment() {

    var mRootView: View? = null

    var take_photo_iv: CircleImageView? = null
    var tvName: TextView? = null
    var tvDay: TextView? = null
    var tvHour: TextView? = null
    var tvCumulativeWin: TextView? = null
    var tvAddInWho: TextView? = null
    var contentWrap: ScrollView? = null
    var ivErweima: ImageView? = null

    var sleepPLan: ExecutePowerSleepPlan? = null
    var userInfo: UserInfo? = null
    var totalPlan: PowerSleep? = null

    /**
     * Set by saveBitmap before writing and reset to null if writing fails, so openShare treats
     * null as "nothing to share yet".
     */
    var file: File? = null

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = LayoutInflater.from(activity).inflate(R.layout.layout_share_success, null)

        contentWrap = mRootView!!.findViewById(R.id.contentWrap)
        take_photo_iv = mRootView!!.findViewById(R.id.take_photo_iv)
        tvName = mRootView!!.findViewById(R.id.tvName)
        tvDay = mRootView!!.findViewById(R.id.tvDay)
        tvHour = mRootView!!.findViewById(R.id.tvHour)
        tvCumulativeWin = mRootView!!.findViewById(R.id.tvCumulativeWin)
        tvAddInWho = mRootView!!.findViewById(R.id.tvAddInWho)
        ivErweima = mRootView!!.findViewById(R.id.ivErweima)
        // With any of the three values missing, the layout is returned unfilled and run is never
        // posted, so no image file is produced.
        if (userInfo == null || sleepPLan == null || totalPlan == null) return mRootView

        ComUtil.displayImage(take_photo_iv!!, userInfo!!.photo!!)

        tvName!!.text = activity!!.getString(R.string.share_congratulations, userInfo!!.nickname)

        tvAddInWho!!.text = activity!!.getString(R.string.share_erwei_2, userInfo!!.nickname)


        tvDay!!.text = "第" + sleepPLan!!.executeDay + "天"
        tvHour!!.text = totalPlan!!.sleepDuration.toString() + "小时"
        tvCumulativeWin!!.text = Arith.numberFormat5(totalPlan!!.profit) + "动力"
        // Posting defers the snapshot until after the view has been returned and attached;
        // measuring contentWrap here would capture an unlaid-out view.
        handler.postDelayed(run, 200)
        return mRootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending run so it cannot reach ivErweima or activity after the fragment is
        // gone.
        handler.removeCallbacksAndMessages(null)
    }

    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
        }
    }

    var run: Runnable = Runnable {
        // The same value is passed as both width and height, so the QR code is square.
        val min = activity?.let { HyUtil.dip2px(it, 300f) }
        val url = activity?.let { ComUtil.getErweima(it) }
        var bitmap2 = createImage(url!!, min!!, min, true)
        ivErweima!!.setImageBitmap(bitmap2)
        // The QR bitmap is set first so the snapshot of contentWrap includes it.
        saveBitmap(ScreenShot.getBitmapByView(contentWrap))
    }

    fun setValue(
        sleepPLan: ExecutePowerSleepPlan,
        userInfo: UserInfo,
        totalPlan: PowerSleep
    ) {
        this.sleepPLan = sleepPLan
        this.userInfo = userInfo
        this.totalPlan = totalPlan
    }

    var bitm: Bitmap? = null

    /**
     * 分享
     */
    fun openShare() {
        if (file == null) {
            MyToast.show(context!!, "正在保存图片，请稍后")
            return
        }
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/jpeg"
        //传递分享的图片Uri
        intent.putExtra(Intent.EXTRA_STREAM, getUriFromFile(file!!))
        activity!!.startActivity(Intent.createChooser(intent, "分享图片"))
    }

    private fun saveBitmap(cameraBitmap: Bitmap) {
        try {
            val sdCardDir = Environment.getExternalStorageDirectory()
            // The millisecond timestamp in the name gives each capture its own file instead of
            // overwriting the previous one.
            val picture = File(sdCardDir, "k${System.currentTimeMillis()}.jpeg")
            this.file = picture
            // use closes the stream even if compress throws; quality 100 is the JPEG maximum.
            FileOutputStream(file).use { fos ->
                cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
            if (this.bitm != null && !this.bitm!!.isRecycled) {
                this.bitm = null
            }
        } catch (e: Exception) {
            // Cleared so openShare never offers a file whose write failed.
            this.file = null
            e.printStackTrace()
        }
    }


    /**
     * 申明：文件提供者（FileProvider）是 安卓官方建议，而且更安全的做法。但在低版本上无法使用
     * @param file
     * @return
     */
    fun getUriFromFile(file: File): Uri? {
        var uri: Uri? = null
        try {
            uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    context!!.applicationContext,
                    "com.km.nationalcard.fileProvider",
                    file
                )
            } else {
                Uri.fromFile(file)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return uri
    }

    fun createBitmap3(
        v: View, width: Int,
        height: Int
    ): Bitmap {
        // EXACTLY specs force the view to the given size, e.g. 720×1280. Laying it out at the
        // origin makes v.width and v.height equal those numbers, so the bitmap is 720×1280.
        v.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        // Filling with white first keeps areas the view does not paint from staying transparent.
        c.drawColor(Color.WHITE)
        /** 如果不设置canvas画布为白色，则生成透明  */
        v.draw(c)
        return bmp
    }

    /**
     * 生成二维码和条形码
     * @param contents
     * @param desiredWidth
     * @param desiredHeight
     * @param isQrcode
     * @return
     */
    private fun createImage(
        contents: String,
        desiredWidth: Int, desiredHeight: Int, isQrcode: Boolean = true
    ): Bitmap? {
        // Empty contents give a null bitmap, which clears ivErweima in run.
        if (HyUtil.isEmpty(contents)) {
            return null
        }
        var resultBitmap: Bitmap? = null
        try {
            val writer: Writer = if (isQrcode) {
                QRCodeWriter()
            } else {
                Code128Writer()
            }
            val hst = Hashtable<EncodeHintType, Any>()
            hst[EncodeHintType.CHARACTER_SET] = "utf-8"
            // A margin of 0 removes the quiet zone, so the modules are scaled to fill the
            // requested size.
            hst[EncodeHintType.MARGIN] = 0

            // The same width and height are used for both formats; only the writer and
            // BarcodeFormat change with isQrcode.
            val bit_matrix = writer.encode(
                contents, if (isQrcode) BarcodeFormat.QR_CODE else BarcodeFormat.CODE_128,
                desiredWidth, desiredHeight, hst
            )
            // Only WriterException is caught; an encoding failure returns null rather than a
            // bitmap.
            resultBitmap = toBitmap(bit_matrix)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return resultBitmap
    }

    /** 将BitMatrix转换成图片  */
    private fun toBitmap(matrix: BitMatrix): Bitmap {
        val width = matrix.width
        val height = matrix.height
        val pixels = IntArray(width * height)

        for (y in 0 until height) {
            // Pixels are stored row by row, so with width 900 the point (5, 2) lands at index
            // 2*900+5 = 1805.
            val offset = y * width
            for (x in 0 until width) {
                // -0x1000000 is 0xFF000000 (opaque black) for set modules, and -0x1 is 0xFFFFFFFF
                // (opaque white).
                pixels[offset + x] = if (matrix.get(x, y))
                    -0x1000000
                else
                    -0x1
                // 0xff 是透明度 ，透明度是必须的要不然扫不出来
            }
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // A stride equal to width matches the row-major layout of pixels.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }
}
