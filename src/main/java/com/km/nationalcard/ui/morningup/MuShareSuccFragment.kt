/*
 * Builds a share card for a finished sleep-plan day, renders it to a JPEG and lets the user send
 * that image to other apps. A caller passes the user, the day's plan and the plan totals through
 * setValue before the view is created. onCreateView then fills the texts, and 200 ms later the
 * posted runnable draws a QR code, captures the scrolling content and writes it to external
 * storage. The saved file is the state shared between that render step and openShare, which shows
 * a wait message until the file exists. The barcode helpers at the end turn a zxing bit matrix
 * into an ARGB bitmap.
 */
package com.km.nationalcard.ui.morningup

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
import com.km.nationalcard.bean.ExecutePowerSleepPlanThree
import com.km.nationalcard.bean.PowerSleepThree
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.ui.ScreenShot
import com.km.nationalcard.utils.Arith
import com.km.nationalcard.utils.ComUtil

import java.io.File
import java.io.FileOutputStream
import java.util.Hashtable

/**
 * All data and views are held in nullable fields and dereferenced with !!, so the methods below
 * rely on setValue and onCreateView having run first.
 */
class MuShareSuccFragment : Fragment() {

    private var take_photo_iv: CircleImageView? = null
    private var contentWrap: ScrollView? = null
    private var tvName: TextView? = null
    private var tvDay: TextView? = null
    private var tvHour: TextView? = null
    private var tvCumulativeWin: TextView? = null
    private var tvInvitationCode: TextView? = null
    private var ivErweima: ImageView? = null
    private var tvAddInWho: TextView? = null
    private var mRootView: View? = null
    /**
     * Set only after a JPEG has been fully written; openShare treats null as still saving.
     */
    private var file: File? = null;
    private var sleepPLan: ExecutePowerSleepPlanThree? = null;
    private var userInfo: UserInfo? = null;
    private var bitm: Bitmap? = null
    private var totalPlan: PowerSleepThree? = null
    /**
     * Runs on the main thread through handler. The QR image is set before the capture so that the
     * code appears in the saved card.
     */
    private var run: Runnable = Runnable {
        // The converted pixel size is used for both sides, so the QR image is square.
        val dp = HyUtil.dip2px(activity!!, 300f)
        val erweiCode = ComUtil.getErweima(activity!!)!!
        val bitmap = createImage(erweiCode, dp, dp, true)
        ivErweima!!.setImageBitmap(bitmap)
        val bitmapTwo = ScreenShot.getBitmapByView(contentWrap)
        saveBitmap(bitmapTwo)
    }
    /**
     * handleMessage does nothing; the handler exists only to post run with a delay and to cancel
     * it.
     */
    private var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {

        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = LayoutInflater.from(activity).inflate(R.layout.layout_mu_share_success, null)
        contentWrap = mRootView!!.findViewById(R.id.contentWrap)
        take_photo_iv = mRootView!!.findViewById(R.id.take_photo_iv)
        tvName = mRootView!!.findViewById(R.id.tvName)
        tvDay = mRootView!!.findViewById(R.id.tvDay)
        tvCumulativeWin = mRootView!!.findViewById(R.id.tvCumulativeWin)
        tvInvitationCode = mRootView!!.findViewById(R.id.tvInvitationCode)
        tvAddInWho = mRootView!!.findViewById(R.id.tvAddInWho)
        ivErweima = mRootView!!.findViewById(R.id.ivErweima)
        // If setValue was not called first, the bare layout is returned and run is never posted,
        // so no file is produced and openShare keeps showing its wait message.
        if (userInfo == null || sleepPLan == null || totalPlan == null) return mRootView

        ComUtil.displayImage(take_photo_iv!!, userInfo!!.photo!!)
        tvName!!.text = activity!!.getString(R.string.share_congratulations, userInfo!!.nickname)
        tvAddInWho!!.text = activity!!.getString(R.string.share_erwei_2, userInfo!!.nickname)
        tvInvitationCode!!.text = "邀请码 " + userInfo!!.invitationCode
        tvDay!!.text = "第" + sleepPLan!!.executeDay + "天"
        tvCumulativeWin!!.text = Arith.numberFormat5(totalPlan!!.profit) + "动力"

        // The 200 ms delay lets the freshly inflated layout be measured and laid out before run
        // captures contentWrap.
        handler.postDelayed(run, 200)
        return mRootView
    }

