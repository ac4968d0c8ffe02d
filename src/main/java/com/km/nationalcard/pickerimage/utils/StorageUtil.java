package com.km.nationalcard.pickerimage.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Where the app writes its own files. init runs once in JGApplication.onCreate.
 */
public class StorageUtil {
    private static String sRoot;

    /**
     * rootPath null or empty uses the app's external files folder, or its internal one when there
     * is no external storage.
     */
    public static void init(Context context, String rootPath) {
        if (TextUtils.isEmpty(rootPath)) {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            rootPath = dir.getAbsolutePath();
        }
        sRoot = rootPath.endsWith("/") ? rootPath : rootPath + "/";
    }

    /**
     * Absolute path for fileName in the folder of the given type; the folder is created when
     * missing. The file itself is not created.
     */
    public static String getWritePath(String fileName, StorageType fileType) {
        File dir = new File(sRoot + fileType.getStoragePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName).getAbsolutePath();
    }
}
