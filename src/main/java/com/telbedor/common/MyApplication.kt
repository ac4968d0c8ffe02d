/*
 * Sets up the application in its main process by storing itself and configuring the global
 * Universal Image Loader singleton. initAppForMainProcess runs the base setup first and then
 * builds the loader configuration, so image loading is ready only after that call. The loader
 * caches to disk under the shared-storage path, with the app cache directory as the reserve, and
 * downloads through AuthImageDownloader. A helper reports whether the active network is Wi-Fi.
 */
package com.telbedor.common

import android.content.Context
import android.net.ConnectivityManager
import com.hy.frame.common.BaseApplication
import com.km.nationalcard.imageloaderwithhttps.AuthImageDownloader
import com.km.nationalcard.utils.CommomFileUtils
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import java.io.File

class MyApplication:BaseApplication(){
    var app:MyApplication? = null
    override val isLoggable: Boolean get() {
        return true
    }

    override fun initAppForMainProcess() {
        super.initAppForMainProcess()
        app = this
        initImageLoader(this)
    }

    private fun initImageLoader(context: Context) {

        val f =CommomFileUtils.SDPATH + "imagecache"
        val cacheDir = File(f)
        val config = ImageLoaderConfiguration.Builder(
                context)
        // 100L * 1024 * 1024 is 104,857,600 bytes; the Long literal keeps the multiplication in
        // Long.
        config.diskCache(LruDiskCache(cacheDir, File(context.cacheDir, "imagecache"), Md5FileNameGenerator(), 100L * 1024 * 1024, 0))


        // NORM_PRIORITY is 5, so loader threads run at priority 3.
        config.threadPriority(Thread.NORM_PRIORITY - 2)
        config.denyCacheImageMultipleSizesInMemory()
        config.diskCacheFileNameGenerator(Md5FileNameGenerator())
        config.diskCacheSize(100 * 1024 * 1024) // 100 Mb
        config.memoryCacheSizePercentage(30)
        // LIFO loads the most recently requested images first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO)
        config.imageDownloader(AuthImageDownloader(context))
        config.writeDebugLogs()

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build())

    }
    private fun isNetworkWifi(context: Context):Boolean {
        val mConnectivityManager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mNetworkInfo = mConnectivityManager.activeNetworkInfo
        // Returns false when there is no active network or when its type is not Wi-Fi.
        if (mNetworkInfo != null && mNetworkInfo.type == ConnectivityManager.TYPE_WIFI) {
            return true
        }
        return false
    }
}
