/*
 * Sets up the app's SDKs and shared singletons when the process starts, and keeps process-wide
 * state in its companion object. attachBaseContext applies the saved locale first. onCreate then
 * fills the static context and location service and initializes the image, map, crash, web, push,
 * messaging, preference, image-picker and image-loader components in a fixed order. The companion
 * holds intent keys, request and result codes, and mutable lists that screens read and write. It
 * also keeps a list of registered activities: addActivity fills it, and clear, exit and
 * finishLastAct finish entries from it; the lateinit fields are usable only after onCreate has
 * run.
 */
package com.km.nationalcard.application

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Process
import android.support.multidex.MultiDex
import android.text.TextUtils

import cn.jpush.android.api.JPushInterface
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.model.GroupInfo
import cn.jpush.im.android.api.model.Message
import cn.jpush.im.android.api.model.UserInfo

import com.activeandroid.ActiveAndroid
import com.baidu.mapapi.SDKInitializer
import com.facebook.drawee.backends.pipeline.Fresco
import com.hy.frame.common.BaseApplication
import com.hy.frame.util.MyLog
import com.km.nationalcard.R
import com.km.nationalcard.config.Config
import com.km.nationalcard.database.UserEntry
import com.km.nationalcard.entity.NotificationClickEventReceiver
import com.km.nationalcard.imageloaderwithhttps.AuthImageDownloader
import com.km.nationalcard.location.service.LocationService
import com.km.nationalcard.pickerimage.utils.StorageUtil
import com.km.nationalcard.utils.FileUtils
import com.km.nationalcard.utils.LocalManageUtil
import com.km.nationalcard.utils.SharePreferenceManager
import com.km.nationalcard.utils.imagepicker.GlideImageLoader
import com.km.nationalcard.utils.imagepicker.ImagePicker
import com.km.nationalcard.utils.imagepicker.view.CropImageView
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import com.tencent.bugly.Bugly
import com.tencent.smtt.sdk.QbSdk

import java.io.File
import java.util.ArrayList
import java.util.HashMap

class JGApplication : BaseApplication() {