    fun getTake_photo_iv(): CircleImageView? {
        return take_photo_iv
    }

    fun setTake_photo_iv(take_photo_iv: CircleImageView?) {
        this.take_photo_iv = take_photo_iv
    }

    fun getContentWrap(): ScrollView? {
        return contentWrap
    }

    fun setContentWrap(contentWrap: ScrollView?) {
        this.contentWrap = contentWrap
    }

    fun getTvName(): TextView? {
        return tvName
    }

    fun setTvName(tvName: TextView?) {
        this.tvName = tvName
    }

    fun getTvDay(): TextView? {
        return tvDay
    }

    fun setTvDay(tvDay: TextView?) {
        this.tvDay = tvDay
    }

    fun getTvHour(): TextView? {
        return tvHour
    }

    fun setTvHour(tvHour: TextView?) {
        this.tvHour = tvHour
    }

    fun getTvCumulativeWin(): TextView? {
        return tvCumulativeWin
    }

    fun setTvCumulativeWin(tvCumulativeWin: TextView?) {
        this.tvCumulativeWin = tvCumulativeWin
    }

    fun getTvInvitationCode(): TextView? {
        return tvInvitationCode
    }

    fun setTvInvitationCode(tvInvitationCode: TextView?) {
        this.tvInvitationCode = tvInvitationCode
    }

    fun getIvErweima(): ImageView? {
        return ivErweima
    }

    fun setIvErweima(ivErweima: ImageView?) {
        this.ivErweima = ivErweima
    }

    fun getTvAddInWho(): TextView? {
        return tvAddInWho
    }

    fun setTvAddInWho(tvAddInWho: TextView?) {
        this.tvAddInWho = tvAddInWho
    }

    fun getMRootView(): View? {
        return mRootView
    }

    fun setMRootView(mRootView: View?) {
        this.mRootView = mRootView
    }

    fun getFile(): File? {
        return file
    }

    fun setFile(file: File?) {
        this.file = file
    }

    fun getSleepPLan(): ExecutePowerSleepPlanThree? {
        return sleepPLan
    }

    fun setSleepPLan(sleepPLan: ExecutePowerSleepPlanThree?) {
        this.sleepPLan = sleepPLan
    }

    fun getUserInfo(): UserInfo? {
        return userInfo
    }

    fun setUserInfo(userInfo: UserInfo?) {
        this.userInfo = userInfo
    }

    fun getBitm(): Bitmap? {
        return bitm
    }

    fun setBitm(bitm: Bitmap?) {
        this.bitm = bitm
    }

    fun getTotalPlan(): PowerSleepThree? {
        return totalPlan
    }

    fun setTotalPlan(totalPlan: PowerSleepThree?) {
        this.totalPlan = totalPlan
    }

    fun getRun(): Runnable {
        return run
    }

    /**
     * Replacing run after onCreateView does not affect a runnable that is already pending, because
     * postDelayed keeps the earlier object.
     */
    fun setRun(run: Runnable) {
        this.run = run
    }

    fun getHandler(): Handler {
        return handler
    }

