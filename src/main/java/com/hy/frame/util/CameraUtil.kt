package com.hy.frame.util

import android.app.Activity
import android.content.ClipData
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.hy.frame.R
import java.io.File
import java.io.FileOutputStream

/**
 * Takes a picture with the camera or picks one from the gallery, then offers it to a square crop.
 *
 * Forward every onActivityResult of the activity to [onActivityResult]. The listener hears, with
 * the path of a copy in the app's cache: onCameraTakeSuccess or onCameraPickSuccess as soon as the
 * picture is there, then onCameraCutSuccess once it is cropped. When no crop screen exists on the
 * device, onCameraCutSuccess gets the uncropped copy so the flow still ends.
 *
 * The camera and the crop screen write into MediaStore entries made here (no FileProvider is
 * needed); those entries are removed once their content is copied.
 */
class CameraUtil(private val activity: Activity, private val listener: CameraDealListener) {

    interface CameraDealListener {
        fun onCameraTakeSuccess(path: String)

        fun onCameraPickSuccess(path: String)

        fun onCameraCutSuccess(path: String)
    }

    /** Where the camera writes the picture. */
    private var takeUri: Uri? = null

    /** Where the crop screen writes its result. */
    private var cutUri: Uri? = null

    fun onDlgCameraClick() {
        val uri = newOutputUri()
        if (uri == null) {
            MyToast.show(activity, R.string.hy_camera_unavailable)
            return
        }
        takeUri = uri
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (intent.resolveActivity(activity.packageManager) == null) {
            deleteEntry(uri)
            takeUri = null
            MyToast.show(activity, R.string.hy_camera_unavailable)
            return
        }
        activity.startActivityForResult(intent, CODE_TAKE)
    }

    fun onDlgPhotoClick() {
        var intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        if (intent.resolveActivity(activity.packageManager) == null) {
            intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
        }
        if (intent.resolveActivity(activity.packageManager) == null) {
            MyToast.show(activity, R.string.hy_gallery_unavailable)
            return
        }
        activity.startActivityForResult(intent, CODE_PICK)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            CODE_TAKE -> {
                val uri = takeUri ?: return
                if (resultCode != Activity.RESULT_OK) {
                    deleteEntry(uri)
                    takeUri = null
                    return
                }
                val path = copyToCache(uri)
                if (path == null) {
                    deleteEntry(uri)
                    takeUri = null
                    return
                }
                listener.onCameraTakeSuccess(path)
                startCut(uri, path)
            }
            CODE_PICK -> {
                if (resultCode != Activity.RESULT_OK) return
                val uri = data?.data ?: return
                val path = copyToCache(uri) ?: return
                listener.onCameraPickSuccess(path)
                startCut(uri, path)
            }
            CODE_CUT -> {
                val uri = cutUri
                cutUri = null
                if (resultCode == Activity.RESULT_OK) {
                    var path: String? = if (uri != null) copyToCache(uri) else null
                    if (path == null) {
                        // Some crop screens only hand back a small bitmap.
                        val bitmap = data?.extras?.get("data") as? Bitmap
                        if (bitmap != null) path = saveToCache(bitmap)
                    }
                    if (path != null) listener.onCameraCutSuccess(path)
                }
                if (uri != null) deleteEntry(uri)
                takeUri?.let { deleteEntry(it) }
                takeUri = null
            }
        }
    }

    /**
     * Opens the crop screen on [source]. Without one, the uncropped copy is reported as the result.
     */
    private fun startCut(source: Uri, fallbackPath: String) {
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(source, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", CUT_SIZE)
        intent.putExtra("outputY", CUT_SIZE)
        intent.putExtra("scale", true)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        val out = if (intent.resolveActivity(activity.packageManager) != null) newOutputUri() else null
        if (out == null) {
            finishWithoutCut(fallbackPath)
            return
        }
        cutUri = out
        intent.putExtra("return-data", false)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out)
        // The clip carries the grant for the output address; the data address gets it from the flags.
        intent.clipData = ClipData.newRawUri("", out)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            activity.startActivityForResult(intent, CODE_CUT)
        } catch (e: Exception) {
            MyLog.e(javaClass, e)
            deleteEntry(out)
            cutUri = null
            finishWithoutCut(fallbackPath)
        }
    }

    private fun finishWithoutCut(path: String) {
        takeUri?.let { deleteEntry(it) }
        takeUri = null
        listener.onCameraCutSuccess(path)
    }

    /**
     * A new, empty JPEG entry in the shared pictures, or null when one cannot be made.
     */
    private fun newOutputUri(): Uri? {
        try {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "hy_" + System.currentTimeMillis() + ".jpg")
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            if (uri != null) return uri
        } catch (e: Exception) {
            MyLog.e(javaClass, e)
        }
        // Before Android 7 a plain file address can be handed to another app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            val dir = activity.externalCacheDir ?: return null
            return Uri.fromFile(File(dir, "hy_" + System.currentTimeMillis() + ".jpg"))
        }
        return null
    }

    private fun deleteEntry(uri: Uri) {
        try {
            if (uri.scheme == "file") {
                uri.path?.let { File(it).delete() }
            } else if (uri.authority == MediaStore.AUTHORITY) {
                activity.contentResolver.delete(uri, null, null)
            }
        } catch (e: Exception) {
            MyLog.e(javaClass, e)
        }
    }

    /** Copies the picture at [uri] into the image cache; null when it cannot be read or is empty. */
    private fun copyToCache(uri: Uri): String? {
        val file = newCacheFile()
        try {
            val input = activity.contentResolver.openInputStream(uri) ?: return null
            input.use { inp -> FileOutputStream(file).use { out -> inp.copyTo(out) } }
        } catch (e: Exception) {
            MyLog.e(javaClass, e)
            file.delete()
            return null
        }
        if (file.length() == 0L) {
            file.delete()
            return null
        }
        return file.absolutePath
    }

    private fun saveToCache(bitmap: Bitmap): String? {
        val file = newCacheFile()
        return try {
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            file.absolutePath
        } catch (e: Exception) {
            MyLog.e(javaClass, e)
            null
        }
    }

    private fun newCacheFile(): File {
        val dir = File(activity.externalCacheDir ?: activity.cacheDir, "image")
        if (!dir.exists()) dir.mkdirs()
        return File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")
    }

    companion object {
        private const val CODE_TAKE = 0x4801
        private const val CODE_PICK = 0x4802
        private const val CODE_CUT = 0x4803
        private const val CUT_SIZE = 480
    }
}
