package com.km.nationalcard.imageloaderwithhttps;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Image downloader for Universal Image Loader. https connections keep the platform's certificate
 * and host name checks, so every scheme loads as in BaseImageDownloader.
 */
public class AuthImageDownloader extends BaseImageDownloader {

    public AuthImageDownloader(Context context) {
        super(context);
    }
}
