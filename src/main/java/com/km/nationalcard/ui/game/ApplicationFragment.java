/*
 * Builds a challenge and app screen with an image banner and a three-column grid of columns, and
 * sends users on to web pages or activities. onCreate inflates the view once, sizes the banner,
 * wires its click and image loading, checks notification permission and sends a login-experience
 * request. Each onResume restarts banner autoplay and requests the column page again. Every
 * response comes back through onRequestSuccess, which switches on the request code. Column clicks
 * either open an activity directly or store the column url, fetch periods under a loading dialog,
 * and open the activity once those periods arrive.
 */
package com.km.nationalcard.ui.game;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.hy.frame.bean.ResultInfo;
import com.km.nationalcard.R;
import com.km.nationalcard.adapter.ColumnAdapter;
import com.km.nationalcard.bean.Banner;
import com.km.nationalcard.bean.ColumnBean;
import com.km.nationalcard.bean.ColumnPage;
import com.km.nationalcard.bean.Periods;
import com.km.nationalcard.bean.UserInfoResult;
import com.km.nationalcard.common.MyHttpClient;
import com.km.nationalcard.constants.Constants;
import com.km.nationalcard.http.InterfaceHttp;
import com.km.nationalcard.ui.activity.fragment.BaseFragment;
import com.km.nationalcard.ui.article.ArticleListAct;
import com.km.nationalcard.ui.fan.FanPAct;
import com.km.nationalcard.ui.h5.CommomH5Act;
import com.km.nationalcard.ui.h5.WebH5Act;
import com.km.nationalcard.ui.morningup.MuSleepAct;
import com.km.nationalcard.ui.sleep.SleepAct;
import com.km.nationalcard.ui.sleepclock.ScSleepAct;
import com.km.nationalcard.utils.ComUtil;
import com.km.nationalcard.utils.CommUtil;
import com.km.nationalcard.utils.DensityUtil;
import com.km.nationalcard.utils.DialogCreator;
import com.stx.xhb.xbanner.XBanner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * 挑战应用模块
 */
public class ApplicationFragment extends BaseFragment {

