/*
 * Builds a share page from user and plan data, adds a QR code, captures the page as an image,
 * saves it as a JPEG and shares it through a chooser. setValue has to run before onCreateView,
 * which reads the three values once to fill the views. onCreateView then schedules the run
 * runnable, which draws the QR code, captures contentWrap and hands the image to saveBitmap.
 * openShare reads the file field, which saveBitmap sets only after a successful write. The handler
 * is shared by onCreateView, which posts the capture, and onDestroy, which cancels it.
 */
package com.km.nationalcard.ui.activity.fragment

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
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.Code128Writer
import com.google.zxing.qrcode.QRCodeWriter
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.hy.frame.widget.CircleImageView
import com.km.nationalcard.R
import com.km.nationalcard.bean.ExecutePowerSleepPlanTwo
import com.km.nationalcard.bean.PowerSleepTwo
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.ui.ScreenShot
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil

import java.io.File
import java.io.FileOutputStream
import java.util.Hashtable

/**
 * 分享成功页：生成带二维码的页面截图并分享
 */

class ScShareSuccFragment : Fragment() {

    // 方案
    var sleepPLan: ExecutePowerSleepPlanTwo? = null
    var userInfo: UserInfo? = null
    var totalPlan: PowerSleepTwo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = LayoutInflater.from(activity).inflate(R.layout.layout_sc_share_success, null)
        contentWrap = mRootView!!.findViewById(R.id.contentWrap) as ScrollView
        take_photo_iv = mRootView!!.findViewById(R.id.take_photo_iv) as CircleImageView
        tvName = mRootView!!.findViewById(R.id.tv_name) as TextView
        tvDay = mRootView!!.findViewById(R.id.tvDay) as TextView
        tvCumulativeWin = mRootView!!.findViewById(R.id.tvCumulativeWin) as TextView
        tvInvitationCode = mRootView!!.findViewById(R.id.tvInvitationCode) as TextView
        tvAddInWho = mRootView!!.findViewById(R.id.tvAddInWho) as TextView
        ivErweima = mRootView!!.findViewById(R.id.ivErweima) as ImageView
        // If any of the three values is missing, the views stay unfilled and no capture is
        // scheduled, so file stays null and openShare keeps showing the wait toast.
        if (userInfo == null || sleepPLan == null || totalPlan == null) return mRootView
        ComUtil.displayImage(take_photo_iv!!, userInfo!!.photo!!)
        tvName!!.text = activity!!.getString(R.string.share_congratulations, userInfo!!.nickname)
        tvAddInWho!!.text = activity!!.getString(R.string.share_erwei_2, userInfo!!.nickname)
        tvInvitationCode!!.text = "邀请码 ${userInfo!!.invitationCode}"
        tvDay!!.text = "第${sleepPLan!!.executeDay}天"
        tvCumulativeWin!!.text = "${Arith.numberFormat5(totalPlan!!.profit)}动力"
        // The capture runs 200 ms after the view is returned, not while it is still being built.
        handler.postDelayed(run, 200)
        return mRootView
    }

    /**
     * Values set after onCreateView are not shown, because the views are filled only there.
     */
    fun setValue(sleepPLan: ExecutePowerSleepPlanTwo, userInfo: UserInfo, totalPlan: PowerSleepTwo) {
        this.sleepPLan = sleepPLan
        this.userInfo = userInfo
        this.totalPlan = totalPlan
    }

    var mRootView: View? = null
    var contentWrap: ScrollView? = null
    // 头像
    var take_photo_iv: CircleImageView? = null
    // 恭喜xxxxx
    var tvName: TextView? = null
    // 第N天
    var tvDay: TextView? = null
    // 累计赢得
    var tvCumulativeWin: TextView? = null
    // 邀请码
    var tvInvitationCode: TextView? = null
    // 立刻添加xxxxx的二维码
    var tvAddInWho: TextView? = null
    // 二维码
    var ivErweima: ImageView? = null
    var bitm: Bitmap? = null
    var file: File? = null
    /**
     * The handler is used only to delay run and to cancel it, so its handleMessage has nothing to
     * do.
     */
    var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the pending run stops it from calling activity!! after the fragment is
        // destroyed, which would throw.
        handler.removeCallbacksAndMessages(null)
    }

    var run = Runnable {
        // The square side is 300 dp in pixels, so at a density of 3 it is 900 px.
        val ercodeSize = HyUtil.dip2px(activity!!, 300f)
        // createImage returns null for empty content, and setImageBitmap(null) then leaves the QR
        // view empty.
        val erQRCodeBmp = createImage(ComUtil.getErweima(activity!!)!!, ercodeSize, ercodeSize)
        ivErweima!!.setImageBitmap(erQRCodeBmp)
        var bitmap = ScreenShot.getBitmapByView(contentWrap)
        saveBitmap(bitmap)
    }

    fun openShare() {
        // file is still null while the capture is pending and after a failed save, so the user is
        // asked to wait.
        if (file == null) {
            MyToast.show(context!!, "正在保存图片，请稍后")
            return
        }
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/jpeg"
        shareIntent.putExtra(Intent.EXTRA_STREAM, getUriFromFile(file!!))
        activity!!.startActivity(Intent.createChooser(shareIntent, "分享图片"))
    }


    private fun saveBitmap(bitmap: Bitmap) {
        try {
            val newIconDir = Environment.getExternalStorageDirectory()
            // A millisecond timestamp in the name gives each capture its own file in the external
            // storage root.
            val outFile = File(newIconDir, "k${System.currentTimeMillis()}.jpeg")
            // use closes the stream even if compress throws; quality 100 is the highest JPEG
            // setting.
            FileOutputStream(outFile).use { fileOutputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                fileOutputStream.flush()
            }
            // file is assigned only after the write finishes, so openShare never picks up a
            // half-written file.
            file = outFile
            if (bitm != null && !bitm!!.isRecycled) {
                bitm = null
            }
        } catch (e: Exception) {
            // Any failure, such as missing storage permission, is only logged, and file stays
            // null.
            e.printStackTrace()
        }
    }

    // 生成Uri
    fun getUriFromFile(file: File): Uri? {
        var imageUri: Uri? = null
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                imageUri = FileProvider.getUriForFile(context!!.applicationContext, "com.km.nationalcard.fileProvider", file)
            } else {
                imageUri = Uri.fromFile(file)
            }
        } catch (e: Exception) {
            // getUriForFile throws if the file is not under a path configured for that provider;
            // the method then returns null.
            e.printStackTrace()
        }
        return imageUri
    }

    // 按指定宽高测量并布局View，绘制到白底Bitmap
    fun createBitmap3(v: View, width: Int, height: Int): Bitmap {
        // EXACTLY specs force the view to the given size whatever its layout params say.
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
        // After layout, width and height equal the measured size, so the bitmap matches the
        // requested dimensions.
        val b = Bitmap.createBitmap(v.width, v.getHeight(), Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        // The white fill shows through wherever the view draws nothing, so those areas come out
        // white rather than transparent.
        c.drawColor(Color.WHITE)
        v.draw(c)
        return b
    }

    /**
     * 生成二维码（isQrcode为false时生成Code128条码）图片，内容为空时返回null
     */
    private fun createImage(content: String, widthPix: Int, heightPix: Int, isQrcode: Boolean = true): Bitmap? {
        // Returning early skips the encoder for blank content.
        if (HyUtil.isEmpty(content)) {
            return null
        }
        var bitmap: Bitmap? = null
        try {
            val writer = if (isQrcode) {
                QRCodeWriter()
            } else {
                Code128Writer()
            }
            val hints: Hashtable<EncodeHintType, Any> = Hashtable()
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8")
            // A margin of 0 removes the quiet zone, so the code fills the whole image; UTF-8
            // allows non-ASCII content.
            hints.put(EncodeHintType.MARGIN, 0)

            // The encoder scales the code to the requested size, so the returned matrix is at
            // least widthPix by heightPix.
            val result = writer.encode(content, if (isQrcode) {
                BarcodeFormat.QR_CODE
            } else {
                BarcodeFormat.CODE_128
            }, widthPix, heightPix, hints)

            bitmap = toBitmap(result)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * BitMatrix转为黑白Bitmap
     */
    private fun toBitmap(matrix: BitMatrix): Bitmap {
        val width = matrix.width
        val height = matrix.height
        // Pixels are stored row by row at y * width + x, so with width 900, cell (5, 2) lands at
        // index 1805.
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val c = y * width
            for (x in 0 until width) {
                // -0x1000000 is 0xFF000000, opaque black, for set cells; -0x1 is 0xFFFFFFFF,
                // opaque white, for the rest.
                pixels[c + x] = if (matrix.get(x, y)) -0x1000000 else -0x1
            }
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

}
