/*
 * Shows one invite card per picture of a shared challenge record and lets the user share the
 * visible card as an image. initData reads a UserInfo and a FANPDataShare from the launching
 * intent's bundle, builds one InviteBaseInfo per picture and binds that list to the card slider.
 * MyCardHandler inflates each card, tags it with its position, draws a QR code and loads the
 * picture as the card background. Tapping share finds the card tagged with the slider's current
 * index, draws its layBg layout into a bitmap, writes it as a JPEG and opens a system share
 * chooser. The file field carries the saved image from the save step to openShare, so a save must
 * run before sharing.
 */
package com.km.nationalcard.ui.fan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.crazysunj.cardslideview.CardHandler
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.Code128Writer
import com.google.zxing.qrcode.QRCodeWriter
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseUnSwipeActivity
import com.km.nationalcard.config.Config
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.ui.fan.bean.FANPDataShare
import com.km.nationalcard.ui.fan.bean.InviteBaseInfo
import com.km.nationalcard.utils.Arith
import kotlinx.android.synthetic.main.activity_fanp_invite_friend.*

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.util.Hashtable

class FANPInviteFriendAct : BaseUnSwipeActivity() {
    override fun initLayoutId() = R.layout.activity_fanp_invite_friend

    var chanllengeData: FANPDataShare? = null
    var userInfo: UserInfo? = null
    var infos: MutableList<InviteBaseInfo> = mutableListOf<InviteBaseInfo>()
    var typeFace: Typeface? = null
    override fun initView() {
        setTitle("邀请好友")
        header.setBackgroundResource(R.color.white)
        setHeaderLeft(R.mipmap.nav_back_tongyong)
        setHeaderRightTxt(R.string.invite_rule)
        btnShare.setOnClickListener(this)

        // Loaded from the app's assets; the card handler separately loads the same font for each
        // card it binds.
        typeFace = Typeface.createFromAsset(context!!.assets, "fonts/DIN-Alternate-Bold.ttf")
    }

    override fun initData() {
        val bundle = intent.getBundleExtra(Constants.FLAG)
        // With no bundle the activity closes at once, before any card is bound.
        if (bundle == null) {
            finish()
            return
        }
        // Both extras are cast to non-null types, so the launcher must put a UserInfo under FLAG
        // and a FANPDataShare under FLAG2.
        userInfo = bundle.getSerializable(Constants.FLAG) as UserInfo
        chanllengeData = bundle.getSerializable(Constants.FLAG2) as FANPDataShare

        // The range 0..size - 1 is inclusive, so three pictures give indices 0, 1 and 2 and three
        // cards, while an empty list gives 0..-1 and no cards. Every card copies the same user and
        // ticket values and differs only in its background URL.
        for (i in 0..chanllengeData!!.pictures!!.size - 1) {
            val data = InviteBaseInfo()
            data.invitationCode = userInfo!!.invitationCode.toString()
            data.nickname = userInfo!!.nickname
            data.challengeNum = chanllengeData!!.mealTicketNum
            data.challengeMoney = chanllengeData!!.mealTicketMoney
            data.backgroud = chanllengeData!!.pictures!![i]!!.url
            infos.add(data)
        }
        // onBind sets each card's tag to its position, and onViewClick relies on that tag.
        viewpager.bind(supportFragmentManager, MyCardHandler(), infos)
    }

    override fun updateUI() {
    }

    override fun requestData() {
    }

    override fun onRightClick() {
        super.onRightClick()
        startAct(InviteRuleAct::class.java)
    }

    override fun onBackPressed() {
        // Hands RESULT_OK back to the caller when the user leaves with back.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun onViewClick(v: View) {
        when (v.id) {
            R.id.btnShare -> {
                // Finds the current card by its position tag, then captures layBg at its current
                // laid-out width and height.
                val layBg = viewpager.findViewWithTag<View>(viewpager.currentIndex)
                        .findViewById<LinearLayout>(R.id.layBg)
                saveBitmap(loadBitmapFromView(layBg, layBg.width, layBg.height))
            }
            else -> {
            }
        }
    }