    /**
     * Inflated once in onCreate and returned by every onCreateView, so the same view tree and its
     * state are reused when the fragment's view is recreated.
     */
    private View mRootView;
    private XBanner mBanner;
    private Context mContext;
    private TextView tvTitle;
    private RecyclerView recycler;
    private ColumnAdapter columnAdapter;
    /**
     * Replaced by a new client and wrapper on every request, so only the most recent request's
     * objects are kept.
     */
    private MyHttpClient client;
    private InterfaceHttp http;
    /**
     * Set by a click on column 11 or 12 and read later when that column's periods response
     * arrives; starts empty.
     */
    private String url = "";
    /**
     * Loading dialog shown by getPeriods and getMuPeriods and dismissed in the matching success
     * case or on any error.
     */
    Dialog dialog;
    private ArrayList<Periods> periods;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_layout_application, null, false);
        mBanner = mRootView.findViewById(R.id.xbanner);
        tvTitle = mRootView.findViewById(R.id.tv_title);
        tvTitle.setText("挑战&应用");
        recycler = mRootView.findViewById(R.id.recycler);
        LinearLayout laybanner = mRootView.findViewById(R.id.layBanner);
        WindowManager wm1 = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm1.getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) laybanner.getLayoutParams();
        // Banner height is (screen width minus 30dp) divided by 2.5. For example, 1080px with 30dp
        // at density 3 (90px) gives 990 / 2.5 = 396. Dividing an integer by 2.5 always gives a
        // terminating decimal, so divide without a MathContext cannot throw. intValue truncates,
        // so 1001 gives 400.
        layoutParams2.height = new BigDecimal(width - DensityUtil.dip2px(mContext, 30)).divide(new BigDecimal(2.5)).intValue();
        laybanner.setLayoutParams(layoutParams2);
        initBanner();
        initData();
        dialog = DialogCreator.createLoadingDialog(mContext, mContext.getString(R.string.jmui_loading));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The reused root may still be attached to an earlier container, and a view with a parent
        // cannot be returned again. Only this view is removed from that parent; other children
        // stay.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        // The reused root may still sit in an earlier container, and a view with a parent cannot
        // be returned again.
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }


    private void initBanner() {

        // A banner tap opens CommomH5Act with a Bundle nested under the FLAG extra, holding FLAG2
        // = 1 and the target url under FLAG.
        mBanner.setOnItemClickListener(new XBanner.OnItemClickListener() {


            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                Intent intent = new Intent(mContext, CommomH5Act.class);
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.INSTANCE.getFLAG2(), 1);
                Banner banner1 = (Banner) model;
                // The user token is appended to the banner url only when isNeed is true, with no
                // separator added, so the url itself must end ready to take the token.
                if (!banner1.isNeed()) {
                    bundle.putString(Constants.INSTANCE.getFLAG(), banner1.getUrl());
                } else {
                    bundle.putString(Constants.INSTANCE.getFLAG(), banner1.getUrl() + ComUtil.Companion.getUserToken(mContext));
                }
                intent.putExtra(Constants.INSTANCE.getFLAG(), bundle);
                mContext.startActivity(intent);

            }
        });

        mBanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {

                // The model is cast to Banner, so setBannerData must only receive Banner items.
                // Corners are rounded by 15px.
                Glide.with(mContext).load(((Banner) model).getPicUrl())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                        .into((ImageView) view);
            }
        });
    }

    /**
     * Called from every onResume, so the banner and grid are rebuilt each time the fragment
     * resumes. Any exception while building or sending the request is only printed.
     */
    private void request() {
        try {
            // The fragment is passed as the callback target, so the result arrives in
            // onRequestSuccess or onRequestError.
            client = new MyHttpClient(getActivity(), this, "findIndexColumn");
            http = new InterfaceHttp(client);
            http.getColumn(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPeriods() {
        try {
            // The dialog is shown before the request so that a tap cannot start a second periods
            // fetch unnoticed. Either callback dismisses it.
            dialog.show();
            client = new MyHttpClient(getActivity(), this, "getToTalSleepPeriodsTwo");
            http = new InterfaceHttp(client);
            http.getToTalSleepPeriodsTwo(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getMuPeriods() {
        try {
            dialog.show();
            client = new MyHttpClient(getActivity(), this, "getToTalSleepPeriodsThree");
            http = new InterfaceHttp(client);
            http.getToTalSleepPeriodsThree(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登陆的赠送经验
     */
    private void isAddExp() {
        try {
            client = new MyHttpClient(getActivity(), this, "isAddExp");
            http = new InterfaceHttp(client);
            http.isAddExp(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initData() {
        recycler.setHasFixedSize(true);
        // Three columns per row. Nested scrolling is off so the grid scrolls together with its
        // enclosing container.
        recycler.setLayoutManager(new GridLayoutManager(mContext, 3));
        recycler.setNestedScrollingEnabled(false);
        checkNotifySetting();
        isAddExp();
    }


    /**
     * Does nothing when notifications are enabled. Otherwise it shows a prompt whose confirm
     * button opens the app's notification settings and whose cancel button only closes the prompt.
     */
    private void checkNotifySetting() {
        NotificationManagerCompat notification = NotificationManagerCompat.from(mContext);
        if (!notification.areNotificationsEnabled()) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = view.getId();
                    if (i == R.id.jmui_commit_btn) {
                        /**
                         * 跳去设置页面打开
                         */
                        Intent intent = new Intent();
                        try {
                            // Puts both the standard extras and the older app_package/app_uid keys
                            // on the intent, so one intent covers settings screens that read
                            // either form.
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            intent.putExtra("android.provider.extra.APP_PACKAGE", mContext.getPackageName());
                            intent.putExtra("android.provider.extra.CHANNEL_ID", mContext.getApplicationInfo().uid);
                            intent.putExtra("app_package", mContext.getPackageName());
                            intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Runs if the first startActivity throws. It reuses the same intent,
                            // so the earlier extras stay, and switches to the app details screen
                            // addressed by a package URI.
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.putExtra("package", mContext.getPackageName());
                            intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                            startActivity(intent);
                        }
                        // Runs after either settings path, so the prompt closes whether or not the
                        // fallback was needed.
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    } else if (i == R.id.jmui_cancel_btn) {
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    }
                }
            };
            mDialog = DialogCreator.notificationPrmission(mContext, listener, "未开启推送权限，部分挑战提醒将无法送达，导致挑战失败。");
            Window dialogWindow = mDialog.getWindow();
            // The prompt is 80% of mWidth wide; for example, 1080 gives 864.
            dialogWindow.setLayout((int) (0.8 * mWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
            mDialog.show();
        }
    }

    /**
     * Assigned only when notifications are disabled. The listener reads it only after the dialog
     * has been shown, so it is set by then.
     */
    Dialog mDialog;

    @Override
    public void onRequestSuccess(@NotNull ResultInfo resultInfo) {
        super.onRequestSuccess(resultInfo);
        switch (resultInfo.getRequestCode()) {
            case 1003:
                // Request code 1003 carries a ColumnPage that holds both the banner items and the
                // columns.
                ColumnPage page = (ColumnPage) resultInfo.getObj();
                mBanner.setAutoPlayAble(true);
                mBanner.setBannerData(page.getBanners());
                ArrayList<ColumnBean> columns = page.getColumns();
                Iterator<ColumnBean> iterator = columns.iterator();
                // Columns with stats equal to 2 are dropped before display. Removing through the
                // iterator avoids a ConcurrentModificationException during the loop.
                while (iterator.hasNext()) {
                    int stats = iterator.next().getStats();
                    if (stats == 2) {
                        iterator.remove();
                    }
                }
                // A new adapter and click listener are created on every column response, replacing
                // the previous ones.
                columnAdapter = new ColumnAdapter(mContext, columns);
                recycler.setAdapter(columnAdapter);
                columnAdapter.setOnItemClickListener(new ColumnAdapter.OnitemClickListener() {
                    @Override
                    public void onitemClick(ColumnBean columnBean) {

                        // Ids 4, 15 and 16 open fixed activities at once. Ids 11 and 12 first
                        // fetch periods. Any other id opens its url in WebH5Act, or does nothing
                        // if the url is empty.
                        switch (columnBean.getId()) {
                            case 4://学会睡觉
                                Intent intent = new Intent(mContext, SleepAct.class);
                                mContext.startActivity(intent);
                                break;
                            case 11://早睡早起
                                // The url must be stored before the request, because the periods
                                // response builds the next intent from this field. If two clicks
                                // overlap, the last stored url wins.
                                url = columnBean.getUrl();
                                getPeriods();
                                break;
                            case 12://晨起
                                url = columnBean.getUrl();
                                getMuPeriods();
                                break;

                            case 15://粉丝官

                                Intent intent1 = new Intent(mContext, FanPAct.class);
                                mContext.startActivity(intent1);

                                break;
                            case 16:

                                Intent intent2 = new Intent(mContext, ArticleListAct.class);
                                mContext.startActivity(intent2);
                                break;
                            default:
                                if (CommUtil.isEmpty(columnBean.getUrl())) {

                                } else {
                                    Intent intent3 = new Intent(mContext, WebH5Act.class);
                                    Bundle bundle3 = new Bundle();
                                    bundle3.putInt(Constants.INSTANCE.getFLAG3(), 0);
                                    bundle3.putSerializable(Constants.INSTANCE.getFLAG2(), columnBean);
                                    // As with banners, the token is appended directly to the url.
                                    // The whole ColumnBean travels under FLAG2, and FLAG3 is set
                                    // to 0.
                                    bundle3.putString(Constants.INSTANCE.getFLAG(), columnBean.getUrl() + ComUtil.Companion.getUserToken(mContext));

                                    intent3.putExtra(Constants.INSTANCE.getFLAG(), bundle3);
                                    mContext.startActivity(intent3);
                                }
                                break;
                        }

                    }
                });
                break;
            case R.string.API_GETTOTALSLEEPPERIODSTWO:
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Unchecked cast: this response's object must be an ArrayList of Periods. The list
                // is handed to ScSleepAct together with the url saved at click time.
                periods = (ArrayList<Periods>) resultInfo.getObj();
                Intent intent3 = new Intent(mContext, ScSleepAct.class);
                Bundle bundle3 = new Bundle();
                bundle3.putString(Constants.INSTANCE.getFLAG(), url);
                bundle3.putSerializable(Constants.INSTANCE.getFLAG2(), periods);
                intent3.putExtra(Constants.INSTANCE.getFLAG(), bundle3);
                mContext.startActivity(intent3);
                break;
            case R.string.API_GETTOTALSLEEPPERIODSTHREE:
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Same flow as the case above, but it opens MuSleepAct.
                periods = (ArrayList<Periods>) resultInfo.getObj();
                Intent intent4 = new Intent(mContext, MuSleepAct.class);
                Bundle bundle4 = new Bundle();
                bundle4.putString(Constants.INSTANCE.getFLAG(), url);
                bundle4.putSerializable(Constants.INSTANCE.getFLAG2(), periods);
                intent4.putExtra(Constants.INSTANCE.getFLAG(), bundle4);
                mContext.startActivity(intent4);
                break;
            case 1002:
                // Request code 1002 carries a UserInfoResult. A tip is shown only when loginExp is
                // not empty.
                UserInfoResult obj = (UserInfoResult) resultInfo.getObj();
                if (!CommUtil.isEmpty(obj.getLoginExp())) {
                    // This local dialog shadows the loading-dialog field, so only the tip is
                    // dismissed after 1500 ms. The new Handler posts the dismissal on the current
                    // thread's looper.
                    final Dialog dialog = DialogCreator.createTipDialog(mContext, obj.getLoginExp());
                    dialog.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 1500);
                }
                break;
        }
    }

    @Override
    public void onRequestError(@NotNull ResultInfo resultInfo) {
        super.onRequestError(resultInfo);
        // The null check covers an error that arrives before the loading dialog has been created.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBanner != null) {
            // Autoplay restarts here and stops in onStop, so the banner does not scroll while the
            // fragment is hidden.
            mBanner.startAutoPlay();
        }
        request();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mBanner != null) {
            mBanner.stopAutoPlay();
        }
    }
}
