package com.km.nationalcard.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * The app's folder on external storage and the encoding of picked pictures for upload.
 */
public class FileUtils {
    /** App folder on external storage; ends with "/", so names are appended directly. */
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/JChatDemo/";

    /** Longest side an uploaded picture keeps; larger ones are sampled down by powers of two. */
    private static final int MAX_SIDE = 1024;
    private static final int JPEG_QUALITY = 80;

    /**
     * The picture at path as Base64 JPEG text (no line breaks), ready to follow a
     * "data:image/...;base64," prefix. "" when the file cannot be decoded.
     */
    public static String bitmapToString(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
