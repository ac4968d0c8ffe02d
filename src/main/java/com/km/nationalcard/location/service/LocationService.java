package com.km.nationalcard.location.service;

import android.content.Context;

/**
 * The app's location service, created once in JGApplication.onCreate and kept in
 * JGApplication.locationService. Nothing asks it for a position yet, so it only holds the
 * application context the positioning client would run on.
 */
public class LocationService {
    private final Context mContext;

    public LocationService(Context context) {
        mContext = context.getApplicationContext();
    }
}
