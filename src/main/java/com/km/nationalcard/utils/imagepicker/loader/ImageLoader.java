package com.km.nationalcard.utils.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * How the image picker draws a local picture into one of its cells.
 */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
