/*
 * Builds a shareable invitation image from the user's profile. onCreateView inflates the layout,
 * starts a Glide load of a remote background into layBg, fills avatar, name and invitation code
 * from userInfo, then posts run on handler after 2000 ms. run draws a QR code into ivErweima,
 * captures contentWrap as a bitmap through ScreenShot and writes it as a JPEG to external storage,
 * setting file. openShare sends that file through a system chooser and refuses until file is set.
 * setValue must come before onCreateView, and onDestroy clears the pending run.
 */
package com.km.nationalcard.ui.activity.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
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
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.content.Intent

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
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
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.ui.ScreenShot
import com.km.nationalcard.utils.ComUtil

import java.io.File
import java.io.FileOutputStream
import java.util.Hashtable

class InviteShareFragment : Fragment() {
    var mRootView: View? = null
    var contentWrap: ScrollView? = null
    var take_photo_iv: CircleImageView? = null
    var tvName: TextView? = null
    var layBg: LinearLayout? = null
    var tvAddInWho: TextView? = null
    var tvInvitationCode: TextView? = null
    var ivErweima: ImageView? = null

    var userInfo: UserInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = LayoutInflater.from(activity).inflate(R.layout.layout_invite_share, null)
        contentWrap = mRootView!!.findViewById(R.id.contentWrap)
        take_photo_iv = mRootView!!.findViewById(R.id.take_photo_iv)
        layBg = mRootView!!.findViewById(R.id.layBg)
        tvName = mRootView!!.findViewById(R.id.tvName)
        tvAddInWho = mRootView!!.findViewById(R.id.tvAddInWho)
        tvInvitationCode = mRootView!!.findViewById(R.id.tvInvitationCode)
        ivErweima = mRootView!!.findViewById(R.id.ivErweima)
        val target: SimpleTarget<Drawable> = object : SimpleTarget<Drawable>() {

            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                layBg!!.setBackgroundDrawable(resource)
            }
        }
        // Any null here, such as a missing userInfo or photo, throws and is only printed, so the
        // fields after the failing line keep their layout defaults.
        try {
            // The current time in milliseconds makes each request URL different, so Glide's
            // URL-keyed cache never serves an earlier copy of the background.
            Glide.with(mRootView!!).load("https://images.example/h5-static/inv_bg.png?random=${System.currentTimeMillis()}").into(target)
            ComUtil.displayImage(take_photo_iv!!, userInfo!!.photo!!)
            tvName!!.text = activity!!.getString(R.string.i_was, userInfo!!.nickname)
            tvAddInWho!!.text = activity!!.getString(R.string.share_erwei_2, userInfo!!.nickname)
            tvInvitationCode!!.text = "邀请码${userInfo!!.invitationCode}"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The capture runs once, 2000 ms later, whether or not the Glide loads have finished by
        // then.
        handler.postDelayed(run, 2000)

        return mRootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message on this handler, including run,
        // so it cannot touch views after destruction.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Must be called before the view is created, because onCreateView dereferences userInfo
     * directly.
     */
    fun setValue(userInfo: UserInfo) {
        this.userInfo = userInfo
    }

    var run: Runnable = object : Runnable {
        override fun run() {
            // 300 dp converted to pixels is used for both sides, so the QR code comes out square.
            val size = HyUtil.dip2px(activity!!, 300f)
            val codeBitmap = createImage(ComUtil.getErweima(activity!!)!!, size, size, true)
            ivErweima!!.setImageBitmap(codeBitmap)
            // The screenshot includes the QR code just set; saveBitmap sets file only when the
            // write succeeds.
            saveBitmap(ScreenShot.getBitmapByView(contentWrap))
        }

    }

    /**
     * Only used to post run with a delay; no messages are sent to it.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {

        }
    }
    /**
     * Stays null until saveBitmap succeeds and is reset to null when saving fails, which is what
     * openShare checks.
     */
    var file: File? = null
    fun openShare() {
        // Covers both the first 2000 ms and a failed save: the user gets a toast instead of an
        // empty share.
        if(file == null){
            MyToast.show(context!!,"正在保存图片，请稍后")
            return
        }
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "image/jpeg"
        // The stream Uri comes from getUriFromFile and is null if FileProvider rejects the file.
        shareIntent.putExtra(Intent.EXTRA_STREAM, getUriFromFile(file!!))
        activity!!.startActivity(Intent.createChooser(shareIntent, "分享图片"))
    }


    var bitm: Bitmap? = null
    private fun saveBitmap(bitmap: Bitmap) {
        try {
            val sdCardDir = Environment.getExternalStorageDirectory()
            // The same fixed name is overwritten on every save.
            file = File(sdCardDir, "AppShare.jpeg")
            // use closes the stream even when compress throws, and the exception then reaches the
            // catch below.
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }
            if (bitm != null && !bitm!!.isRecycled)
                bitm = null
        } catch (e: Exception) {
            e.printStackTrace()
            file = null
        }
    }

     fun getUriFromFile(file: File): Uri? {
        try {
            var uri: Uri?
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context!!.applicationContext, "com.km.nationalcard.fileProvider", file)
            } else {
                uri = Uri.fromFile(file)
            }
            return uri
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Measures the view with EXACTLY specs and lays it out at that size, so a 300 by 500 request
     * yields a 300 by 500 bitmap whatever the view's own layout params say.
     */
    fun createBitmap3(v: View, width: Int, height: Int): Bitmap {
        var width = width
        var height = height
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        // 把一个View转换成图片
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
        // After layout, width and height equal the measured size.
        width = v.width
        height = v.height
        val bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        /** 如果不设置canvas画布为白色，则生成透明 */

        v.draw(canvas)

        return bitmap
    }

    /**
     * Returns null for empty text or when encoding fails. run passes that null straight to
     * setImageBitmap, which clears the image.
     */
    private fun createImage(text: String, w: Int, h: Int, isQrcode: Boolean = true): Bitmap? {
        if (HyUtil.isEmpty(text))
            return null
        try {
            var writer: Writer? = null
            if (isQrcode) {
                writer = QRCodeWriter()
            } else {
                writer = Code128Writer()
            }
            val hst = Hashtable<EncodeHintType, Any>()
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8")
            // A margin of 0 removes the quiet zone, so the matrix fills the whole requested size.
            hst.put(EncodeHintType.MARGIN, 0)// 边框距离
            // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,以防模糊导致识别失败
            val matrix = writer.encode(text, if (isQrcode) BarcodeFormat.QR_CODE else BarcodeFormat.CODE_128, w, h, hst)
            return toBitmap(matrix)
        } catch (e: WriterException) {
            e.printStackTrace()
        }

        return null
    }


    /**
     * 二维矩阵转为一维像素数组（一直横着排）
     */
    private fun toBitmap(matrix: BitMatrix): Bitmap {
        val width = matrix.width
        val height = matrix.height
        // Pixels are stored row-major, so (x, y) lands at y * width + x. For a width of 300, (5,
        // 2) maps to index 605.
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The stride equals the width because rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap

    }
}
