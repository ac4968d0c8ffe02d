package com.km.nationalcard.utils;

import com.km.nationalcard.application.JGApplication;

import java.io.File;

/**
 * Where the app keeps its own files: the cached avatar of each IM user lives in the app's files
 * directory, under avatar/&lt;user name&gt;.png.
 */
public class FileHelper {

    public static String getUserAvatarPath(String userName) {
        return new File(new File(JGApplication.context.getFilesDir(), "avatar"), userName + ".png").getAbsolutePath();
    }
}
