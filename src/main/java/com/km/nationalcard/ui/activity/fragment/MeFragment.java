/*
 * Builds the "me" screen once in onCreate and reuses that same view every time onCreateView runs.
 * Each onResume checks for an app upgrade and requests the user's info. A successful result is
 * cached through ComUtil and passed to MeView and MeController. Logout clears the local login, the
 * chat session and the push alias before it opens FirstAct.
 */
package com.km.nationalcard.ui.activity.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.hy.frame.bean.ResultInfo;
import com.hy.frame.common.BaseApplication;
import com.hy.frame.util.MyLog;
import com.km.nationalcard.R;
import com.km.nationalcard.application.JGApplication;
import com.km.nationalcard.bean.UserEntity;
import com.km.nationalcard.common.MyHttpClient;
import com.km.nationalcard.controller.MeController;
import com.km.nationalcard.http.InterfaceHttp;
import com.km.nationalcard.ui.FirstAct;
import com.km.nationalcard.utils.ComUtil;
import com.km.nationalcard.utils.ToastUtil;
import com.km.nationalcard.utils.ToolUtils;
import com.km.nationalcard.widget.MeView;
import com.tencent.bugly.beta.Beta;

import org.jetbrains.annotations.NotNull;

public class MeFragment extends BaseFragment {
	public MeView mMeView;
	private MeController mMeController;
	private View mRootView;
	private MyHttpClient client;
	private InterfaceHttp http;
	private Context mContext;
	private TextView tvValue;
	private TextView tvChangeValue;
	private TextView tvVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// The layout is inflated against the activity's main_view so its layout params resolve,
		// but it is not attached; onCreateView returns it later.
		mRootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_me, (ViewGroup) getActivity().findViewById(R.id.main_view), false);
		mMeView = (MeView) mRootView.findViewById(R.id.me_view);
		tvValue = (TextView) mRootView.findViewById(R.id.tvValue);
		tvChangeValue = (TextView) mRootView.findViewById(R.id.tvChangeValue);
		tvVersion = (TextView) mRootView.findViewById(R.id.tvVersion);
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DIN-Alternate-Bold.ttf");
		tvValue.setTypeface(tf);
		tvChangeValue.setTypeface(tf);
		mMeView.initModule(mDensity, mWidth);
		// MeController is given this fragment and is also registered as MeView's listener, so view
		// events reach it.
		mMeController = new MeController(this, mWidth);
		mMeView.setListener(mMeController);
		// For a version name of 1.2.0 the label reads v1.2.0.
		tvVersion.setText("v" + ToolUtils.getAppVersionName(mContext));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is built once in onCreate and returned again each time the view is
		// recreated. A view cannot be added while it still has a parent, so it is detached from
		// the old container first. Only this view is removed; other children stay.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void onResume() {
		//加载用户数据
		// 检测更新
		Beta.checkUpgrade(false, true);
		MyLog.INSTANCE.d("MeFragment");
		// A failure while building or sending the request is only printed, so super.onResume still
		// runs.
		try {
			// 获取网络连接数据
			client = new MyHttpClient(getActivity(), this, "getUserInfo");
			// The InterfaceHttp is created on the first resume and kept for later resumes.
			if (http == null) {
				http = new InterfaceHttp(client);
			}
			http.getUserInfo("", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * 主动取消通知
	 */
	public void cancelNotification() {
		// This uses the application context and cancels every notification the app has posted, not
		// just one.
		NotificationManager manager = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	public void Logout() {
		// 判断是否存在用户信息
		Intent intent = new Intent();
		// Without cached user info nothing is cleared and only a failure toast is shown.
		if (ComUtil.Companion.getUserInfoFromCache(mContext) != null) {
			// The order is: local login data is cleared, the chat client logs out, the push alias
			// is cleared, open activities are closed, and then FirstAct starts.
			ComUtil.Companion.loginOut(mContext, (BaseApplication) JGApplication.Companion.getContext());
			JMessageClient.logout();
			JPushInterface.setAlias(mContext, 5, "");
			((BaseApplication) this.getActivity().getApplication()).exit(false);
			intent.setClass(mContext, FirstAct.class);
			startActivity(intent);
		} else {
			ToastUtil.shortToast(mContext, "退出失败");
		}
	}

	@Override
	public void onRequestSuccess(@NotNull ResultInfo info) {
		super.onRequestSuccess(info);
		// The result object is cast to UserEntity; when it is null, neither the cache nor the view
		// is updated.
		UserEntity userEntity = (UserEntity) info.getObj();
		if (userEntity != null) {
			ComUtil.Companion.putUserErweima(mContext, userEntity.getUrl());
			mMeView.showInfo(userEntity); // 展示用户信息
			ComUtil.Companion.putUserInfo(mContext, userEntity.getUser());
			mMeView.setWallet(userEntity);
			mMeController.setInfo(userEntity);
		}
	}

	@Override
	public void onRequestError(@NotNull ResultInfo info) {
		// Errors only go to the base handler, so the screen keeps what it last showed.
		super.onRequestError(info);
	}
}
