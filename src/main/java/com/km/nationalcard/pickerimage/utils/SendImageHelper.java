/*
 * Reads the "file_path" list and "is_original" flag that PickImageActivity puts in its result and
 * calls the callback once per path, in list order; a result without the list sends nothing.
 */
package com.km.nationalcard.pickerimage.utils;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.util.List;

/** Hands each picture of a PickImageActivity result to the sender. */
public class SendImageHelper {
    public static void sendImageAfterSelfImagePicker(Activity activity, Intent data, Callback callback) {
        List<String> paths = data.getStringArrayListExtra("file_path");
        if (paths == null) return;
        boolean isOrig = data.getBooleanExtra("is_original", false);
        for (String p : paths) callback.sendImage(new File(p), isOrig);
    }

    public interface Callback {
        void sendImage(File imageFile, boolean isOrig);
    }
}
