/*
 * Drives a sleep-challenge screen that shows either an embedded H5 page or a native challenge
 * panel, and runs countdown timers through the sleep and wake windows of the current plan. Each
 * resume starts a chain of requests: sleep config, then the user's periods, then the details of
 * the first period. Every reply comes back through onRequestSuccess, keyed by its request code,
 * and the details reach updateUI. updateUI picks a state from the plan's times plus the configured
 * range and starts the matching timer; setCountDown hands off to setSleepIn, upControl hands off
 * to upControl2, and each chain ends in setSucOrFail when a window closes. Button presses call
 * sleepOrUp, whose reply re-runs the periods chain so the screen redraws. sleepNetConfig and a
 * non-empty periods list must both be set before updateUI can draw.
 */
package com.km.nationalcard.ui.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hy.frame.bean.ResultInfo;
import com.hy.frame.util.MyLog;
import com.hy.frame.util.MyToast;
import com.km.nationalcard.CustomPopItemClickListener;
import com.km.nationalcard.R;
import com.km.nationalcard.adapter.ChallengeAdapter;
import com.km.nationalcard.bean.ExecutePowerSleepPlan;
import com.km.nationalcard.bean.Periods;
import com.km.nationalcard.bean.PowerSleep;
import com.km.nationalcard.bean.SleepEntity;
import com.km.nationalcard.common.MyHttpClient;
import com.km.nationalcard.config.CustomPartShadowPopupView;
import com.km.nationalcard.config.SleepNetConfig;
import com.km.nationalcard.constants.Constants;
import com.km.nationalcard.dialog.DialogShow;
import com.km.nationalcard.http.InterfaceHttp;
import com.km.nationalcard.ui.h5.HelpH5Act;
import com.km.nationalcard.ui.sleep.ChallengeDetailAct;
import com.km.nationalcard.ui.sleep.ChallengeSuccessAct;
import com.km.nationalcard.ui.sleep.PutPowerAct;
import com.km.nationalcard.ui.sleep.SetSleepTimeAct;
import com.km.nationalcard.ui.sleep.ShareSuccAct;
import com.km.nationalcard.utils.Arith;
import com.km.nationalcard.utils.ComUtil;
import com.km.nationalcard.utils.CommUtil;
import com.km.nationalcard.utils.DateUtil;
import com.km.nationalcard.widget.MyListView;
import com.km.nationalcard.widget.x5webview.X5WebView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Registers itself as the click listener for its buttons and as the item listener for the period
 * popup, so both kinds of tap land in onClick and itemClick.
 */
public class KeepowerFragment extends BaseFragment implements View.OnClickListener, CustomPopItemClickListener {

    //是否开始睡眠：0代表没更新，1代表开始睡眠，2代表失败重新开始，3代表确认起床
    private int startType = 0;
    private Context mContext;
    private X5WebView webvw;
    /**
     * Filled by the total-periods reply; element 0 is treated as the current period for the title
     * text and for the details request.
     */
    private ArrayList<Periods> periods;