    /**
     * Last saved image, set by saveBitmap or saveBitmap2 and read by openShare, which will not
     * share while it is null.
     */
    var file: File? = null

    private fun saveBitmap2(bitmap: Bitmap) {
        try {
            val sdcardDir = Environment.getExternalStorageDirectory()
            file = File(sdcardDir, "nationalCardShare.jpeg")
            // use closes the stream after the JPEG at quality 100 is written, even if compress
            // throws.
            FileOutputStream(file).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                outputStream.flush()
            }

            //把文件插入到系统图库
            MediaStore.Images.Media.insertImage(
                    contentResolver, BitmapFactory.decodeFile(file!!.absolutePath), file!!.name, null)

            //保存图片后发送广播通知更新数据库
            val uri = Uri.fromFile(file)
            // The scan broadcast asks the media scanner to index the new file so that galleries
            // show it.
            val broadcastIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
                data = uri
            }
            sendBroadcast(broadcastIntent)

            openShare()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //region 保存查看二维码图片
    fun saveBitmap(bitmap: Bitmap) {
        // On API 26 and up a fixed name is reused, so each share overwrites the previous image.
        // Below 26 a millisecond timestamp is appended, giving each save its own file.
        val path = if (Build.VERSION.SDK_INT >= 26) {
            "/sdcard/" + "nationalCardShare.jpeg"
        } else {
            "/sdcard/" + "nationalCardShare" + System.currentTimeMillis() + ".jpeg"
        }

        // file is assigned before writing, so it still points at this path if the write then
        // fails.
        file = File(path)

        try {
            FileOutputStream(file).use { fout ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)
                fout.flush()
            }
            // Sharing starts only after the stream is closed. On a FileNotFoundException or
            // IOException the share is skipped and the error is only logged.
            openShare()
            //调用系统第三方分享
            Log.e("ImageSave", "Saveimage")
        } catch (e: FileNotFoundException) {
            Log.e("GREC", e.message, e)
        } catch (e: IOException) {
            Log.e("GREC", e.message, e)
        }
    }

    /**
     * Renders v into a new ARGB_8888 bitmap of the given size. The caller passes the view's own
     * width and height so the whole layout is captured.
     */
    fun loadBitmapFromView(v: View, width: Int, height: Int): Bitmap {
        val w = width
        val h = height
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        v.draw(c)
        return bmp
    }

    fun openShare() {
        // Shows a wait toast instead of sharing when no image has been saved yet.
        if (file == null) {
            MyToast.show(context!!, "正在保存图片，请稍后")
            return
        }
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "image/jpeg"
        sharingIntent.putExtra(Intent.EXTRA_STREAM, getUriFromFile(file!!))
        startActivity(Intent.createChooser(sharingIntent, "分享图片"))
    }

    /**
     * From Android N on, a content URI from the FileProvider with this authority is used, because
     * passing file URIs to other apps throws there. Older versions get a plain file URI. Any
     * exception is printed and null is returned.
     */
    fun getUriFromFile(file: File): Uri? {
        try {
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(context!!.applicationContext,
                        "com.km.nationalcard.fileProvider", file)
            } else {
                Uri.fromFile(file)
            }
            return uri
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Builds each card view for the slider. It keeps no state, so every bind works only from its
     * arguments.
     */
    class MyCardHandler : CardHandler<InviteBaseInfo> {
        override fun onBind(context: Context?, data: InviteBaseInfo?, position: Int, mode: Int): View {
            // The font is read from assets again on every bind.
            val typeFace = Typeface.createFromAsset(context!!.assets, "fonts/DIN-Alternate-Bold.ttf")
            val view = View.inflate(context, R.layout.layout_fanp_invite_card_item, null)
            // The tag equals the position so the activity can find the current card when sharing.
            view.tag = position
            val ivErWeiMa = view.findViewById<ImageView>(R.id.ivErweima)
            val tvInviteCode = view.findViewById<TextView>(R.id.tvInviteCode)
            val tvCount = view.findViewById<TextView>(R.id.tvCount)
            val tvPrice = view.findViewById<TextView>(R.id.tvPrice)
            val tvBecomeToFans = view.findViewById<TextView>(R.id.tvBecomeToFans)
            val layParent = view.findViewById<RelativeLayout>(R.id.layParent)
            val layClockCount = view.findViewById<LinearLayout>(R.id.layClockCount)
            val layWin = view.findViewById<LinearLayout>(R.id.layWin)

            tvCount.typeface = typeFace
            tvPrice.typeface = typeFace

            // 300dp is converted to pixels for a square code; at density 3 that is 900 by 900 px.
            val bitSize = HyUtil.dip2px(context, 300f)
            // The QR content is the landing URL for the configured environment with the invitation
            // code appended.
            val bitmap = createImage(Config.getLandUrl(
                    context.getString(R.string.Environment)) + data!!.invitationCode,
                    bitSize, bitSize)
            ivErWeiMa.setImageBitmap(bitmap)
            tvInviteCode.text = data.invitationCode.toString()
            tvCount.text = data.challengeNum.toString()
            tvPrice.text = Arith.numberFormat(data.challengeMoney)

            // Glide delivers the loaded picture here, and it becomes layParent's background rather
            // than an ImageView's image.
            val simpleTarget = object : SimpleTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    layParent.setBackgroundDrawable(resource)
                }
            }

            // The count and winnings rows are hidden but keep their space when the ticket count is
            // zero or less or the amount is not above zero.
            if (data.challengeNum <= 0 || Arith.compareTo(data.challengeMoney, BigDecimal.ZERO) <= 0) {
                layClockCount.visibility = View.INVISIBLE
                layWin.visibility = View.INVISIBLE
            }
            Glide.with(layParent).load(data.backgroud).into(simpleTarget)
            return view
        }

        /**
         * Returns null for empty input or when encoding throws a WriterException. Passing isQrcode
         * as false switches to a Code 128 barcode. The hints set UTF-8 text and a zero margin so
         * the code fills the bitmap.
         */
        fun createImage(str: String, widthPix: Int, heightPix: Int, isQrcode: Boolean = true): Bitmap? {
            if (HyUtil.isEmpty(str))
                return null
            var bit: Bitmap? = null
            try {
                val writer = if (isQrcode) QRCodeWriter() else Code128Writer()
                val hst: Hashtable<EncodeHintType, Any> = Hashtable()
                hst[EncodeHintType.CHARACTER_SET] = "utf-8"
                hst[EncodeHintType.MARGIN] = 0
                val bitMatrix = writer.encode(
                        str, if (isQrcode) BarcodeFormat.QR_CODE else BarcodeFormat.CODE_128,
                        widthPix, heightPix, hst)
                bit = toBitmap(bitMatrix)
            } catch (e: WriterException) {
                e.printStackTrace()
            }
            return bit
        }

        /**
         * Turns each set module into a black pixel and each clear one into a white pixel. Pixels
         * are stored row by row, so module (i, j) goes to index i + j * w; with w = 4, module (1,
         * 2) lands at 9.
         */
        private fun toBitmap(matrix: BitMatrix): Bitmap {
            val w = matrix.width
            val h = matrix.height
            val rawData = IntArray(w * h)
            for (i in 0 until w) {
                for (j in 0 until h) {
                    var color = Color.WHITE
                    if (matrix.get(i, j))
                        color = Color.BLACK
                    rawData[i + j * w] = color
                }
            }
            val bitmap: Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            // A stride of w matches the row-by-row layout of rawData.
            bitmap.setPixels(rawData, 0, w, 0, 0, w, h)
            return bitmap
        }
    }
}
