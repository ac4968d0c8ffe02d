/*
 * Collects app-wide helpers as companion functions. They turn relative server paths into full URLs
 * and persist login, user, country and setting values in MyShare. They show images through
 * Universal Image Loader or Glide, start browser, dialer, video and image viewer intents, and read
 * Gson fields or HTML tag attributes. Login state lives both in the application's in-memory values
 * and in MyShare: updateLoginInfoCache writes both sides, loginOut clears the token and user info
 * on both, and isLogin looks only at the stored token. The two default image option sets are built
 * once in the companion initializer and shared by every call that uses them.
 */
package com.km.nationalcard.utils

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView

import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.hy.frame.common.BaseApplication
import com.hy.frame.util.HyUtil
import com.hy.frame.util.MyLog
import com.hy.frame.util.MyShare
import com.hy.frame.util.MyToast
import com.km.nationalcard.R
import com.km.nationalcard.bean.CountryCodeBean
import com.km.nationalcard.bean.PictureInfo
import com.km.nationalcard.bean.TransactionType
import com.km.nationalcard.bean.UserEntity
import com.km.nationalcard.bean.UserInfo
import com.km.nationalcard.common.BaseActivity
import com.km.nationalcard.constants.Constants
import com.km.nationalcard.ui.ImageActivity
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

import java.io.File
import java.io.IOException
import java.io.Serializable
import java.util.regex.Matcher
import java.util.regex.Pattern

import net.tsz.afinal.FinalDb

