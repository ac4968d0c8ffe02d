/*
 * Serves as a shared base for fragments: on creation it registers for messaging events and records
 * display metrics for subclasses, and as the HTTP listener it ends the session on certain error
 * codes. A login-state event caches the user's name and avatar path, resets the push alias and
 * logs out of messaging; a password change then opens FirstAct. The activity comes from onAttach
 * and the context from onCreate, and both handlers use them.
 */
package com.km.nationalcard.ui.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.model.UserInfo;

import com.hy.frame.bean.ResultInfo;
import com.hy.frame.common.BaseApplication;
import com.hy.frame.util.MyToast;
import com.hy.http.IMyHttpListener;
import com.km.nationalcard.R;
import com.km.nationalcard.application.JGApplication;
import com.km.nationalcard.dialog.DialogShow;
import com.km.nationalcard.ui.FirstAct;
import com.km.nationalcard.utils.ComUtil;
import com.km.nationalcard.utils.FileHelper;
import com.km.nationalcard.utils.SharePreferenceManager;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * @功能简述 基类Fragment
 */
public class BaseFragment extends Fragment implements IMyHttpListener {

    private Dialog dialog;
    //密度
    protected float mDensity;
    //密度Dpi
    protected int mDensityDpi;
    //屏幕宽度
    protected int mWidth;
    //屏幕高度
    protected int mHeight;
    //相对 720x1280 的比例
    protected float mRatio;
    private Context mContext;
    protected int mAvatarSize;
    public Activity mActivity;
    private UserInfo myInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext     = getActivity();
        // Registration makes the messaging client deliver events to onEventMainThread; the
        // unregister in onDestroy pairs with it so a destroyed fragment stops receiving them.
        JMessageClient.registerEventReceiver(this);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDensity  = dm.density;
        mDensityDpi = dm.densityDpi;
        mWidth	= dm.widthPixels;
        mHeight   = dm.heightPixels;
        // The smaller axis ratio is kept so scaled layouts fit both ways; for example 1080x1920
        // gives min(1.5, 1.5) = 1.5, while 1080x1800 gives min(1.5, 1.40625) = 1.40625.
        mRatio    = Math.min((float)mWidth / (float)720, (float)mHeight / (float)1280);
        // Avatar size is 50 dp in pixels; at density 3.0 that is 150.
        mAvatarSize = (int)(50 * mDensity);
    }

    public void onEventMainThread(LoginStateChangeEvent event) {
        final LoginStateChangeEvent.Reason reason = event.getReason();
        UserInfo myInfo = event.getMyInfo();
        if (null != myInfo) {
            File avatarFile = myInfo.getAvatarFile();
            String avatarPath;
            // The existing local avatar file is preferred; otherwise the path FileHelper builds
            // from the user name is cached.
            if (avatarFile != null && avatarFile.exists()) {
                avatarPath = avatarFile.getAbsolutePath();
            } else {
                avatarPath = FileHelper.getUserAvatarPath(myInfo.getUserName());
            }

            SharePreferenceManager.setCachedUsername(myInfo.getUserName());
            SharePreferenceManager.setCachedAvatarPath(avatarPath);
            // The alias call's numeric argument follows the configured Environment string: 5 and 6
            // pass through, any other value uses 1.
            if (Integer.valueOf(getString(R.string.Environment)) == 5) {
                JPushInterface.setAlias(mContext, 5, "");
            } else if(Integer.valueOf(getString(R.string.Environment)) == 6) {
                JPushInterface.setAlias(mContext, 6, "");
            } else {
                JPushInterface.setAlias(mContext, 1, "");
            }
            JMessageClient.logout();
        }
        // The reason is read before the null check, so the password-change redirect runs even when
        // the event carries no user info.
        switch (reason) {
            case user_password_change:
                startActivity(new Intent(mContext, FirstAct.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        JMessageClient.unRegisterEventReceiver(this);
        if (dialog != null)
            dialog.dismiss();
        super.onDestroy();

    }

    @Override
    public void onRequestSuccess(@NotNull ResultInfo result) {

    }

    @Override
    public void onRequestError(@NotNull ResultInfo errorInfo) {
        // Both logout branches clear login state, log out of messaging, reset the application,
        // open FirstAct and finish the host activity; they differ only in toast text, and the UI
        // steps are skipped once the fragment is detached.
        if (errorInfo.getErrorCode() == 500202) {
            ComUtil.Companion.loginOut(mActivity, (BaseApplication) JGApplication.context);
            JMessageClient.logout();
            if (getActivity() != null) {
                ((BaseApplication) getActivity().getApplication()).exit(false);
                Intent intent = new Intent(mContext, FirstAct.class);
                mContext.startActivity(intent);
                MyToast.INSTANCE.show(mActivity, "账号在其他设备上登录");
                mActivity.finish();
            }
        } else if (errorInfo.getErrorCode() == 500207 || ResultInfo.Companion.getCODE_LOGOUT() == errorInfo.getErrorCode()) {
            ComUtil.Companion.loginOut(mActivity, (BaseApplication) JGApplication.context);
            JMessageClient.logout();
            if (getActivity() != null) {
                ((BaseApplication) getActivity().getApplication()).exit(false);
                Intent intent = new Intent(mContext, FirstAct.class);
                mContext.startActivity(intent);
                MyToast.INSTANCE.show(mActivity, errorInfo.getMsg());
                mActivity.finish();
            }
        }
        else if (errorInfo.getErrorCode() == 100002) {
            // This code shows a dialog instead of logging out; any other code is ignored here.
            DialogShow.Companion.closeApp(mContext, "提示", errorInfo.getMsg(), false, "OK", "", true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The error handler's toast and finish use this reference, so it must be set before a
        // request fails.
        mActivity=activity;
    }
}