    companion object {

        /**
         * Assigned the application context at the start of onCreate; reading it earlier throws
         * UninitializedPropertyAccessException because it is lateinit.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context

        /**
         * Created once in onCreate with the application context; like context, it is unset until
         * then.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var locationService: LocationService

        /**
         * Copied into the picker's selectLimit once, during onCreate, so later changes to this
         * field do not reach the picker unless it is set again.
         */
        var maxImgCount: Int = 0               //允许选择图片最大数
        val CONV_TITLE = "conv_title"       //Activity之间传递会话标题的Key
        val IMAGE_MESSAGE = 1               //发送照片的标示
        val TAKE_PHOTO_MESSAGE = 2          //拍照而后发送照片的标示
        val TAKE_LOCATION = 3          //发送位置
        val FILE_MESSAGE = 4                //发送文件
        val TACK_VIDEO = 5                  //拍摄并发送视频
        val TACK_VOICE = 6                  //录制并发送语音
        val BUSINESS_CARD = 7               //发送名片
        val REQUEST_CODE_SEND_FILE = 26     //发送文件的请求码
        val RESULT_CODE_ALL_MEMBER = 22     //全部群成员的结果码
        var isAtMe: MutableMap<Long, Boolean> = HashMap()       //是否@我
        var isAtall: MutableMap<Long, Boolean> = HashMap()      //是否@所有人
        var forwardMsg: List<Message> = ArrayList()       //待转发消息
        var registerOrLogin = 1L            //登录还是注册

        val REQUEST_CODE_TAKE_PHOTO = 4             //拍照的请求码
        val REQUEST_CODE_SELECT_PICTURE = 6         //选择照片的请求码
        val REQUEST_CODE_CROP_PICTURE = 18          //剪切照片的请求码
        val REQUEST_CODE_CHAT_DETAIL = 14           //聊天信息的请求码
        val RESULT_CODE_FRIEND_INFO = 17            //好友信息的结果码
        val REQUEST_CODE_ALL_MEMBER = 21            //全部群成员的请求码
        val RESULT_CODE_EDIT_NOTENAME = 29          //修改好友备注名的结果码
        val NOTENAME = "notename"
        val REQUEST_CODE_AT_MEMBER = 30             //@群成员的请求码
        val RESULT_CODE_AT_MEMBER = 31              //@群成员的结果码
        val RESULT_CODE_AT_ALL = 32                 //@所有人返回码
        val SEARCH_AT_MEMBER_CODE = 33              //搜索@群员结果码
        val RESULT_BUTTON = 2
        val START_YEAR = 1900                       //开始年份
        val END_YEAR = 2050                         //结束年份
        val RESULT_CODE_SELECT_FRIEND = 23          //选择好友的结果码
        val REQUEST_CODE_SELECT_ALBUM = 10          //选择相册的请求码
        val RESULT_CODE_SELECT_ALBUM = 11           //选择相册的结果码
        val RESULT_CODE_SELECT_PICTURE = 8          //选择照片的结果码
        val REQUEST_CODE_BROWSER_PICTURE = 12       //浏览照片的请求码
        val RESULT_CODE_BROWSER_PICTURE = 13        //浏览照片的结果码
        val RESULT_CODE_SEND_LOCATION = 25          //发送地址的结果码
        val RESULT_CODE_SEND_FILE = 27              //发送文件的结果码
        val REQUEST_CODE_SEND_LOCATION = 24         //发送地址的请求码
        val REQUEST_CODE_FRIEND_INFO = 16           //好友信息的请求码
        val RESULT_CODE_CHAT_DETAIL = 15            //聊天信息的结果码
        val ON_GROUP_EVENT = 3004                   //群事件通知的请求码
        val DELETE_MODE = "deleteMode"              //删除模式
        val RESULT_CODE_ME_INFO = 20                //个人信息的结果码
        val Conv = "CONV"                           //会话
        val DRAFT = "draft"                         //草稿
        val GROUP_ID = "groupId"                    //群组ID
        val POSITION = "position"
        val MsgIDs = "msgIDs"                       //消息ID
        val NAME = "name"
        val ATALL = "atall"
        val SEARCH_AT_MEMBER_NAME = "search_at_member_name"             //搜索AT群成员名称
        val SEARCH_AT_MEMBER_USERNAME = "search_at_member_username"     //搜索AT群成员ID
        val SEARCH_AT_APPKEY = "search_at_appkey"                       //搜索AT群成员APPKEY
        val MEMBERS_COUNT = "membersCount"                              //成员数量
        /**
         * Relative path that setPicturePath rewrites to end in the current appKey folder.
         */
        var PICTURE_DIR = "sdcard/JChatDemo/pictures/"                  //消息图片的路径
        private val JCHAT_CONFIGS = "JChat_configs"                     //配置文件
        var FILE_DIR = "sdcard/JChatDemo/recvFiles/"                    //文件目录
        var VIDEO_DIR = "sdcard/JChatDemo/sendFiles/"              //视频目录
        val TARGET_ID = "targetId"                                      //对方ID
        val ATUSER = "atuser"
        val TARGET_APP_KEY = "targetAppKey"                             //对方appkey
        val GROUP_NAME = "groupName"                                    //群组名称
        var mGroupInfoList: List<GroupInfo> = ArrayList()               //群组列表
        var mFriendInfoList: List<UserInfo> = ArrayList()               //联系人列表
        var mSearchGroup: List<UserInfo> = ArrayList()                  //搜索群成员
        var mSearchAtMember: List<UserInfo> = ArrayList()               //搜索AT群成员
        var ids: List<Message> = ArrayList()                            //消息列表
        var alreadyRead: List<UserInfo> = ArrayList()                   //已读列表
        var unRead: List<UserInfo> = ArrayList()                        //未读列表
        var forAddFriend: MutableList<String> = ArrayList()

        /**
         * PICTURE_DIR always gets the appKey subfolder; the cached key is updated only when appKey
         * differs from it. Call only after
         * SharePreferenceManager.init in onCreate.
         */
        fun setPicturePath(appKey: String) {
            // String != compares contents, so a repeated call with the same key skips the
            // preference write.
            if (SharePreferenceManager.getCachedAppKey() != appKey) {
                SharePreferenceManager.setCachedAppKey(appKey)
            }
            // For example, appKey "abc" gives "sdcard/JChatDemo/pictures/abc/".
            PICTURE_DIR = "sdcard/JChatDemo/pictures/$appKey/"
        }

        /**
         * Looked up again on every read from the logged-in user's name and appKey; getMyInfo must
         * return a user, or the property access fails with a NullPointerException.
         */
        val userEntry: UserEntry
            get() = UserEntry.getUser(JMessageClient.getMyInfo().userName, JMessageClient.getMyInfo().appKey)


        /**
         * Plain ArrayList with no synchronization; it keeps strong references to registered
         * activities until remove or clear drops them.
         */
        private val activityList: ArrayList<Activity> = ArrayList()

        fun addActivity(activity: Activity?) {
            // Null is ignored, but the same activity can be added twice and will then appear
            // twice.
            if (activity != null) {
                activityList.add(activity)
            }
        }

        fun finishSingleActivity(activity: Activity?) {
            // Finishes the activity without taking it out of activityList; call remove as well if
            // the list must stay accurate.
            activity?.finish()
        }

        @SuppressLint("RestrictedApi")
        fun finishLastAct() {
            // Targets the most recently added activity; the list must not be empty, since index
            // size - 1 is -1 for an empty list. The entry stays in the list.
            activityList[activityList.size - 1].finish()
        }

        fun exit(isKill: Boolean) {
            // Finishes activities in the order they were added; the list itself is left as it is.
            for (at in activityList) {
                at.finish()
            }
            if (isKill) {
                // Kills this app's own process by its pid after the finish calls have been issued.
                Process.killProcess(Process.myPid())
            }
        }

        fun remove(activity: Activity) {
            activityList?.remove(activity)
        }

        /**
         * 结束指定类的Activity，cls为空时清空所有Activity
         */
        fun clear(cls: Class<*>? = null) {
            if (activityList != null && !activityList.isEmpty()) {
                // With a class given, matching uses the exact fully qualified name, so subclasses
                // do not match. find returns only the first match: if two instances of one class
                // are registered, only the earlier one is finished and removed.
                if (cls != null) {
                    val activity = activityList.find {
                        TextUtils.equals(it.javaClass.name, cls.name)
                    }
                    if (activity != null) {
                        MyLog.d("HyLog", activity.localClassName.toString())
                        activity.finish()
                        activityList.remove(activity)
                    }
                } else {
                    // Without a class, every registered activity is finished, and then the list is
                    // emptied.
                    for (act in activityList) {
                        act.finish()
                    }
                    activityList.clear()
                }
            }
        }
    }