    /**
     * onDestroy cancels only on the handler held at that moment, so a runnable posted on an
     * earlier handler stays pending.
     */
    fun setHandler(handler: Handler) {
        this.handler = handler
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the pending run matters because run dereferences activity with !!, which
        // would throw once the fragment is detached.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView reads these
     * fields only once.
     */
    fun setValue(
        sleepPLan: ExecutePowerSleepPlanThree,
        userInfo: UserInfo,
        totalPlan: PowerSleepThree
    ) {
        this.sleepPLan = sleepPLan
        this.userInfo = userInfo
        this.totalPlan = totalPlan
    }

    fun openShare() {
        // file is still null both while run is pending and after a failed save, so the same
        // message covers both cases.
        if (file == null) {
            MyToast.show(context!!, "正在保存图片，请稍后")
            return
        }

        val shareIntent = Intent(Intent.ACTION_SEND);
        shareIntent.type = "image/jpeg";
        // May be null if getUriFromFile failed; the null is still put as the stream extra.
        val uri = getUriFromFile(file!!)
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        activity!!.startActivity(Intent.createChooser(shareIntent, "分享图片"));
    }

    private fun saveBitmap(bitmap: Bitmap) {
        try {
            // Each call writes a new file in the storage root, named "k" plus the current
            // milliseconds, so earlier cards are never overwritten.
            val sdRoot = Environment.getExternalStorageDirectory()
            val file = File(sdRoot, "k" + System.currentTimeMillis() + ".jpeg")
            // use closes the stream even if compress throws. compress returns false when encoding
            // fails, and flush runs before the close; 100 is the highest JPEG quality.
            val written = FileOutputStream(file).use { fos -> bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos).also { fos.flush() } }
            if (written) {
                this@MuShareSuccFragment.file = file;
            }
            if (bitm != null && !bitm!!.isRecycled) {
                bitm = null
            }

        } catch (e: Exception) {
            // Any I/O or permission failure is only logged, and file keeps its previous value.
            e.printStackTrace()
        }

    }

    fun getUriFromFile(file: File): Uri? {
        try {
            return if (Build.VERSION.SDK_INT >= 24) {
                FileProvider.getUriForFile(
                    context!!.applicationContext,
                    "com.km.nationalcard" + ".fileProvider", file
                )
            } else Uri.fromFile(file)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached when getUriForFile throws, for example for a file outside the provider's
        // configured paths.
        return null
    }

    /**
     * Forces v to exactly width by height pixels, lays it out at the origin and paints it onto a
     * new bitmap of that size. The view does not need to be attached to a window.
     */
    fun createBitmap3(v: View, width: Int, height: Int): Bitmap {
        v.measure(
            View.MeasureSpec.makeMeasureSpec(
                width,
                View.MeasureSpec.EXACTLY
            ), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
        // After layout, v.width and v.height equal the measured sizes, which are the requested
        // width and height.
        val bmp = Bitmap.createBitmap(
            v.width, v.height,
            Bitmap.Config.ARGB_8888
        )
        val c = Canvas(bmp)
        c.drawColor(Color.WHITE)
        /** 如果不设置canvas画布为白色，则生成透明  */
        v.draw(c)
        return bmp
    }

    private fun createImage(content: String, imgWidth: Int, imgHeight: Int, isQrcode: Boolean = true): Bitmap? {
        // Empty content yields null rather than an encoding error.
        if (HyUtil.isEmpty(content))
            return null
        var bitmap: Bitmap? = null
        try {
            val writer: Writer = if (isQrcode) QRCodeWriter() else Code128Writer() // 二维码或条形码编码
            val hints = Hashtable<EncodeHintType, Any>()
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8")
            // A margin of 0 removes zxing's default quiet-zone border, so the code fills the
            // requested size.
            hints.put(EncodeHintType.MARGIN, 0)
            // 生成二维矩阵,编码时指定大小
            val bitMatrix = writer.encode(
                content, if (isQrcode) BarcodeFormat.QR_CODE else BarcodeFormat.CODE_128,
                imgWidth, imgHeight, hints
            )
            // A WriterException from encode skips this step, so the method returns null and
            // ivErweima receives a null image.
            bitmap = toBitmap(bitMatrix)
        } catch (e: WriterException) {
            e.printStackTrace()
        }

        return bitmap
    }

    private fun toBitmap(matrix: BitMatrix): Bitmap {
        val width = matrix.width
        val height = matrix.height
        // Pixels are stored row by row. For a matrix 3 wide, point (2,1) goes to index 1*3+2 = 5.
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                // -0x1000000 is opaque black (0xFF000000) and -0x1 is opaque white (0xFFFFFFFF),
                // so set modules draw dark on a white background.
                pixels[offset + x] = if (matrix.get(x, y)) -0x1000000 else -0x1
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The stride equals width because the array has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }
}