    /**
     * Counter-clockwise spin for lyCircle1, built once in onCreate and attached to the view on
     * every onResume.
     */
    RotateAnimation rotate = null;
    /**
     * Clockwise spin for lyCircle2, the mirror of rotate, so the two circles turn against each
     * other.
     */
    RotateAnimation rotate2 = null;
    /**
     * Replaced, not refilled, by each details reply; element 0 is the plan passed to the
     * challenge-success screen.
     */
    private ArrayList<ExecutePowerSleepPlan> mList = new ArrayList<>();
    private ChallengeAdapter challengeAdapter;
    private Drawable drawable;
    private View mRootView;
    /**
     * Current plan from the details reply; the click handlers and every timer read its id and
     * times, so they depend on updateUI having set it.
     */
    private ExecutePowerSleepPlan powerSleepPlan;
    /**
     * client and http are replaced on each request; replies are told apart by request code, not by
     * which client sent them.
     */
    private MyHttpClient client;
    private InterfaceHttp http;
    private ImageView ivHome;
    private ImageView ivWebHome;
    private ImageView ivQeus;
    private TextView tvPeriods;
    private TextView tvSet;
    private TextView tvSleepCountDown;
    private Button btnInput;
    private Button btnSleepStart;
    private TextView tvTimeCount;
    private TextView tvDayIncomeRate;
    private TextView tvCumulativeWin;
    private LinearLayout lyCircle1;
    private LinearLayout lyCircle2;
    private TextView tvTotalIn;
    private MyListView mlV;
    private TextView tvProfit;
    private TextView tvNoc;
    private TextView tvSetH5;
    private TextView tvSleepTime;
    private TextView tvUpTime;
    private LinearLayout lyPutAndStart;
    private LinearLayout lyUp;
    private LinearLayout lyContinue;
    private RelativeLayout rlNormal;
    private RelativeLayout rlFail;
    private TextView tvFailReason;
    private Button btnContinue;
    private Button btnUp;
    /**
     * Shows the time elapsed since the actual sleep start on tvSleepCountDown while waiting for
     * the wake time.
     */
    private CountDownTimer timer;
    /**
     * Counts down to the planned sleep time and opens the sleep window when it reaches zero.
     */
    private CountDownTimer btnShowTimer;
    /**
     * upTimer counts down to the wake time; upTimer2 then counts through the wake window that
     * follows it.
     */
    private CountDownTimer upTimer, upTimer2;
    /**
     * Counts down to the end of the sleep window; reaching zero before sleep starts marks the
     * sleep as failed.
     */
    private CountDownTimer sleepInTimer;
    /**
     * Its sleep range is a string of milliseconds that is added to the sleep and wake times to
     * form both windows; it is set only by the config reply.
     */
    private SleepNetConfig sleepNetConfig;
    private PowerSleep sleep;
    //睡眠话费
    private BigDecimal profit;
    /**
     * Raw string from the sleep-or-up reply; after a confirmed wake-up it is compared with "false"
     * to choose which success screen opens.
     */
    private String isFinish = "";
    private FrameLayout flWebView;
    private LinearLayout lyChallenge;
    /**
     * Built in the periods reply and shown from the tvPeriods title; itemClick dismisses it.
     */
    private BasePopupView xPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The root view is inflated once here rather than in onCreateView, so every call to
        // onCreateView returns the same view object with its listeners and state.
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_keepower, null, false);
        ivQeus = mRootView.findViewById(R.id.ivQeus);
        tvPeriods = mRootView.findViewById(R.id.tvPeriods);
        tvSet = mRootView.findViewById(R.id.tvSet);
        btnInput = mRootView.findViewById(R.id.btnInput);
        btnSleepStart = mRootView.findViewById(R.id.btnSleepStart);
        tvTimeCount = mRootView.findViewById(R.id.tvTimeCount);
        tvDayIncomeRate = mRootView.findViewById(R.id.tvDayIncomeRate);
        tvCumulativeWin = mRootView.findViewById(R.id.tvCumulativeWin);
        lyCircle1 = mRootView.findViewById(R.id.lyCircle1);
        lyCircle2 = mRootView.findViewById(R.id.lyCircle2);
        tvTotalIn = mRootView.findViewById(R.id.tvTotalIn);
        mlV = mRootView.findViewById(R.id.mlv);
        tvProfit = mRootView.findViewById(R.id.tvProfit);
        tvNoc = mRootView.findViewById(R.id.tvNoc);
        tvSetH5 = (TextView) mRootView.findViewById(R.id.tvSetH5);
        tvSleepTime = mRootView.findViewById(R.id.tvSleepTime);
        tvUpTime = mRootView.findViewById(R.id.tvUpTime);
        lyPutAndStart = mRootView.findViewById(R.id.lyPutAndStart);
        lyUp = mRootView.findViewById(R.id.lyUp);
        lyContinue = mRootView.findViewById(R.id.lyContinue);
        tvSleepCountDown = mRootView.findViewById(R.id.tvSleepCountDown);
        rlNormal = mRootView.findViewById(R.id.rlNormal);
        rlFail = mRootView.findViewById(R.id.rlFail);
        tvFailReason = mRootView.findViewById(R.id.tvFailReason);
        btnContinue = mRootView.findViewById(R.id.btnContinue);
        btnUp = mRootView.findViewById(R.id.btnUp);
        webvw = mRootView.findViewById(R.id.webview);
        ivHome = mRootView.findViewById(R.id.ivHome);
        flWebView = mRootView.findViewById(R.id.flWebView);
        ivWebHome = mRootView.findViewById(R.id.iv_home_web);
        lyChallenge = mRootView.findViewById(R.id.lyChallenge);
        //字体样式
        Typeface fontTimesNeroew = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DIN-Alternate-Bold.ttf");
        tvProfit.setTypeface(fontTimesNeroew);
        ivQeus.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        btnUp.setOnClickListener(this);
        ivWebHome.setOnClickListener(this);
        tvSetH5.setOnClickListener(this);
        tvSet.setOnClickListener(this);
        btnInput.setOnClickListener(this);
        btnSleepStart.setOnClickListener(this);
        //旋转动画
        initAnimation1();
        initAnimation2();
        //webview
        initWebView();
        //webview数据
        initData();
        // Same effect as the iv_home_web case in onClick: the host activity is finished.
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }


    /**
     * 动画1
     */
    public void initAnimation1(){
        //第一个圆角 由360~0 旋转 逆时针旋转
        rotate = new RotateAnimation(360f,0f, Animation.RELATIVE_TO_SELF,
                0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        // Linear interpolation keeps the speed constant through each 10-second turn, and a repeat
        // count of -1 repeats without end, so the spin never stops by itself.
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(10000);//设置动画持续周期
        rotate.setRepeatCount(-1);//设置重复次数
        rotate.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        rotate.setStartOffset(10);//执行前的等待时间
        rotate.startNow();
    }

    /**
     * 动画2
     */
    public void initAnimation2(){
        //第二个圆角 由0~360 旋转 顺时针旋转
        rotate2 = new RotateAnimation(0f,360f, Animation.RELATIVE_TO_SELF,
                0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        // Same settings as initAnimation1, differing only in the 0-to-360 direction.
        LinearInterpolator lin = new LinearInterpolator();
        rotate2.setInterpolator(lin);
        rotate2.setDuration(10000);//设置动画持续周期
        rotate2.setRepeatCount(-1);//设置重复次数
        rotate2.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        rotate2.setStartOffset(10);//执行前的等待时间
        rotate2.startNow();
    }

    /**
     *
     * WebView初始化
     */
    @SuppressLint("JavascriptInterface")
    public void initWebView() {
        // JavaScript, DOM storage and file access are enabled because the loaded H5 page runs
        // scripts and calls back into this fragment.
        WebSettings webSettings = webvw.getSettings();
        webSettings.setBlockNetworkImage(false);//解决图片不显示
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        //允许混合内容
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(0);
        }

        webSettings.setLoadWithOverviewMode(true);
        // Exposes this fragment to page scripts under the name challengeDetail; only
        // H5ToChallengeDetail is marked @JavascriptInterface for the page to call.
        webvw.addJavascriptInterface(this, "challengeDetail");
        webvw.setWebViewClient(new CustWebViewClient());
    }

    /**
     * Intercepts every navigation of the embedded page and stops loading on certificate errors.
     */
    private class CustWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL means the web view never follows a link itself. Only
            // URLs containing startChallenge do anything: they open the set-time screen with no
            // extras. All other links are dropped.
            if(url.contains("startChallenge")){
                Intent intent = new Intent(mContext, SetSleepTimeAct.class);
                mContext.startActivity(intent);
            }
            return true;
        }

        //证书校验失败时取消加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // cancel() aborts the load, so a page with a failed certificate check is never shown.
            handler.cancel();
        }
    }

    /**
     *
     * H5数据初始化
     */
    public void initData(){
        // Chooses the H5 address from the Environment resource string and appends the user token
        // as a query parameter. Any value other than the four listed loads nothing and leaves the
        // web view blank.
        switch (mContext.getString(R.string.Environment)) {
            case "1"://开发环境
                webvw.loadUrl("http://192.168.0.3:3001/#/?token=" + ComUtil.Companion.getUserToken(mContext));
                break;
            case "4"://SIT环境
                webvw.loadUrl("http://192.168.0.3:3001/#/?token=" + ComUtil.Companion.getUserToken(mContext));
                break;
            case "5"://现网环境
                webvw.loadUrl("https://h5.app-one.example:3000/#/?token=" + ComUtil.Companion.getUserToken(mContext));

                break;
            case "6"://体验环境
                webvw.loadUrl("http://h5.app-two.example:3001/#/?token=" + ComUtil.Companion.getUserToken(mContext));
                break;
        }
    }

    /**
     * 睡眠配置
     */
    public void getSleepConfig() {
        // First link of the refresh chain: its reply stores sleepNetConfig and then requests the
        // user's periods.
        client = new MyHttpClient(getActivity(), this, mContext.getString(R.string.API_GETSLEEPCONFIG));
        http = new InterfaceHttp(client);
        http.getSleepConfig(false);
    }

    /**
     * 用户挑战期数
     */
    public void getUserChalllengeperiods() {
        // mContext comes from getActivity() in onCreate; a null value means there is no host to
        // start a request or show a dialog.
        if (mContext == null) {
            return;
        }
        // If building the request throws, for example because getActivity() returns null after
        // detaching, a busy-network prompt is shown instead of crashing.
        try {
            client = new MyHttpClient(getActivity(), this, getActivity().getString(R.string.API_GETTOTALSLEEPPERIODS));
            http = new InterfaceHttp(client);
            http.getToTalSleepPeriods(false);
        } catch (Exception e) {
            DialogShow.Companion.dlgShow(mContext, "提示", "网络繁忙，退出重试", false, "OK", "", true);
        }
    }

    /**
     * 挑战详情
     */
    public void getChallengeDatails(int period) {
        // Called with the period number of periods.get(0); the reply goes to updateUI.
        client = new MyHttpClient(getActivity(), this, getActivity().getString(R.string.API_GETSLEEPPERIODS));
        http = new InterfaceHttp(client);
        http.getSleepPeriods(period, false);
    }

    /**
     * 开始睡眠or确认起床
     */
    public void sleepOrUp(int planId, int startType) {
        // Start sleep, confirm wake-up and restart after failure all send this one request with
        // the plan id.
        client = new MyHttpClient(getActivity(), this, getActivity().getString(R.string.API_SLEEPORUP));
        http = new InterfaceHttp(client);
        http.sleepOrUp(planId, false);
        // updateUI reads startType, and a value of 3 opens a success screen once the refreshed
        // details arrive.
        this.startType = startType;
    }

    /**
     * 页面恢复
     */
    @Override
    public void onResume() {
        // The refresh runs on every resume, so returning from the set-time or charge screens
        // redraws the panel from server data.
        getSleepConfig();
        MyLog.INSTANCE.d("KeepowerFragment");
        webvw.onResume();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//隐藏软件盘
        //设置动画
        if (rotate != null && rotate2 != null) {
            lyCircle2.setAnimation(rotate2);
            lyCircle1.setAnimation(rotate);
        }
        super.onResume();
    }

    /**
     * 页面暂停
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pausing the web view stops its page activity while the fragment is hidden.
        webvw.onPause();
        MyLog.INSTANCE.d("onPause-->", "onPause");
    }

    /**
     * 页面销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // All five timers are cancelled so that no tick touches the views of a destroyed fragment
        // or restarts another timer.
        if (timer != null) {
            timer.cancel();
        }
        if (btnShowTimer != null) {
            btnShowTimer.cancel();
        }
        if (upTimer != null) {
            upTimer.cancel();
        }
        if (upTimer2 != null) {
            upTimer2.cancel();
        }
        if (sleepInTimer != null) {
            sleepInTimer.cancel();
        }
        // The web view is destroyed last, after the timers have stopped.
        webvw.destroy();
        MyLog.INSTANCE.d("onDestroy-->", "onDestroy");
    }

    /**
     * 入睡范围时间定时器
     */
    private void setSleepIn(Long rangeTime) {
        // Counts toward rangeTime, the end of the sleep window; the duration is measured from now,
        // so a refresh restarts the count correctly.
        sleepInTimer = new CountDownTimer(rangeTime - System.currentTimeMillis(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick recomputes the remaining whole seconds from the clock rather than from
                // millisUntilFinished, then splits them. With 125 seconds left: day 0, hour 125,
                // hour1 0, minute 125, minute1 2, second 5, shown as 2:5 with no zero padding.
                long day = (rangeTime / 1000 - System.currentTimeMillis() / 1000) / (24 * 60 * 60);
                long hour = (rangeTime / 1000 - System.currentTimeMillis() / 1000) - day * 24 * 3600;
                long hour1 = hour / 3600;
                long minute = rangeTime / 1000 - System.currentTimeMillis() / 1000 - day * 24 * 3600 - hour1 * 3600;
                long minute1 = minute / 60;
                long second = rangeTime / 1000 - System.currentTimeMillis() / 1000 - day * 24 * 3600 - hour1 * 3600 - minute1 * 60;
                MyLog.INSTANCE.e("1---->", "" + day + "天" + hour1 + "时" + minute1 + "分" + second + "秒");
                tvTimeCount.setText(minute1 + ":" + second);
                tvTimeCount.setVisibility(View.VISIBLE);
                // When the remaining seconds reach zero and sleep still has not started, the
                // window is missed and the sleep-failure panel replaces the normal one.
                if (day == 0 && hour1 == 0 && minute1 == 0 && second <= 0) {
                    sleepInTimer.cancel();
                    setSucOrFail(1);
                }
            }

            @Override
            public void onFinish() {
                // The argument to onTick is ignored, so the final tick again computes from the
                // clock, which catches the zero case.
                onTick(0);
                tvTimeCount.setVisibility(View.GONE);
            }
        };
        sleepInTimer.start();
    }

    /**
     * 睡眠定时器
     */
    private void timer(Long rangeTime) {
        // The duration passed is the sleep-start timestamp itself, so this countdown does not end
        // in practice; ticks continue until one of the cancel calls stops them.
        timer = new CountDownTimer(rangeTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // rangeTime is the actual sleep start, which lies in the past, so every part comes
                // out negative and Java division truncates toward zero. For a start 3725 seconds
                // ago: day 0, hour1 -1, minute1 -2, second -5.
                long day = (rangeTime / 1000 - System.currentTimeMillis() / 1000) / (24 * 60 * 60);
                long hour = (rangeTime / 1000 - System.currentTimeMillis() / 1000) - day * 24 * 3600;
                long hour1 = hour / 3600;
                long minute = rangeTime / 1000 - System.currentTimeMillis() / 1000 - day * 24 * 3600 - hour1 * 3600;
                long minute1 = minute / 60;

                long second = rangeTime / 1000 - System.currentTimeMillis() / 1000 - day * 24 * 3600 - hour1 * 3600 - minute1 * 60;
                // Stops ticking once eight or more hours have elapsed, when hour1 reaches -8; the
                // current tick still updates the text.
                if (hour1 <= -8) {
                    timer.cancel();
                }
                // Values from -9 to 0 get a leading 0, which gives strings like 0-1. The replace
                // of "-" below turns that into 01, so the example displays 01:02:05 as elapsed
                // time.
                String hourTime = hour1 > -10 && hour1 <= 0 ? "0" + hour1 : hour1 + "";
                String minTime = minute1 > -10 && minute1 <= 0 ? "0" + minute1 : minute1 + "";
                String secTime = second > -10 && second <= 0 ? "0" + second : second + "";
                tvSleepCountDown.setText((hourTime + ":" + minTime + ":" + secTime).replace("-", ""));
                MyLog.INSTANCE.e((hourTime + ":" + minTime + ":" + secTime).replace("-", ""));
            }

            @Override
            public void onFinish() {
            }
        };
        timer.start();
    }

    /**
     * 当前状态为失败：1入睡失败，2起床失败
     */
    private void setSucOrFail(int status) {
        //失败
        lyPutAndStart.setVisibility(View.GONE);
        lyUp.setVisibility(View.GONE);
        lyContinue.setVisibility(View.VISIBLE);
        rlNormal.setVisibility(View.GONE);
        rlFail.setVisibility(View.VISIBLE);
        ivQeus.setVisibility(View.INVISIBLE);
        tvSet.setVisibility(View.INVISIBLE);
        tvPeriods.setEnabled(false);
        tvPeriods.setCompoundDrawables(null, null, null, null);
        tvPeriods.setText(mContext.getResources().getString(R.string.challenging_day, powerSleepPlan.getExecuteDay() + "/" + powerSleepPlan.getTotalDay()));
        if (status == 1) {
            tvFailReason.setText(mContext.getResources().getString(R.string.sleep_fail));
        } else {
            tvFailReason.setText(mContext.getResources().getString(R.string.up_fail));
        }
    }

    /**
     * 启动定时器判断是否需要显示入睡倒计时/是否距离入睡范围最小时间
     */
    private void setCountDown(Long sleepTime) {
        // Nothing is started once the planned sleep time has passed; updateUI handles that case
        // with setSleepIn or a failure.
        Long now = System.currentTimeMillis();

        if (sleepTime <= now) {
            return;
        }
        Long dValue = sleepTime - now;
        btnShowTimer = new CountDownTimer(dValue, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The split works like setSleepIn's, counting toward the planned sleep time.
                long day = (sleepTime / 1000 - System.currentTimeMillis() / 1000) / (24 * 60 * 60);
                long hour = (sleepTime / 1000 - System.currentTimeMillis() / 1000) - day * 24 * 3600;
                long hour1 = hour / 3600;
                long minute = sleepTime / 1000 - System.currentTimeMillis() / 1000 - day * 24 * 3600 - hour1 * 3600;
                long minute1 = minute / 60;
                long second = sleepTime / 1000 - System.currentTimeMillis() / 1000 - day * 24 * 3600 - hour1 * 3600 - minute1 * 60;
                MyLog.INSTANCE.e("2---->", "" + day + "天" + hour1 + "时" + minute1 + "分" + second + "秒");
                // The countdown text appears only in the last sleepRange minutes before the sleep
                // time. A range of 1800000 ms gives 30, so the text shows from 30 minutes left.
                if (day == 0 && hour1 == 0 && minute1 <= (Long.valueOf(sleepNetConfig.getSleepRange()) / 1000 / 60)) {
                    tvTimeCount.setVisibility(View.VISIBLE);
                    tvTimeCount.setText(minute1 + ":" + second);
                }
                // At zero the sleep window opens: the start button is enabled, every other timer
                // is stopped, and setSleepIn takes over until sleepTime plus the range.
                if (day == 0 && hour1 == 0 && minute1 == 0 && second <= 0) {
                    tvTimeCount.setVisibility(View.GONE);
                    btnSleepStart.setEnabled(true);
                    btnSleepStart.setTextColor(mContext.getResources().getColor(R.color.white));
                    btnShowTimer.cancel();
                    if (upTimer != null) {
                        upTimer.cancel();
                    }
                    if (sleepInTimer != null) {
                        sleepInTimer.cancel();
                    }
                    if (btnShowTimer != null) {
                        btnShowTimer.cancel();
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    setSleepIn(powerSleepPlan.getSleepTime() + Long.valueOf(sleepNetConfig.getSleepRange()));
                }
            }

            @Override
            public void onFinish() {
                onTick(0);
                tvTimeCount.setVisibility(View.GONE);
            }
        };
        btnShowTimer.start();
    }

    /**
     * 起床时间定时器
     */
    private void upControl(Long rangeTime) {
        // The countdown to the planned wake time runs while the user sleeps.
        Long now = System.currentTimeMillis();
        //起床时间已过，进入起床范围计时
        if (rangeTime <= now) {
            // The wake time has passed, so this skips straight to the wake window, which ends at
            // upTime plus the range.
            upControl2(powerSleepPlan.getUpTime() + Long.valueOf(sleepNetConfig.getSleepRange()));
            return;
        }
        long dValue = rangeTime - now;
        upTimer = new CountDownTimer(dValue, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long day = (rangeTime / 1000 - System.currentTimeMillis() / 1000) / (24 * 60 * 60);
                long hour = (rangeTime / 1000 - System.currentTimeMillis() / 1000) - day * 24 * 3600;
                long hour1 = hour / 3600;
                long minute = rangeTime / 1000 - System.currentTimeMillis() / 1000 - day * 24 * 3600 - hour1 * 3600;
                long minute1 = minute / 60;
                long second = rangeTime / 1000 - System.currentTimeMillis() / 1000 - day * 24 * 3600 - hour1 * 3600 - minute1 * 60;
                MyLog.INSTANCE.e("3---->", "" + day + "天" + hour1 + "时" + minute1 + "分" + second + "秒");
                // In the last sleepRange minutes before the wake time, the elapsed-time timer is
                // stopped, tvNoc is hidden and tvSleepCountDown switches to this countdown.
                if (day == 0 && hour1 == 0 && minute1 < (Long.valueOf(sleepNetConfig.getSleepRange()) / 1000 / 60)) {
                    tvSleepCountDown.setText(minute1 + ":" + second);
                    tvNoc.setVisibility(View.GONE);
                    if (timer != null) {
                        timer.cancel();
                    }
                }
                // At zero control passes to upControl2, which counts through the wake window.
                if (day == 0 && hour1 == 0 && minute1 == 0 && second <= 0) {
                    if (upTimer != null) {
                        upTimer.cancel();
                    }
                    upControl2(powerSleepPlan.getUpTime() + Long.valueOf(sleepNetConfig.getSleepRange()));
                }
            }

            @Override
            public void onFinish() {
                onTick(0);
            }
        };
        upTimer.start();

    }

    /**
     * Counts through the wake window that ends at rangeTime. If the window has already closed, no
     * timer starts and the screen stays as updateUI left it.
     */
    private void upControl2(Long rangeTime) {
        Long now = System.currentTimeMillis();
        //起床范围时间已过
        if (rangeTime <= now) {
            return;
        }
        long dValue = rangeTime - now;
        upTimer2 = new CountDownTimer(dValue, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long day = (rangeTime / 1000 - System.currentTimeMillis() / 1000) / (24 * 60 * 60);
                long hour = (rangeTime / 1000 - System.currentTimeMillis() / 1000) - day * 24 * 3600;
                long hour1 = hour / 3600;
                long minute = rangeTime / 1000 - System.currentTimeMillis() / 1000 - day * 24 * 3600 - hour1 * 3600;
                long minute1 = minute / 60;
                long second = rangeTime / 1000 - System.currentTimeMillis() / 1000 - day * 24 * 3600 - hour1 * 3600 - minute1 * 60;
                MyLog.INSTANCE.e("3---->", "" + day + "天" + hour1 + "时" + minute1 + "分" + second + "秒");
                // Once the remaining time falls below the range, for example 29:59 with a
                // 30-minute range, btnUp is enabled so the user can confirm waking up.
                if (day == 0 && hour1 == 0 && minute1 < (Long.valueOf(sleepNetConfig.getSleepRange()) / 1000 / 60)) {
                    tvSleepCountDown.setText(minute1 + ":" + second);
                    btnUp.setEnabled(true);
                    btnUp.setTextColor(mContext.getResources().getColor(R.color.white));
                }
                // The wake window closed without confirmation, so the wake-failure panel is shown.
                if (day == 0 && hour1 == 0 && minute1 == 0 && second <= 0) {
                    upTimer2.cancel();
                    setSucOrFail(2);
                }
            }

            @Override
            public void onFinish() {
                onTick(0);
            }
        };
        upTimer2.start();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reused root view may still belong to the container of an earlier view creation, and
        // a view cannot be added under a second parent, so it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;

    }


    @Override
    public void onClick(View v) {
        // The set, charge and sleep actions read powerSleepPlan, which updateUI fills from the
        // details reply.
        switch (v.getId()) {
            case R.id.iv_home_web:
                getActivity().finish();
                break;
            case R.id.tvSet://设置
                Intent setIntent = new Intent(mContext, SetSleepTimeAct.class);
                Bundle bundle1 = new Bundle();
                // Unlike the startChallenge link from the web page, this passes flag 1 and the
                // current plan, so the set-time screen opens on the existing plan.
                bundle1.putInt(Constants.INSTANCE.getFLAG(), 1);
                bundle1.putSerializable(Constants.INSTANCE.getFLAG2(), powerSleepPlan);
                setIntent.putExtra(Constants.INSTANCE.getFLAG(), bundle1);
                mContext.startActivity(setIntent);
                break;
            case R.id.tvSetH5://规则
                // The rules text and the help icon open the same H5 activity, told apart only by
                // the FLAG value, 3 or 1.
                Intent intent2 = new Intent(mContext, HelpH5Act.class);
                Bundle bundle2 = new Bundle();
                //规则
                bundle2.putInt(Constants.INSTANCE.getFLAG(), 3);
                intent2.putExtra(Constants.INSTANCE.getFLAG(), bundle2);
                mContext.startActivity(intent2);
                break;
            case R.id.ivQeus://问号事件
                Intent intent1 = new Intent(mContext, HelpH5Act.class);
                Bundle bundle3 = new Bundle();
                //帮助
                bundle3.putInt(Constants.INSTANCE.getFLAG(), 1);
                intent1.putExtra(Constants.INSTANCE.getFLAG(), bundle3);
                mContext.startActivity(intent1);
                break;
            case R.id.btnInput://充电
                Intent intent = new Intent(mContext, PutPowerAct.class);
                Bundle bundle = new Bundle();
                //此数据代表跳入充电入口或者跳入失败重试充电入口
                bundle.putInt(Constants.INSTANCE.getFLAG5(), 1);
                // The plan carries the latest profit as rebackBonds, so the charge screen receives
                // that value along with the plan.
                powerSleepPlan.setRebackBonds(profit);
                bundle.putSerializable(Constants.INSTANCE.getFLAG2(), powerSleepPlan);
                intent.putExtra(Constants.INSTANCE.getFLAG(), bundle);
                mContext.startActivity(intent);
                break;
            case R.id.btnSleepStart://开始睡眠
                // The three actions differ only in the startType recorded: 1 starts sleep, 3
                // confirms waking, 2 restarts after a failure.
                sleepOrUp(powerSleepPlan.getId(), 1);
                break;
            case R.id.btnUp://确认起床
                sleepOrUp(powerSleepPlan.getId(), 3);
                break;
            case R.id.btnContinue://失败重新开始
                sleepOrUp(powerSleepPlan.getId(), 2);
                break;
            default:
                break;
        }
    }

    /**
     * Redraws the native panel from one details reply and restarts whichever timer fits the
     * current time against the plan's sleep and wake windows.
     */
    public void updateUI(SleepEntity sleepEntity) {
        // A missing entity leaves the current screen and timers untouched.
        if (sleepEntity == null)
            return;

        // Both windows are built from the config range, so without the config nothing is drawn and
        // a network-disconnected toast is shown.
        if (sleepNetConfig == null) {
            MyToast.INSTANCE.show(mContext, mContext.getResources().getString(R.string.network_disconnected_hint));
            return;
        }
        profit = sleepEntity.getProfit();
        if (sleepEntity.getExecutePowerSleepPlan() != null) {
            powerSleepPlan = sleepEntity.getExecutePowerSleepPlan();
            tvProfit.setText("+" + Arith.numberFormat3(powerSleepPlan.getProfit()));
            tvSet.setVisibility(View.VISIBLE);
            ivQeus.setVisibility(View.VISIBLE);
            // The menu arrow is loaded here but drawn only in the normal not-yet-sleeping branch,
            // which marks tvPeriods as a tappable selector.
            drawable = mContext.getResources().getDrawable(R.drawable.nav_icon_menu);
            //已放入准时开启睡眠能量条(未开始睡眠)
            if (powerSleepPlan.getSleepTimeActual() == 0) {
                btnInput.setEnabled(true);
                tvSleepTime.setText(mContext.getResources().getString(R.string.sleep_in) + DateUtil.DateToString(powerSleepPlan.getSleepTime(), "HH:mm") + "~" + DateUtil.DateToString(powerSleepPlan.getSleepTime() + Long.valueOf(sleepNetConfig.getSleepRange()), "HH:mm"));
                tvUpTime.setText(mContext.getResources().getString(R.string.up) + DateUtil.DateToString(powerSleepPlan.getUpTime(), "HH:mm") + "~" + DateUtil.DateToString(powerSleepPlan.getUpTime() + Long.valueOf(sleepNetConfig.getSleepRange()), "HH:mm"));
                //失败充值重试或者睡眠过程中关手机后返回app处于失败状态
                if ((System.currentTimeMillis() - (powerSleepPlan.getSleepTime() + Long.valueOf(sleepNetConfig.getSleepRange()))) > 0) {//当前时间大于入睡时间+动态配置时间即入睡失败
                    setSucOrFail(1);
                } else {
                    rlNormal.setVisibility(View.VISIBLE);
                    rlFail.setVisibility(View.GONE);
                    lyPutAndStart.setVisibility(View.VISIBLE);
                    lyContinue.setVisibility(View.GONE);
                    lyUp.setVisibility(View.GONE);
                    tvSet.setVisibility(View.VISIBLE);
                    ivQeus.setVisibility(View.VISIBLE);
                    tvPeriods.setEnabled(true);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvPeriods.setCompoundDrawables(null, null, drawable, null);
                    // periods.get(0) is safe here because details are only requested after a
                    // non-empty periods reply.
                    tvPeriods.setText(mContext.getResources().getString(R.string.challenging_periods, "" + periods.get(0).getPeriods()));
                    // Every countdown is cancelled before a new one is chosen, so a refresh never
                    // leaves two timers writing to the same views.
                    if (upTimer != null) {
                        upTimer.cancel();
                    }
                    if (sleepInTimer != null) {
                        sleepInTimer.cancel();
                    }
                    if (btnShowTimer != null) {
                        btnShowTimer.cancel();
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    //当前时间已过入睡时间,未过入睡时间加上动态配置后的时间
                    if (System.currentTimeMillis() - powerSleepPlan.getSleepTime() > 0 &&
                            (System.currentTimeMillis() - (powerSleepPlan.getSleepTime() + Long.valueOf(sleepNetConfig.getSleepRange()))) < 0) {
                        btnSleepStart.setEnabled(true);
                        btnSleepStart.setTextColor(mContext.getResources().getColor(R.color.white));
                        setSleepIn(powerSleepPlan.getSleepTime() + Long.valueOf(sleepNetConfig.getSleepRange()));
                    } else {
                        btnSleepStart.setEnabled(false);
                        // The text stays white while the button is disabled; only the enabled
                        // state blocks presses.
                        btnSleepStart.setTextColor(mContext.getResources().getColor(R.color.white));
                        tvTimeCount.setVisibility(View.INVISIBLE);
                        //入睡时间还没到，启动倒计时，到时入睡按钮可点
                        setCountDown(powerSleepPlan.getSleepTime());
                    }
                }
            } else {
                // After sleep has started, the actual sleep time replaces the planned window, and
                // the wake line switches to the ring_up label.
                tvSleepTime.setText(mContext.getResources().getString(R.string.sleep_in) + DateUtil.DateToString(powerSleepPlan.getSleepTimeActual(), "HH:mm"));
                tvUpTime.setText(mContext.getResources().getString(R.string.ring_up) + DateUtil.DateToString(powerSleepPlan.getUpTime(), "HH:mm"));
                // If the wake window has also closed without confirmation, the wake-failure panel
                // is shown.
                if ((System.currentTimeMillis() - (powerSleepPlan.getUpTime() + Long.valueOf(sleepNetConfig.getSleepRange()))) > 0) {//当前时间大于起床时间+动态配置时间即起床失败
                    setSucOrFail(2);
                } else {
                    lyPutAndStart.setVisibility(View.GONE);
                    lyContinue.setVisibility(View.GONE);
                    lyUp.setVisibility(View.VISIBLE);
                    // Before the wake time, the elapsed time since the actual sleep start is
                    // shown. The previous elapsed timer is cancelled first so only one runs.
                    if (System.currentTimeMillis() - powerSleepPlan.getUpTime() < 0) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        //调起定时器
                        timer(powerSleepPlan.getSleepTimeActual());
                    }
                    tvSet.setVisibility(View.GONE);
                    ivQeus.setVisibility(View.GONE);
                    tvPeriods.setEnabled(false);
                    tvPeriods.setCompoundDrawables(null, null, null, null);
                    tvPeriods.setText(mContext.getResources().getString(R.string.challenging_day, powerSleepPlan.getExecuteDay() + "/" + powerSleepPlan.getTotalDay()));
                    if (upTimer != null) {
                        upTimer.cancel();
                    }
                    if (sleepInTimer != null) {
                        sleepInTimer.cancel();
                    }
                    if (btnShowTimer != null) {
                        btnShowTimer.cancel();
                    }
                    // upControl covers both cases: before the wake time it counts down to it, and
                    // afterwards it goes straight to the wake window.
                    upControl(powerSleepPlan.getUpTime());
                }
            }
        }
        if (sleepEntity.getPowerSleep() != null) {
            sleep = sleepEntity.getPowerSleep();
            // The summary figures come from the overall sleep record, separate from the current
            // plan.
            tvDayIncomeRate.setText(sleep.getDisplayScale());
            tvCumulativeWin.setText(Arith.numberFormat3(sleep.getProfit()));
            tvTotalIn.setText(Arith.numberFormat3(sleep.getCost()));

        }
        // The history list is redrawn only when the reply has plans; otherwise the previous list
        // stays on screen.
        if (sleepEntity.getPowerSleepPlan() != null && sleepEntity.getPowerSleepPlan().size() > 0) {
            // This empties the previous list object before the field points to the new one.
            if (mList != null && mList.size() > 0) {
                mList.clear();
            }
            mList = sleepEntity.getPowerSleepPlan();
            challengeAdapter = new ChallengeAdapter(mContext, mList);
            mlV.setAdapter(challengeAdapter);
            // startType is reset before navigating, so a success screen opens once per confirmed
            // wake-up and not on later refreshes.
            if (startType == 3) {
                startType = 0;
                // A "false" string opens the challenge-success screen with the newest plan (FLAG3
                // = 1). Any other value, including the initial empty string, opens the share
                // screen (FLAG3 = 2).
                if (CommUtil.equals(isFinish, "false")) {
                    Intent intent = new Intent(mContext, ChallengeSuccessAct.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(Constants.INSTANCE.getFLAG(), mList.get(0));
                    bundle.putSerializable(Constants.INSTANCE.getFLAG2(), sleep);
                    //从此进入挑战记录分享成功界面
                    bundle.putInt(Constants.INSTANCE.getFLAG3(), 1);
                    intent.putExtra(Constants.INSTANCE.getFLAG(), bundle);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ShareSuccAct.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(Constants.INSTANCE.getFLAG2(), sleep);
                    //进入挑战完成分享成功界面
                    bundle.putInt(Constants.INSTANCE.getFLAG3(), 2);
                    intent.putExtra(Constants.INSTANCE.getFLAG(), bundle);
                    mContext.startActivity(intent);
                }
            }
        }

    }

    @Override
    public void onRequestSuccess(@NotNull ResultInfo resultInfo) {
        super.onRequestSuccess(resultInfo);
        switch (resultInfo.getRequestCode()) {
            // The server's reply to a sleep action is kept for updateUI. The periods are then
            // fetched again, which re-requests the details and redraws the screen.
            case R.string.API_SLEEPORUP:
                isFinish = (String) resultInfo.getObj();
                //调用用户挑战期数接口

                getUserChalllengeperiods();

                break;
            case R.string.API_GETTOTALSLEEPPERIODS:

                // The periods reply decides between the native panel and the H5 page.
                periods = (ArrayList<Periods>) resultInfo.getObj();
                if (periods != null && periods.size() > 0) {
                    // The native panel is shown first and the details are requested for the newest
                    // period. The state check below switches back to H5 when that period is no
                    // longer in progress.
                    flWebView.setVisibility(View.GONE);
                    lyChallenge.setVisibility(View.VISIBLE);
                    //调用挑战详情接口
                    getChallengeDatails(periods.get(0).getPeriods());
                    // A new popup is built for each reply, so the list always matches the latest
                    // periods. It is anchored under the title bar.
                    CustomPartShadowPopupView customPartShadowPopupView = new CustomPartShadowPopupView(mContext, periods);
                    customPartShadowPopupView.setCustomPopItemClickListener(this);
                    xPopup = new XPopup.Builder(mContext)
                            .atView(mRootView.findViewById(R.id.titlePar))
                            .asCustom(customPartShadowPopupView);
                    // The title only opens the popup after periods exist; before this reply,
                    // tapping it does nothing.
                    tvPeriods.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            xPopup.show();
                        }
                    });
                    //失败和完成显示h5
                    if (periods.get(0).getState() != 0) {
                        flWebView.setVisibility(View.VISIBLE);
                        lyChallenge.setVisibility(View.GONE);
                    }
                } else {
                    // A user with no periods sees the H5 page, which offers the startChallenge
                    // link.
                    flWebView.setVisibility(View.VISIBLE);
                    lyChallenge.setVisibility(View.GONE);
                }
                break;
            case R.string.API_GETSLEEPPERIODS:
                updateUI((SleepEntity) resultInfo.getObj());
                break;
            case R.string.API_GETSLEEPCONFIG:
                // The config must be in place before updateUI runs, so the periods request is sent
                // only after it arrives.
                sleepNetConfig = (SleepNetConfig) resultInfo.getObj();
                getUserChalllengeperiods();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void itemClick(String periodNumber) {
        // A null period number leaves the popup open and opens nothing.
        if (periodNumber != null) {
            xPopup.dismiss();
            Intent setIntent = new Intent(mContext, ChallengeDetailAct.class);
            Bundle bundle1 = new Bundle();
            bundle1.putString(Constants.INSTANCE.getFLAG(), periodNumber);
            setIntent.putExtra(Constants.INSTANCE.getFLAG(), bundle1);
            mContext.startActivity(setIntent);
        }
    }

    /**
     * H5 跳转到原生详情界面
     */
    @JavascriptInterface
    public void H5ToChallengeDetail(String periodNumber) {
        // Called from the H5 page through the challengeDetail interface. It opens the same detail
        // screen as a popup item, with the period number supplied by the page.
        Intent setIntent = new Intent(mContext, ChallengeDetailAct.class);
        Bundle bundle1 = new Bundle();
        bundle1.putString(Constants.INSTANCE.getFLAG(), periodNumber);
        setIntent.putExtra(Constants.INSTANCE.getFLAG(), bundle1);
        mContext.startActivity(setIntent);
    }

}