    override fun onCreate() {
        super.onCreate()
        // Set first because StorageUtil and the code after it may read the static context.
        context = applicationContext
        StorageUtil.init(context, null)
        Fresco.initialize(applicationContext)
        SDKInitializer.initialize(applicationContext)
        locationService = LocationService(applicationContext)
        // The Environment string resource must hold an integer; any other text throws
        // NumberFormatException and stops startup.
        val ev = getString(R.string.Environment).toInt()

        // Bugly is initialized only for this one environment value.
        if (ev == 5) {
            Bugly.init(applicationContext, Config.CONFIG_BUGLY_APPID, false)
        }
        // cb is an instance property that is set during construction, so it is already non-null
        // when onCreate runs.
        QbSdk.initX5Environment(applicationContext, cb)
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
        /**
         * 初始化极光IM
         */
        JMessageClient.init(applicationContext, true)
        JMessageClient.setDebugMode(true)
        // Opens preferences under the JCHAT_CONFIGS name after the messaging client is ready.
        SharePreferenceManager.init(applicationContext, JCHAT_CONFIGS)
        /**
         * 启动通知
         */
        JMessageClient.setNotificationFlag(7)

        // Built only for what its constructor does; the instance is not kept.
        NotificationClickEventReceiver(applicationContext)
        /**
         * 初始化图片选择器
         */
        initImagePicker()
        /**
         * 初始化图片加载
         */
        initImageLoader(this)
        // Applies the stored app language once all SDKs are initialized.
        LocalManageUtil.setApplicationLanguage(this)
    }

