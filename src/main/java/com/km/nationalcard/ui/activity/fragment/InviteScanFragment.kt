/*
 * Builds an invite card for the user passed to setValue, which must be called before the view is
 * created. onCreateView inflates the layout, loads a background image into the root layout through
 * a Glide target, and fills the avatar, name lines and invitation code. Two seconds later, the
 * posted runnable encodes ComUtil.getErweima as a QR code bitmap and shows it. createImage picks
 * the writer and encoding hints, and toBitmap turns the resulting bit matrix into black and white
 * pixels.
 */
package com.km.nationalcard.ui.activity.fragment

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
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
import com.hy.frame.widget.CircleImageView
import com.km.nationalcard.R
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.utils.ComUtil
import java.util.Hashtable

class InviteScanFragment : Fragment() {
    /**
     * 当前分享者信息
     */
    var userInfo: UserInfo? = null
    /**
     * These view references are set in onCreateView and are read by the delayed runnable.
     */
    var take_photo_iv: CircleImageView? = null
    var mRootView: View? = null
    var layBg: LinearLayout? = null
    var tvName: TextView? = null
    var tvAddInWho: TextView? = null
    var tvInvitationCode: TextView? = null
    var ivErweima: ImageView? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = View.inflate(activity, R.layout.layout_invite_scan, null)
        take_photo_iv = mRootView!!.findViewById(R.id.take_photo_iv)
        layBg = mRootView!!.findViewById(R.id.layBg)
        tvName = mRootView!!.findViewById(R.id.tvName)
        tvAddInWho = mRootView!!.findViewById(R.id.tvAddInWho)
        tvInvitationCode = mRootView!!.findViewById(R.id.tvInvitationCode)
        ivErweima = mRootView!!.findViewById(R.id.ivErweima)
        val simpleTarget = object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                layBg!!.setBackgroundDrawable(resource)
            }
        }
        // A null userInfo or photo throws here, is caught and printed, and leaves the remaining
        // text fields unfilled.
        try {
            // The timestamp makes every request URL different, so Glide never reuses a cached copy
            // of this image.
            Glide.with(mRootView!!).load("https://images.example/h5-static/inv_bg.png?random=" + System.currentTimeMillis()).into(simpleTarget)
            val haed = userInfo!!.photo
            ComUtil.displayImage(take_photo_iv!!, haed!!)
            tvName!!.text = activity!!.getString(R.string.i_was, userInfo!!.nickname)
            tvAddInWho!!.text = activity!!.getString(R.string.share_erwei_2, userInfo!!.nickname)
            tvInvitationCode!!.text = "邀请码" + userInfo!!.invitationCode
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The runnable runs on the looper of the thread that created the handler. onDestroy
        // removes it if it has not run yet.
        handler.postDelayed(run, 2000)
        return mRootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
    }

    fun setValue(userInfo: UserInfo) {
        this.userInfo = userInfo
    }

    var run: Runnable = object : Runnable {
        override fun run() {
            // 300dp is converted to pixels and used for both sides, so the QR code is square.
            val dip2px = HyUtil.dip2px(activity!!, 300f)
            val bitmap = createImage(ComUtil.getErweima(activity!!)!!, dip2px, dip2px, true)
            ivErweima!!.setImageBitmap(bitmap)
        }
    }
    /**
     * Its handleMessage is empty, so the handler is only used here to post and cancel the
     * runnable.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
        }
    }

    /**
     * Returns null for an empty string or when encoding throws a WriterException. In that case
     * setImageBitmap(null) leaves the image view blank.
     */
    private fun createImage(str: String, width: Int, height: Int, isQrcode: Boolean = true): Bitmap? {
        if (HyUtil.isEmpty(str)) {
            return null
        }
        var bitmap: Bitmap? = null
        try {
            val writer: Writer
            if (isQrcode) {
                writer = QRCodeWriter()
            } else {
                writer = Code128Writer()//生成条形码
            }

            val hst = Hashtable<EncodeHintType, Any>()
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8") // 设置字符编码
            // A margin of 0 drops the quiet-zone border, so the code fills the whole bitmap.
            hst.put(EncodeHintType.MARGIN, 0)
            val bitMatrix = writer.encode(str, if (isQrcode) BarcodeFormat.QR_CODE else BarcodeFormat.CODE_128, width, height, hst)
            bitmap = toBitmap(bitMatrix)
        } catch (e: WriterException) {
            e.printStackTrace()
        }

        return bitmap
    }

    private fun toBitmap(matrix: BitMatrix): Bitmap {
        val w = matrix.width
        val h = matrix.height
        val rawData = IntArray(w * h)
        // Pixels are stored row by row at index i * w + j. For example, with w = 300, cell (j = 5,
        // i = 2) goes to index 605.
        for (i in 0..h - 1) {
            for (j in 0..w - 1) {
                // -0x1000000 is opaque black (0xFF000000) for set cells, and -0x1 is opaque white
                // for empty cells.
                val color = -0x1000000
                if (matrix.get(j, i)) {
                    rawData[i * w + j] = color
                } else {
                    rawData[i * w + j] = -0x1
                }
            }
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // A stride of w matches the row-major layout of rawData.
        bitmap.setPixels(rawData, 0, w, 0, 0, w, h)
        return bitmap
    }

}