class ComUtil {
    companion object {
        private val SHARE_PUSH_TOKEN_TIME = "PUSH_TOKEN_TIME"

        private val SHARE_PUSH_TOKEN = "PUSH_TOKEN"
        fun getString(con: Context, strId: Int): String {
            return con.getString(strId)
        }

        /**
         * 处理路径
         */
        fun checkPath(con: Context, path: String, width: Int = 0, height: Int = 0): String? {
            // Returns null for empty input and returns http, https or file URLs unchanged;
            // anything else is taken as a path relative to the host from getHost. With width=100
            // and height=100, "upload/a.jpg" splits on dots into two parts and becomes
            // "upload/a_100_100.jpg"; a name with no dot or several dots keeps its form. For a
            // host H without a trailing slash the result is H + "/" + "upload/a_100_100.jpg".
            var path = path
            if (TextUtils.isEmpty(path)) {
                return null
            }
            if (path.startsWith("http:")
                    || path.startsWith("https:")
                    || path.startsWith("file:")) {
                return path
            }

            val sb = StringBuilder()
            // 指定宽高时 变为 图片的缩略图
            if (width > 0 && height > 0) {
                val split = path.split("\\.".toRegex()).dropLastWhile({ it.isEmpty() })
                if (split.size == 2) {
                    path = split[0] + "_" + width + "_" + height + "." + split[1]
                }
                if (path.startsWith("http")) {
                    return path
                }
            }
            val host = getHost(con)
            sb.append(host)
            // Adds one separator only when neither side has a slash; if both have one, the joined
            // string keeps both.
            if (!host.endsWith("/") && !path.startsWith("/")) {
                sb.append("/")
            }
            sb.append(path)
            return sb.toString()
        }


        /**
         * 获得域名地址
         */
        fun getHost(con: Context): String {
            // Delegates to getHostUrl, so an unknown environment yields an empty host and
            // checkPath then returns the path with a leading slash, e.g. "/upload/a.jpg".
            val envVal = getHostUrl(con)
            return envVal
        }


        /**
         * The Environment string resource selects the host: its integer value is compared with
         * Constants.ONE, FOUR and FIVE to pick the local, test or other API host resource, and any
         * other value leaves the host empty. Integer.parseInt throws NumberFormatException if the
         * resource is non-empty but not an integer.
         */
        fun getHostUrl(con: Context): String {
            val envVal = con.getString(R.string.Environment)
            var host = ""
            if (HyUtil.isNoEmpty(envVal)) {
                val envI = Integer.parseInt(envVal)
                if (envI == Constants.ONE) {
                    host = con.getString(R.string.API_HOST_LOCAL)
                } else if (envI == Constants.FOUR) {
                    host = con.getString(R.string.API_HOST_TEST)
                } else if (envI == Constants.FIVE) {
                    host = con.getString(R.string.API_HOST_SHENG)
                }
            }
            return host
        }


        /**
         * 获得Db
         */
        fun getDb(con: Context): FinalDb {
            // Opens the FinalDb database whose name and version come from string resources;
            // DB_VERSION must parse as an integer or parseInt throws. No update listener is
            // passed.
            return FinalDb.create(
                    con,
                    getString(con, R.string.DB_NAME), true,
                    Integer.parseInt(getString(con, R.string.DB_VERSION)), null)
        }

        /**
         * 是否登录
         */
        fun isLogin(con: Context): Boolean {
            // Login is judged only by a non-empty stored token, so clearing the token through
            // putUserToken(con, null) or loginOut is enough for this check to report logged out.
            return HyUtil.isNoEmpty(getUserToken(con))
        }

        /**
         * 登录后 更新全局的 登录状态与用户信息
         */
        fun updateLoginInfoCache(app: BaseApplication, user: UserInfo?) {
            // A null user changes nothing, so the previous login state stays. Otherwise the user
            // goes into the application's in-memory values under USER_ISLOGIN and USER_INFO, its
            // token into MyShare under USER_TOKEN, and its JSON into MyShare under USER_INFO,
            // which getUserInfoFromCache reads back.
            if (user == null) {
                return
            }
            app.putValue(Constants.USER_ISLOGIN, true)
            app.putValue(Constants.USER_INFO, user)
            val con = app as Context
            //缓存token
            ComUtil.putUserToken(con, user.token)
            //保存用户信息到本地
            MyShare.get(con).putString(Constants.USER_INFO, user.toJson())

        }


        /**
         * 用户实体类
         */


        fun putUserEntity(con: Context, userInfo: UserEntity?) {
            // Null entities are ignored rather than clearing the stored entity, so this setter
            // cannot remove it.
            if (userInfo == null) {
                return
            }
            MyShare.get(con).putString(Constants.USER_ENTITY, userInfo.toJson())
        }

        fun getUserEntity(con: Context): UserEntity? {
            val jsonStr = MyShare.get(con).getString(Constants.USER_ENTITY)
            // The stored JSON string is fed to the UserEntity string constructor; when MyShare
            // returns no string the result is null.
            return if (jsonStr == null) null else UserEntity(jsonStr)
        }

        /**
         * Shows a toast and returns false for an empty value or one that HyUtil accepts neither as
         * a mobile number nor as an email; only an accepted value returns true, without a toast.
         */
        fun checkUserName(con: Context, phone: String): Boolean {
            if (TextUtils.isEmpty(phone)) {
                MyToast.show(con, "账号不能为空")
            } else if (HyUtil.isMobile(phone) || HyUtil.isEmail(phone)) {
                return true
            } else {
                MyToast.show(con, "请输入正确的手机号码或邮箱")
            }
            return false
        }

        /**
         * 用户信息
         */

        fun putUserInfo(con: Context, userInfo: UserInfo?) {
            // Same rule as putUserEntity: null leaves the stored user info as it was, and loginOut
            // is the path that writes null to it.
            if (userInfo == null) {
                return
            }
            MyShare.get(con).putString(Constants.USER_INFO, userInfo.toJson())
        }

        fun getUserInfoFromCache(con: Context): UserInfo? {
            val jsonStr = MyShare.get(con).getString(Constants.USER_INFO)
            // Rebuilds a UserInfo from the JSON that updateLoginInfoCache or putUserInfo saved
            // under USER_INFO; a null string gives null.
            return if (jsonStr == null) null else UserInfo(jsonStr)
        }

        /**
         * Unlike the bean setters, these plain string setters pass null on to MyShare without a
         * check.
         */
        fun putUserErweima(con: Context, url: String?) {
            MyShare.get(con).putString(Constants.ERWEIMA, url)
        }

        fun getErweima(con: Context): String? {
            return MyShare.get(con).getString(Constants.ERWEIMA)
        }

        /**
         * The token written here is what isLogin checks; updateLoginInfoCache and loginOut both go
         * through this setter.
         */
        fun putUserToken(con: Context, token: String?) {
            MyShare.get(con).putString(Constants.USER_TOKEN, token)
        }

        fun getUserToken(con: Context): String? {
            return MyShare.get(con).getString(Constants.USER_TOKEN)
        }

        fun putUserPhone(con: Context, phone: String?) {
            MyShare.get(con).putString(Constants.USER_PHONE, phone)
        }

        fun getUserPhone(con: Context): String? {
            return MyShare.get(con).getString(Constants.USER_PHONE)
        }

        fun putUserEmail(con: Context, email: String?) {
            MyShare.get(con).putString(Constants.USER_EMAIL, email)
        }

        fun getUserEmail(con: Context): String? {
            return MyShare.get(con).getString(Constants.USER_EMAIL)
        }

        /**
         * 退出登录
         */
        fun loginOut(con: Context, app: BaseApplication) {
            // Clears the token, marks the application as logged out and drops its in-memory and
            // stored USER_INFO; the user entity, phone, email, country, language and other
            // settings stay in MyShare.
            ComUtil.putUserToken(app, null)
            app.putValue(Constants.USER_ISLOGIN, false)
            app.putValue(Constants.USER_INFO, null)
            //清除本地用户信息
            MyShare.get(app).putString(Constants.USER_INFO, null)
        }

        /**
         * 国家信息
         */
        fun putCountry(con: Context, countryCodeBean: CountryCodeBean?) {
            // Stores the country as JSON under COUNTRY_INFO, which getCountry rebuilds with the
            // CountryCodeBean string constructor; null input leaves the previous country in place.
            if (countryCodeBean == null) {
                return
            }
            MyShare.get(con).putString(Constants.COUNTRY_INFO, countryCodeBean.toJson())
        }

        fun getCountry(con: Context): CountryCodeBean? {
            val jsonStr = MyShare.get(con).getString(Constants.COUNTRY_INFO)
            return if (jsonStr == null) null else CountryCodeBean(jsonStr)
        }
        /**
         * Same JSON round-trip as putCountry, under the Transation_Type key.
         */
        fun putTransationType(con: Context, transactionType: TransactionType?) {
            if (transactionType == null) {
                return
            }
            MyShare.get(con).putString(Constants.Transation_Type, transactionType.toJson())
        }

        fun getTransationType(con: Context): TransactionType? {
            val jsonStr = MyShare.get(con).getString(Constants.Transation_Type)
            return if (jsonStr == null) null else TransactionType(jsonStr)
        }
        /**
         * Accepts any non-empty string of 6 to 16 characters inclusive; otherwise shows a toast
         * and returns false. A 5-character password fails and a 16-character one passes.
         */
        fun checkUserPwd(con: Context, pwd: String): Boolean {
            if (TextUtils.isEmpty(pwd)) {
                MyToast.show(con, "密码不能为空")
            } else if (pwd.length < 6 || pwd.length > 16) {
                MyToast.show(con, "密码为6-16位字母或数字")
            } else {
                return true
            }
            return false
        }
        /**
         * 显示图片
         */
        private val defaultOption: DisplayImageOptions
        private val defaultHeadOption: DisplayImageOptions

        /**
         * Runs once, when the companion object is first used, so both option sets exist before any
         * displayImage or displayHead call. Each caches in memory and on disk, honours EXIF
         * parameters, and shows one placeholder while loading, on an empty URI and on failure.
         */
        init {

            defaultOption = DisplayImageOptions.Builder()
                    .cacheInMemory(true) //缓存到内存中
                    .cacheOnDisk(true) //缓存到磁盘中
                    .considerExifParams(true) //　启用EXIF 和JPEG 图像格式
                    .showImageForEmptyUri(R.drawable.def_empty) //uri为空显示
                    .showImageOnFail(R.drawable.def_empty) //加载失败显示
                    .showImageOnLoading(R.drawable.def_empty) //加载过程中显示
                    .build()

            // Same settings as defaultOption but with the default head image as placeholder, used
            // by displayHead for avatars.
            defaultHeadOption = DisplayImageOptions.Builder()
                    .cacheInMemory(true) //缓存到内存中
                    .cacheOnDisk(true) //缓存到磁盘中
                    .considerExifParams(true) //　启用EXIF 和JPEG 图像格式
                    .showImageForEmptyUri(R.mipmap.def_head) //uri为空显示
                    .showImageOnFail(R.mipmap.def_head) //加载失败显示
                    .showImageOnLoading(R.mipmap.def_head) //加载过程中显示
                    .build()
        }

        /**
         * 显示图片
         */
        private fun displayImageOption(iconIv: ImageView, url: String,
                                       options: DisplayImageOptions?) {
            var url = url
            if (HyUtil.isNoEmpty(url)
                    && (!url.toLowerCase().startsWith("file"))
                    && (!url.toLowerCase().startsWith("http"))
                    && !url.toLowerCase().startsWith(
                            "file")) {
                url = "file://" + url
            }
            // Starts an asynchronous load into the view; cancelImage stops a pending load for the
            // same view.
            ImageLoader.getInstance().displayImage(url, iconIv, options)
        }

        fun cancelImage(iconIv: ImageView) {
            ImageLoader.getInstance().cancelDisplayTask(iconIv)
        }

        /**
         * Universal Image Loader path with the shared empty placeholder; the overload taking a
         * RequestManager goes through Glide instead.
         */
        fun displayImage(iconIv: ImageView, url: String) {
            displayImageOption(iconIv, url, defaultOption)
        }

        /**
         * Glide path with the empty drawable as both placeholder and error image, decoded as a
         * bitmap rather than a GIF.
         */
        fun displayImage(requestManager: RequestManager?, iconIv: ImageView?, url: String?) {
            display(requestManager, iconIv, url, R.drawable.def_empty, R.drawable.def_empty, false)
        }

        fun displayHead(iconIv: ImageView, url: String) {
            displayImageOption(iconIv, url, defaultHeadOption)
        }

        /**
         * Builds a fresh option set per call, so each caller can choose its own drawable for
         * loading, empty URL and failure.
         */
        fun display(iconIv: ImageView, url: String, resId: Int) {
            val options = DisplayImageOptions.Builder()
                    .cacheInMemory(true) //缓存到内存中
                    .cacheOnDisk(true) //缓存到磁盘中
                    .considerExifParams(true) //　启用EXIF 和JPEG 图像格式
                    .showImageForEmptyUri(resId) //uri为空显示
                    .showImageOnFail(resId) //加载失败显示
                    .showImageOnLoading(resId) //加载过程中显示
                    .build()
            displayImageOption(iconIv, url, options)
        }

        private fun display(
                requestManager: RequestManager?,
                iconIv: ImageView?,
                url: String?,
                emptyResId: Int,
                failResId: Int,
                isGif: Boolean) {
            // A missing Glide manager, view or URL shows the failure drawable at once (when a view
            // exists) and skips loading.
            if (requestManager == null || iconIv == null || url.isNullOrEmpty()) {
                if (iconIv != null) {
                    iconIv!!.setImageResource(failResId)
                }
                return
            }
            MyLog.d("display", url)
            try {
                // asGif or asBitmap fixes the decode type before load; noTransformation applies no
                // Glide transformation, the placeholder shows during loading and the error image
                // after a failed load. Any exception is printed and swallowed, leaving the view as
                // it was.
                val requestBuilder = (if (isGif) requestManager!!.asGif() else requestManager!!.asBitmap())!!
                        .load(url)
                requestBuilder!!
                        .apply(RequestOptions.noTransformation()
                                .placeholder(emptyResId)
                                .error(failResId)
                        )
                        .into(iconIv)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        /**
         * Generic key access to MyShare; a null key throws from the !! before MyShare is reached.
         */
        fun putAny(con: Context, key: String?, value: String?) {
            val share = MyShare.get(con)
            share.putString(key!!, value)
        }

        fun getAny(con: Context, key: String?): String? {
            val share = MyShare.get(con)
            return share.getString(key!!)
        }


        /** Remembers when the group rules bar of this chat room was closed. */
        fun putNoticeVis(chatRoomId: String, con: Context) {
            // The key is NOTICECLOSETIME followed by the room id, so each room keeps its own time,
            // e.g. room "42" uses NOTICECLOSETIME + "42". The time is stored as a string of epoch
            // milliseconds.
            MyShare.get(con).putString(Constants.NOTICECLOSETIME + chatRoomId, System.currentTimeMillis().toString())
        }

        /** When the group rules bar of this chat room was last closed; 0 when never. */
        fun getNoticeVis(chatRoomId: String, con: Context): Long {
            // A stored value that does not parse as a Long also yields 0.
            return MyShare.get(con).getString(Constants.NOTICECLOSETIME + chatRoomId)?.toLongOrNull() ?: 0
        }

        fun putLanguage(con: Context, value: String?) {
            MyShare.get(con).putString(Constants.LANGUAGE, value)
        }

        fun getLanguage(con: Context): String? {
            return MyShare.get(con).getString(Constants.LANGUAGE)
        }

        /**
         * 查看多张图片
         *
         */
        fun showImageAct(con: BaseActivity, position: Int, src: Serializable, title: String? = "") {
            // Packs the picture list under FLAG, the starting index under FLAG2 and the title
            // under FLAG3, then starts ImageActivity through the activity's startAct.
            val bundle = Bundle()
            bundle.putSerializable(Constants.FLAG, src)
            bundle.putInt(Constants.FLAG2, position)
            bundle.putString(Constants.FLAG3, title)
            con.startAct(ImageActivity::class.java, bundle)
        }


        /**
         * Wraps one URL in a single-item ArrayList of PictureInfo, the form showImageAct is given
         * here; an empty URL gives an empty list.
         */
        fun photoToArray(imageUrl: String): Serializable {
            val home_banner = ArrayList<PictureInfo>()
            if (HyUtil.isEmpty(imageUrl)) {
                return home_banner
            }
            val picInfo = PictureInfo()
            picInfo.url = imageUrl
            home_banner.add(picInfo)
            return home_banner
        }

        /**
         * 显示一张图片
         */
        fun showOnePic(con: BaseActivity, imageUrl: String, title: String? = null) {
            // Empty URLs return before any activity starts; otherwise the single picture opens at
            // index 0.
            if (HyUtil.isEmpty(imageUrl))
                return
            showImageAct(con, 0, photoToArray(imageUrl), title)
        }

        /**
         * Null or empty input returns without doing anything. NEW_TASK lets this start from a
         * non-activity context. startActivity throws ActivityNotFoundException when nothing
         * handles the intent, which isIntentAvailable can check first.
         */
        fun toWeb(context: Context, src: String?) {
            if (src.isNullOrEmpty())
                return
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(src)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        fun toCall(context: Context, phone: String?) {
            if (phone.isNullOrEmpty())
                return
            val intent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL opens the dialer with the number filled in; the user still places the
            // call.
            intent.data = Uri.parse("tel:" + phone)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        fun toVideo(context: Context, path: String?) {
            if (path.isNullOrEmpty())
                return
            val intent = Intent(Intent.ACTION_VIEW)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (path.startsWith("http:")
                        || path.startsWith("https:")) {
                    intent.setDataAndType(Uri.parse(path), "video/mp4")
                } else {
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    var videoFile: File?
                    try {
                        // A "file:" URI is reduced to its path before building the File; anything
                        // else is taken as a plain file path.
                        if (path.startsWith("file:")) {
                            videoFile = File(Uri.parse(path).path)
                        } else {
                            videoFile = File(path)
                        }
                        // getUriForFile throws IllegalArgumentException when the file lies outside
                        // the provider's configured paths; the catch then returns without starting
                        // anything.
                        val contentUri = FileProvider.getUriForFile(context, "com.km.nationalcard.fileProvider", videoFile!!)
                        MyLog.d(contentUri.toString())
                        intent.setDataAndType(contentUri, "video/mp4")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return

                    }

                }
            } else {
                intent.setDataAndType(Uri.parse(path), "video/mp4")
            }
            // The OR keeps the read-permission flag set above instead of replacing it.
            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        fun toImage(context: Context, uri: Uri) {
            val intent = Intent(Intent.ACTION_VIEW)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (uri.toString().startsWith("http:")
                        || uri.toString().startsWith("https:")) {
                    intent.setDataAndType(uri, "image/*")
                } else {
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    val contentUri = FileProvider.getUriForFile(context, "com.km.nationalcard.fileProvider", File(uri.path))
                    intent.setDataAndType(contentUri, "image/*")
                }
            } else {
                intent.setDataAndType(uri, "image/*")
            }
            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        /**
         * 获取指定标签中指定属性的所有值
         *
         * @param str 网页数据
         * @param tag 指定标签
         * @param need 获取第几个指定标签
         * @return 返回Map
         */
        fun findAttributesByTag(str: String, tag: String, need: Int): Map<String, String>? {
            // Finds the need-th occurrence of "<" + tag, counting from 1, and returns its
            // attributes as a map; gives null when str or tag is empty, the tag is absent, or
            // there are fewer than need occurrences.
            if (HyUtil.isNoEmpty(str) && HyUtil.isNoEmpty(tag) && str.contains(tag)) {
                val p: Pattern
                val m: Matcher
                var number = 0
                var StartNumber = 0
                var temp1 = 0
                var temp2 = 0
                p = Pattern.compile("<" + tag)
                m = p.matcher(str)
                // The loop stops one match past the wanted one: temp1 ends at the start of the
                // need-th match and StartNumber at the start of the next. If matches run out
                // first, number is the total and StartNumber is the start of the last match.
                while (m.find()) {
                    number++
                    StartNumber = m.start()
                    if (number > need) {
                        break
                    }
                    temp2 = temp1
                    temp1 = StartNumber
                }
                if (number > 0 && need <= number) {
                    val map = HashMap<String, String>()
                    val subStr: String
                    // need < number means the loop broke on a later match, so the slice runs from
                    // the wanted tag to the next one; otherwise the wanted tag is the last and the
                    // slice runs to the end. For str <img src="a.png"/><img src="b.png"/>, tag
                    // "img" and need 2, the matches are at 0 and 18, number ends at 2, and the
                    // slice is <img src="b.png"/>.
                    if (need < number) {
                        subStr = str.substring(temp1, StartNumber)
                    } else {
                        subStr = str.substring(StartNumber, str.length)
                    }
                    // Cuts at the first "/>" when it lies after position 0, else at the first ">";
                    // in the example endIn is 16, leaving <img src="b.png".
                    var endIn = subStr.indexOf("/>")
                    if (endIn > 0) {
                        endIn = subStr.indexOf("/>")
                    } else {
                        endIn = subStr.indexOf(">")
                    }
                    val attri = subStr.substring(0, endIn)
                    val tagStr = "<" + tag
                    // Strips the "<img" prefix, "/>", ">" and quotes, leaving " src=b.png", which
                    // splits on spaces into "" and "src=b.png". These replace calls take regex
                    // patterns, so the tag text is matched as a pattern.
                    val cmdStr = attri
                            .replace(tagStr.toRegex(), "")
                            .replace("/>".toRegex(), "")
                            .replace(">".toRegex(), "")
                            .replace("\"".toRegex(), "")
                    val cmdArr = cmdStr.split(" ".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                    for (s in cmdArr) {
                        if (HyUtil.isNoEmpty(s)) {
                            // Each piece splits at its first "=", so "src=b.png" gives key "src"
                            // and value "b.png". Pieces without "=" are dropped, a value
                            // containing a space is cut there, and a repeated key keeps its last
                            // value.
                            if (s.contains("=")) {
                                val key = s.substring(0, s.indexOf("="))
                                val value = s.substring(s.indexOf("=") + 1)
                                map.put(key, value)
                            }
                        }
                    }
                    return map
                } else {
                    return null
                }
            } else {
                return null
            }
        }

        fun getAudioFile(con: Context, url: String): File? {
            if (HyUtil.isEmpty(url))
                return null
            // Maps a URL to a file in the audio cache directory named by the URL's last segment;
            // the file is only named, not created or downloaded.
            val audioPath = HyUtil.getCachePathAudio(con)
            val audioFileName = ComUtil.getFileNameFromUrl(url)!!
            return File(audioPath, audioFileName)
        }

        fun getFileNameFromUrl(url: String): String? {
            if (HyUtil.isEmpty(url)) {
                return null
            }
            // Takes everything after the last "/", e.g. "a/b/c.mp3" gives "c.mp3". With no slash
            // lastIndexOf is -1 and the whole string is returned, and a trailing slash gives "".
            return url.substring(url.lastIndexOf("/") + 1)
        }

        /**
         * 正文字体大小
         */
        private val SHARE_TYPEFACE_SIZE = "TYPEFACE_SIZE"
        fun getTypefaceSize(con: Context): Int {
            var size = MyShare.get(con).getInt(SHARE_TYPEFACE_SIZE)
            // 0 doubles as "not set", so a stored 0 is never returned; the default comes from the
            // txt_default dimension converted from pixels to sp.
            if (size == 0) {
                //初始默认大小
                size = HyUtil.px2sp(con, con.getResources().getDimension(R.dimen.txt_default))
            }
            return size
        }

        /**
         * Storing 0 makes the next getTypefaceSize fall back to the default size.
         */
        fun setTypefaceSize(con: Context, size: Int) {
            MyShare.get(con).putInt(SHARE_TYPEFACE_SIZE, size)
        }


        /**
         * 消息免打扰模式
         */
        private val SHARE_MESSAGE_HINT_DND = "MESSAGE_HINT_DND"

        fun getMessageHintDND(con: Context): Boolean {
            return MyShare.get(con).getBoolean(SHARE_MESSAGE_HINT_DND)
        }

        fun setMessageHintDND(con: Context, isDND: Boolean) {
            MyShare.get(con).putBoolean(SHARE_MESSAGE_HINT_DND, isDND)
        }

        /**
         * 获取群组头像文件
         */
        fun getGroupAvatarDrawId(con: Context, groupImgStr: String?): Int {
            // Null input gives 0 without a lookup.
            if (groupImgStr == null) return 0;
            try {
                // Looks up a mipmap named "ic_group_" plus the given string in this app's package;
                // getIdentifier returns 0 when no such resource exists.
                return con.getResources().getIdentifier("ic_group_" + groupImgStr, "mipmap", con.getPackageName())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 0
        }

        /**
         * 群组消息免打扰模式
         */
        private val SHARE_MESSAGE_GROUP_HINT_DND = "MESSAGE_GROUP_HINT_DND"

        /**
         * Keys are the prefix followed by the group id, e.g. group 12 uses
         * "MESSAGE_GROUP_HINT_DND12", so each group keeps its own flag.
         */
        fun isMessageGroupHintDND(con: Context, groupId: Int): Boolean {
            return MyShare.get(con).getBoolean(SHARE_MESSAGE_GROUP_HINT_DND + groupId)
        }

        fun setMessageGroupHintDND(con: Context, groupId: Int, isDND: Boolean) {
            MyShare.get(con).putBoolean(SHARE_MESSAGE_GROUP_HINT_DND + groupId, isDND)
        }

        /**
         * 群组昵称隐藏
         */
        private val SHARE_GROUP_HIDE_NICK = "GROUP_HIDE_NICK"

        /**
         * Same per-group key scheme as the group do-not-disturb flag, with GROUP_HIDE_NICK as
         * prefix.
         */
        fun isGroupHideNick(con: Context, groupId: Int): Boolean {
            return MyShare.get(con).getBoolean(SHARE_GROUP_HIDE_NICK + groupId)
        }

        fun setGroupHideNick(con: Context, groupId: Int, isHide: Boolean) {
            MyShare.get(con).putBoolean(SHARE_GROUP_HIDE_NICK + groupId, isHide)
        }

        /**
         * 获取版本更新时间
         */
        val SHARE_VERSION_CHECK_TIME = "VERSION_CHECK_TIME"

        /**
         * 获取string字段值
         */
        fun getStringFromJson(jobj: JsonObject?, key: String): String? {
            // Returns null for a null object, a missing key or a JSON null. A present value that
            // Gson cannot convert throws from asString, asInt or asBoolean, and none of these
            // three helpers catches it.
            if (jobj != null && jobj.has(key) && !jobj.get(key).isJsonNull) {
                return jobj.get(key).asString
            }
            return null
        }

        /**
         * 获取int字段值
         */
        fun getIntFromJson(jobj: JsonObject?, key: String): Int {
            // Missing or null fields read as 0, so a real 0 and an absent field look the same to
            // the caller.
            if (jobj != null && jobj.has(key) && !jobj.get(key).isJsonNull) {
                return jobj.get(key).asInt
            }
            return 0
        }

        /**
         * 获取boolean字段值
         */
        fun getBooleanFromJson(jobj: JsonObject?, key: String): Boolean {
            // Missing or null fields read as false, which a caller cannot tell apart from a stored
            // false.
            if (jobj != null && jobj.has(key) && !jobj.get(key).isJsonNull) {
                return jobj.get(key).asBoolean
            }
            return false
        }

        /**
         * 从 data 获取 obj
         */
        fun <T> getObjectFromJson(data: JsonElement?, className: Class<T>): T? {
            // Only a JSON object is converted; arrays, primitives and null give null, and a Gson
            // parse failure is also turned into null.
            if (data != null && data.isJsonObject) {
                try {
                    return Gson().fromJson(data, className)
                } catch (e: Exception) {
                    return null
                }

            }
            return null
        }

        /**
         * 查询是否有可响应该 intent 的 Activity
         */
        @SuppressLint("WrongConstant")
        fun isIntentAvailable(ctx: Context, intent: Intent): Boolean {
            // queryIntentActivities lists the activities able to handle the intent; an empty list
            // means starting this intent would throw ActivityNotFoundException.
            val packageManager = ctx.getPackageManager()
            val list = packageManager.queryIntentActivities(intent,
                    PackageManager.GET_ACTIVITIES)
            return list != null && list.size > 0
        }

        /**
         * 生成视频图片
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Throws(IOException::class)
        fun createVideoThumbnail(url: String, width: Int, height: Int): Bitmap? {
            // Returns null when the source cannot be read, since both exception kinds are only
            // logged. The release in finally runs on every path so the retriever's native
            // resources are freed, and a failure there is logged too.
            var bitmap: Bitmap? = null
            val retriever = MediaMetadataRetriever()
            try {
                // The form with an empty header map accepts network URLs; older versions use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= 14)
                    retriever.setDataSource(url, HashMap<String, String>())
                else
                    retriever.setDataSource(url)
                // getFrameAtTime without a time lets the platform pick a representative frame.
                bitmap = retriever.getFrameAtTime()
            } catch (ex: IllegalArgumentException) {
                Log.d(Constants.LOG_TAG, "IllegalArgumentException=" + ex.message)
            } catch (ex: RuntimeException) {
                Log.d(Constants.LOG_TAG, "RuntimeException=" + ex.message)
            } finally {
                try {
                    retriever.release()
                } catch (ex: RuntimeException) {
                    Log.d(Constants.LOG_TAG, "finally=" + ex.message)
                }

            }
            return bitmap
        }

        fun replaceJsString(orgStr: String, str1: String, filePath: String): String {
            if (HyUtil.isNoEmpty(orgStr)) {
                // Replaces every literal occurrence of str1 with src="filePath": for str1
                // src="a.png" and filePath "/x/a.png", <img src="a.png"> becomes <img
                // src="/x/a.png">. Empty input is returned as is.
                return orgStr.replace(str1, "src=\"" + filePath + "\"")
            }
            return orgStr
        }

        fun appendNewsJs(orgStr: String): String {
            if (HyUtil.isNoEmpty(orgStr)) {
                // Appends a script that, once the page is ready, removes paragraph indentation,
                // makes images full width without margin or padding, and narrows the body to 96%
                // centred. It calls $, so it only takes effect when the page loads jQuery or
                // another library defining $.
                return orgStr + "<script type=\"text/javascript\" >\n" +
                        "$(function(){\n" +
                        "$(\"p\").css(\"text-indent\",\"0\");\n" +
                        "$(\"img\").css({'width':'100%','margin':'0','padding':'0'});\n" +
                        "$(body).css({\"width\":\"96%\",\"margin\":\" 0 auto\"});\t\n" +
                        "})\n" +
                        "</script>"
            }
            return orgStr
        }

        /**
         * 过滤表情
         */
        fun isEmojiCharacter(codePoint: Char): Boolean {
            return codePoint.toInt() != 0x0 && codePoint.toInt() != 0x9 && codePoint.toInt() != 0xA && codePoint.toInt() != 0xD && (codePoint.toInt() < 0x20 || (codePoint.toInt() > 0xD7FF && codePoint.toInt() < 0xE000) || codePoint.toInt() > 0xFFFD) || codePoint.toInt() >= 0x10000 && codePoint.toInt() <= 0x10FFFF
        }
    }




}
