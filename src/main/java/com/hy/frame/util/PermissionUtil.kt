package com.hy.frame.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat

/**
 * Asks for runtime permissions. Each call returns true when every permission of the group is
 * already granted; otherwise it asks for the missing ones (the answer reaches the caller's
 * onRequestPermissionsResult with the request code of the group) and returns false.
 */
object PermissionUtil {
    private const val CODE_PHOTOGRAPH = 0x4701
    private const val CODE_CAMERA = 0x4702
    private const val CODE_STORAGE = 0x4703
    private const val CODE_AUDIO = 0x4704

    private val PHOTOGRAPH = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    private val CAMERA = arrayOf(Manifest.permission.CAMERA)
    private val STORAGE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    private val AUDIO = arrayOf(Manifest.permission.RECORD_AUDIO)

    /** Camera and storage, for taking and saving pictures. */
    fun requestPhotographPermission(activity: Activity): Boolean = request(activity, PHOTOGRAPH, CODE_PHOTOGRAPH)

    fun requestCameraPermission(activity: Activity): Boolean = request(activity, CAMERA, CODE_CAMERA)

    /** External storage read and write. */
    fun requesStoragetPermission(activity: Activity): Boolean = request(activity, STORAGE, CODE_STORAGE)

    fun requestAudioRecordPermission(activity: Activity): Boolean = request(activity, AUDIO, CODE_AUDIO)

    /** From a fragment, so that the answer reaches the fragment's onRequestPermissionsResult. */
    fun requestAudioRecordPermission(fragment: Fragment): Boolean {
        val context = fragment.context ?: return false
        val missing = missing(context, AUDIO)
        if (missing.isEmpty()) return true
        fragment.requestPermissions(missing, CODE_AUDIO)
        return false
    }

    private fun request(activity: Activity, permissions: Array<String>, code: Int): Boolean {
        val missing = missing(activity, permissions)
        if (missing.isEmpty()) return true
        ActivityCompat.requestPermissions(activity, missing, code)
        return false
    }

    private fun missing(context: Context, permissions: Array<String>): Array<String> {
        return permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }.toTypedArray()
    }
}
