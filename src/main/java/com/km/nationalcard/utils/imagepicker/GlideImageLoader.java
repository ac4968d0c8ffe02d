/*
 * Implements the picker's ImageLoader with Glide. The local path is turned into a file Uri,
 * decoded at the cell's width and height, centre-cropped, and drawn into the given ImageView.
 */
package com.km.nationalcard.utils.imagepicker;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.km.nationalcard.utils.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * Picker loader that decodes local pictures with Glide at the cell's size.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity)
                .load(Uri.fromFile(new File(path)))
                .apply(new RequestOptions().override(width, height).centerCrop())
                .into(imageView);
    }
}