    //QbSDK内核初始化回调
    var cb = object : QbSdk.PreInitCallback {
        override fun onCoreInitFinished() {
            // Both callbacks only log; nothing waits on the web kernel being ready.
            MyLog.e("APPAplication", " onCoreInitFinished")
        }

        override fun onViewInitFinished(arg0: Boolean) {
            //x5内核初始化完成的回调
            MyLog.e("APPAplication", " onViewInitFinished is $arg0")
        }
    }

    private fun initImagePicker() {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = GlideImageLoader()
        imagePicker.isShowCamera = true
        imagePicker.isCrop = true
        imagePicker.isSaveRectangle = true
        // Uses the value of maxImgCount at startup, which is 0 unless it was changed before
        // onCreate.
        imagePicker.selectLimit = maxImgCount
        imagePicker.style = CropImageView.Style.RECTANGLE
        // The crop frame is 800 by 800 and the saved crop is 1000 by 1000, so a cropped image
        // comes out at 1000x1000.
        imagePicker.focusWidth = 800
        imagePicker.focusHeight = 800
        imagePicker.outPutX = 1000
        imagePicker.outPutY = 1000

    }

    //初始化图片加载，图片缓存在SDPATH下的imagecache目录
    @SuppressLint("WrongConstant")
    private fun initImageLoader(context: Context) {
        // Primary cache folder under FileUtils.SDPATH; the app's internal cache directory serves
        // as the reserve folder.
        val cacheDir = File(FileUtils.SDPATH + "imagecache")
        // The disk cache is capped at 100L * 1024 * 1024 = 104,857,600 bytes, and 0 is passed as
        // the file-count limit.
        val config = ImageLoaderConfiguration.Builder(
                context).diskCache(LruDiskCache(cacheDir, File(context.cacheDir, "imagecache"), Md5FileNameGenerator(), 100L * 1024 * 1024, 0))
        config.apply {
            threadPriority(3)
            denyCacheImageMultipleSizesInMemory()
            diskCacheFileNameGenerator(Md5FileNameGenerator())
            diskCacheSize(100 * 1024 * 1024)
            // LIFO makes the most recently queued image request load first, which favors what was
            // just scrolled into view.
            tasksProcessingOrder(QueueProcessingType.LIFO)
            // All image downloads go through AuthImageDownloader.
            imageDownloader(AuthImageDownloader(context))
            writeDebugLogs()
        }

        // Initializes the shared ImageLoader singleton that the rest of the app calls getInstance
        // on.
        ImageLoader.getInstance().init(config.build())
    }

    /**
     * Always true, so BaseApplication logging stays on.
     */
    override val isLoggable: Boolean
        get() = true

    override fun onTerminate() {
        super.onTerminate()
        // Closes the ActiveAndroid database; Android does not call onTerminate on production
        // devices.
        ActiveAndroid.dispose()
    }

    override fun attachBaseContext(base: Context) {
        // Records the system language before the base context is wrapped with the chosen locale,
        // so the original setting is still readable.
        LocalManageUtil.saveSystemCurrentLanguage(base)
        super.attachBaseContext(LocalManageUtil.setLocal(base))
        // Runs after super.attachBaseContext, because MultiDex needs the base context to be
        // attached.
        MultiDex.install(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the app locale after a system configuration change so the language set in the
        // app is kept.
        LocalManageUtil.onConfigurationChanged(applicationContext)
    }
}
