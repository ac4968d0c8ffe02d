/*
 * onCreate and onDestroy pair up: each registration made on create (screen stack, IM receiver) is
 * undone on destroy, plus an EventBus unregister for subclasses that registered themselves.
 * Subclasses must call super.onCreate before reading the metric fields, which it fills.
 */
package com.km.nationalcard.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.hy.frame.common.BaseApplication;
import com.km.nationalcard.ui.FirstAct;

import org.greenrobot.eventbus.EventBus;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;

/**
 * Base of the chat screens (the Activity twin of ui.activity.fragment.BaseFragment): screen
 * metrics, and the screen receives IM events while it exists; it is on the app's screen stack.
 */
public class BaseActivity extends FragmentActivity {
    protected float mDensity;
    protected int mDensityDpi;
    protected int mWidth;
    protected int mHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a BaseApplication keeps the screen stack; with any other application this step and
        // its onDestroy twin are skipped.
        if (getApplication() instanceof BaseApplication) ((BaseApplication) getApplication()).addAct(this);
        // From here on, JMessage calls the onEvent and onEventMainThread methods of this screen
        // and its subclasses.
        JMessageClient.registerEventReceiver(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mDensity = dm.density;
        mDensityDpi = dm.densityDpi;
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
    }

    /** A password changed elsewhere ends this session. */
    public void onEventMainThread(LoginStateChangeEvent event) {
        // Every other reason for a login state change is ignored.
        if (event.getReason() == LoginStateChangeEvent.Reason.user_password_change) {
            JMessageClient.logout();
            startActivity(new Intent(this, FirstAct.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        JMessageClient.unRegisterEventReceiver(this);
        // Guarded because only some subclasses, such as ChatActivity, register with EventBus.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        if (getApplication() instanceof BaseApplication) ((BaseApplication) getApplication()).removeAct(this);
        super.onDestroy();
    }
}
