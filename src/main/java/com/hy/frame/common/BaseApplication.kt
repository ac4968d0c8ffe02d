package com.hy.frame.common

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import com.hy.frame.util.MyLog

/**
 * Application base: an in-memory value map shared by all screens, and the stack of open
 * BaseActivity screens (each adds itself in onCreate and removes itself in onDestroy), so that
 * screens can be closed together.
 */
abstract class BaseApplication : Application() {
    private val values = HashMap<String, Any?>()

    /** Bottom (first opened) to top (last opened). */
    private val acts = ArrayList<Activity>()

    /** Whether MyLog writes anything. */
    abstract val isLoggable: Boolean

    override fun onCreate() {
        super.onCreate()
        MyLog.enabled = isLoggable
        if (isMainProcess()) initAppForMainProcess()
    }

    /**
     * Called from onCreate in the app's main process only (not in its extra processes).
     */
    protected open fun initAppForMainProcess() {}

    fun getValue(key: String): Any? = values[key]

    /** A null value removes the key. */
    fun putValue(key: String, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    fun addAct(act: Activity) {
        if (!acts.contains(act)) acts.add(act)
    }

    fun removeAct(act: Activity) {
        acts.remove(act)
    }

    /**
     * Finishes every tracked screen; with [isKill] the process ends too.
     */
    fun exit(isKill: Boolean) {
        clear()
        if (isKill) {
            Process.killProcess(Process.myPid())
            System.exit(0)
        }
    }

    /**
     * Finishes every tracked screen above the bottom one, which is left as the main screen.
     */
    fun exitToMain() {
        if (acts.size <= 1) return
        val above = ArrayList(acts.subList(1, acts.size))
        acts.removeAll(above)
        for (act in above) act.finish()
    }

    /**
     * Finishes every tracked screen and empties the stack.
     */
    fun clear() {
        val all = ArrayList(acts)
        acts.clear()
        for (act in all) act.finish()
    }

    /**
     * Finishes the screen opened last.
     */
    fun finishLastAct() {
        if (acts.isEmpty()) return
        acts.removeAt(acts.size - 1).finish()
    }

    private fun isMainProcess(): Boolean {
        val pid = Process.myPid()
        val am = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return true
        val processes = am.runningAppProcesses ?: return true
        for (info in processes) {
            if (info.pid == pid) return info.processName == packageName
        }
        return true
    }
}
