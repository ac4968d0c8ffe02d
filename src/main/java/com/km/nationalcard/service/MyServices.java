package com.km.nationalcard.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.km.nationalcard.utils.LocalManageUtil;

/**
 * Started by the language screen: while the app runs, a change of the system's configuration does
 * not take the app out of the language the user chose.
 */
public class MyServices extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocalManageUtil.onConfigurationChanged(getApplicationContext());
    }
}
