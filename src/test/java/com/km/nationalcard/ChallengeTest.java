/*
 * Drives the sleep, nap and morning-up challenge screens through Robolectric against the
 * in-process BackendServer, checking both what the screens show and what the server's store then
 * holds. Each test starts with a newly registered, logged-in user who has been granted 10000 power
 * under default challenge settings. The flow helpers mix real clicks with direct api calls and
 * shifts of the server clock, which places a user before, inside or after a challenge window. The
 * common helpers wait on the main looper and the HTTP threads before any view is read, and
 * tearDown undoes every clock or setting change.
 */
package com.km.nationalcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.km.nationalcard.bean.Periods;
import com.km.nationalcard.constants.Constants;
import com.km.nationalcard.ui.h5.HelpH5Act;
import com.km.nationalcard.ui.morningup.*;
import com.km.nationalcard.ui.sleep.*;
import com.km.nationalcard.ui.sleepclock.*;
import com.km.nationalcard.widget.DatePickerView;
import com.km.nationalcard.widget.x5webview.X5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import backend.BackendServer;
import backend.ChallengeOps;
import backend.ChallengeOps.Kind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sleep, nap and morning-up challenges, opened from their columns of the challenges & apps tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    /**
     * Milliseconds. They shift bedtimes and the server clock relative to the real time.
     */
    static final long MIN = 60000L, HOUR = 60 * MIN;
    /**
     * Bundle keys shared with the app's screens. A column intent carries its period list under
     * FLAG2 inside the FLAG bundle, and signUpSleep reuses the same keys for its own extras.
     */
    static final String FLAG = Constants.INSTANCE.getFLAG(), FLAG2 = Constants.INSTANCE.getFLAG2();
    /**
     * Identifies the test's user for api, balance and power. Each test gets a new one, so period 1
     * is always that user's first period.
     */
    String phone;
    /**
     * The main screen from login. Column intents for the challenge screens are built from it.
     */
    com.km.nationalcard.ui.activity.MainActivity main;

    @Before
    public void setUp() {
        // Gives every data source a default media info, so a screen that loads a sound does not
        // fail inside the media player shadow.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        // FileProvider keeps the storage roots of the first test in a static cache
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        // Registered through the server's own register calls. The phone numbers count up in
        // AppRun, so no two tests share an account.
        phone = AppRun.newUser();
        main = AppRun.login(phone);
        // Defaults go first, because the previous test may have left changed windows or challenge
        // lengths.
        ChallengeOps.defaults();
        // All balance checks count down from this 10000. For example, slp02's 3000 stake leaves
        // 7000.
        ChallengeOps.grant(phone, new BigDecimal(10000));
    }

    @After
    public void tearDown() {
        // Waits out replies still in flight, so none of them reaches the next test's screens.
        AppRun.settle();
        // Tests move the server clock back or forward. This puts it back on real time.
        BackendServer.setClock(System.currentTimeMillis());
        ChallengeOps.defaults();
    }

    // ---- sleep challenge

    @Test
    public void slp01_openSleepHome() {
        // The column is opened before any plan exists, so only the web page is shown.
        ActivityController<SleepAct> c = sleep();
        assertTrue(c.get().findViewById(R.id.flWebView).isShown());
        // Creates a plan behind the screen's back, with a bedtime two hours ahead.
        api("createSleep", "cost", 3000, "shock", 1, "sound", 1, "startTime", System.currentTimeMillis() + 2 * HOUR);
        // Pause and resume make the screen fetch its data again, and this time it finds the new
        // plan.
        c.pause().resume();
        loaded(c.get(), R.id.tvPeriods);
        assertTrue(c.get().findViewById(R.id.lyChallenge).isShown());
        assertEquals("第1期挑战", text(c.get(), R.id.tvPeriods));
        assertTrue(text(c.get(), R.id.tvSleepTime).startsWith("入睡："));
    }

    @Test
    public void slp02_joinTonightsChallenge() {
        // The sleep home screen's web page starts the sign-up.
        SleepAct home = sleep().get();
        X5WebView web = home.findViewById(R.id.webview);
        // Calls the web view client with the page's start route, as a tap in the page would.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "http://192.168.0.3:3001/#/startChallenge");
        SetSleepTimeAct set = next(home, SetSleepTimeAct.class);
        loaded(set, R.id.tvSleepInRange);
        AppRun.until(() -> ((android.support.v7.widget.RecyclerView) set.findViewById(R.id.recycleView)).getAdapter() != null);
        // The bedtime is three hours from now, in device time.
        Calendar bed = Calendar.getInstance();
        bed.add(Calendar.HOUR_OF_DAY, 3);
        // Turns the hour wheel by the bedtime hour minus 13 rows, and the final hour check on the
        // server's bedtime confirms the result. drag wraps negative counts: a bedtime hour of 2
        // gives -11, which becomes 13 rows.
        drag(set.findViewById(R.id.dpvHour), bed.get(Calendar.HOUR_OF_DAY) - 13);
        click(set, R.id.swSound);
        click(set, R.id.swShake);
        click(set, R.id.btnNext);
        // With this switch combination the screen refuses with a toast and opens nothing.
        assertEquals("需授权通知功能才可以进行挑战", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(set).getNextStartedActivity());
        // Switching shake back lets the next press go through. The alarm check at the end shows
        // sound off and vibrate on.
        click(set, R.id.swShake);
        click(set, R.id.btnNext);
        PutPowerAct put = next(set, PutPowerAct.class);
        loaded(put, R.id.tvGetTotalPower);
        // Two decrements, a cancelled dialog, then one increment: the stake ends one step below
        // the default.
        click(put, R.id.ivSub);
        click(put, R.id.ivSub);
        click(put, R.id.btnStart);
        assertEquals("请投入动力", text(put, R.id.btnStart));
        dialogButton(R.id.jmui_cancel_btn);
        click(put, R.id.ivAdd);
        click(put, R.id.btnStart);
        dialogButton(R.id.jmui_commit_btn);
        // The success dialog is shown only after the server's reply arrives, so the test waits for
        // its clickable area.
        AppRun.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.llClick) != null);
        dialogButton(R.id.llClick);
        AppRun.until(put::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(put).getResultCode());
        JsonObject d = detail("getSleepPeriods", 1);
        assertEquals(bed.get(Calendar.HOUR_OF_DAY), hour(d.getAsJsonObject("executePowerSleepPlan").get("sleepTime").getAsLong()));
        assertAlarm(0, 1); // sound off, vibrate on
        // Shows that 3000 was staked from the 10000.
        assertEquals(7000, balance());
    }

    /** The alarm the server holds for tonight. */
    void assertAlarm(int sound, int shock) {
        // Reads the running plan of period 1 from the server, not from the screen.
        JsonObject plan = plan("getSleepPeriods");
        assertEquals(sound, plan.get("sound").getAsInt());
        assertEquals(shock, plan.get("shock").getAsInt());
    }

    @Test
    public void slp03_changeBedtime() {
        // Sign-up stored sound 0 and shock 1.
        signUpSleep(System.currentTimeMillis() + 2 * HOUR);
        SleepAct home = sleep().get();
        click(home, R.id.tvSet);
        SetSleepTimeAct set = next(home, SetSleepTimeAct.class);
        loaded(set, R.id.tvSleepInRange);
        // 22 - 13 = 9 rows turns the wheel to 22 o'clock.
        drag(set.findViewById(R.id.dpvHour), 22 - 13);
        click(set, R.id.swShake);
        click(set, R.id.btnNext);
        AppRun.until(set::isFinishing);
        assertEquals(22, hour(detail("getSleepPeriods", 1).getAsJsonObject("executePowerSleepPlan").get("sleepTime").getAsLong()));
        // After one shake toggle the server holds sound on and vibrate off.
        assertAlarm(1, 0);
    }

    @Test
    public void slp04_addPower() {
        // Stakes one step below the put screen's default.
        signUpSleep(System.currentTimeMillis() + 2 * HOUR);
        assertAlarm(0, 1);
        SleepAct home = sleep().get();
        click(home, R.id.btnInput);
        PutPowerAct put = next(home, PutPowerAct.class);
        loaded(put, R.id.tvGetTotalPower);
        // Stakes the screen's default again without changing it.
        click(put, R.id.btnStart);
        dialogButton(R.id.jmui_commit_btn);
        AppRun.until(put::isFinishing);
        // Total stake after both sign-ups. 10000 - 9000 leaves the 1000 checked below.
        assertEquals("9000", detail("getSleepPeriods", 1).getAsJsonObject("powerSleep").get("cost").getAsString());
        assertAlarm(0, 1);
        assertEquals(1000, balance());
    }

    @Test
    public void slp05_startSleepingInsideTheWindow() {
        signUpSleep(System.currentTimeMillis() + 2 * HOUR);
        ActivityController<SleepAct> c = sleep();
        // With bedtime two hours away, the start button stays disabled.
        assertFalse(c.get().findViewById(R.id.btnSleepStart).isEnabled());
        int psId = detail("getSleepPeriods", 1).getAsJsonObject("powerSleep").get("id").getAsInt();
        // Moves bedtime to five minutes ago, which puts the present inside the window for going to
        // sleep.
        api("updateSleepTime", "psId", psId, "shock", 1, "sound", 1, "updateSleepTime", System.currentTimeMillis() - 5 * MIN);
        c.pause().resume();
        AppRun.until(() -> c.get().findViewById(R.id.btnSleepStart).isEnabled());
        click(c.get(), R.id.btnSleepStart);
        AppRun.until(() -> c.get().findViewById(R.id.lyUp).isShown());
        // The state the server records once sleeping has started.
        assertEquals(3, detail("getSleepPeriods", 1).getAsJsonObject("executePowerSleepPlan").get("state").getAsInt());
    }

    @Test
    public void slp06_confirmWakingUp() {
        // A ten-night challenge, confirmed in the wake window.
        ChallengeSuccessAct succ = wakeUp(10, ChallengeSuccessAct.class);
        JsonObject d = detail("getSleepPeriods", 1);
        assertEquals(1, d.getAsJsonObject("powerSleep").get("doneDay").getAsInt());
        // The regex strips trailing ".0…" zeros. "60.00" becomes "60", but "60.5" would stay as it
        // is.
        assertEquals("60", d.get("profit").getAsString().replaceAll("\\.0+$", ""));
        assertTrue(succ.findViewById(R.id.viewpager).isShown());
    }

    @Test
    public void slp07_restartAfterAFailedNight() {
        // Signs up with the server clock an hour back and a bedtime one minute after that.
        BackendServer.setClock(System.currentTimeMillis() - HOUR);
        signUpSleep(BackendServer.now() + MIN);
        // Back on real time, bedtime is about 59 minutes past and was never started, so the night
        // has failed.
        BackendServer.setClock(System.currentTimeMillis());
        SleepAct home = sleep().get();
        assertTrue(home.findViewById(R.id.rlFail).isShown());
        click(home, R.id.btnContinue);
        AppRun.until(() -> home.findViewById(R.id.lyPutAndStart).isShown());
        JsonObject d = detail("getSleepPeriods", 1);
        assertEquals(1, d.getAsJsonArray("powerSleepPlan").get(0).getAsJsonObject().get("state").getAsInt());
        // Continuing gives a plan whose bedtime is ahead again.
        assertTrue(d.getAsJsonObject("executePowerSleepPlan").get("sleepTime").getAsLong() > System.currentTimeMillis());
    }

    @Test
    public void slp08_lookAtAPastPeriod() {
        signUpSleep(System.currentTimeMillis() + 2 * HOUR);
        SleepAct home = sleep().get();
        click(home, R.id.tvPeriods);
        // The periods list is looked up in the activity's decor view after tvPeriods was tapped.
        ListView list = home.getWindow().getDecorView().findViewById(R.id.lvPopPeriods);
        // Row 0 is the only period and opens its detail.
        list.performItemClick(null, 0, 0);
        ChallengeDetailAct detail = next(home, ChallengeDetailAct.class);
        loaded(detail, R.id.tvDay);
        assertEquals("第1期挑战", detail.getTitle().toString());
        assertEquals("0", text(detail, R.id.tvDay));
        // One row for the single plan of this period.
        assertEquals(1, ((ListView) detail.findViewById(R.id.mlV)).getAdapter().getCount());
    }

    @Test
    public void slp09_shareADaySuccessPoster() {
        ChallengeSuccessAct succ = wakeUp(10, ChallengeSuccessAct.class);
        // the night's share of the 3000 stake over 10 nights, and its profit
        assertEquals("300", text(succ, R.id.tvTodayReback));
        // Same profit as in slp06.
        assertEquals("60", text(succ, R.id.tvTodayReward));
        assertAlarm(0, 1); // the next night keeps the alarm
        assertShared(succ);
    }

    @Test
    public void slp10_shareAFinishedChallengePoster() {
        // A one-night challenge finishes on its first success, so the finish poster opens instead
        // of the day poster.
        ShareSuccAct fin = wakeUp(1, ShareSuccAct.class);
        assertEquals(1, detail("getSleepPeriods", 1).getAsJsonObject("powerSleep").get("state").getAsInt());
        // 10000 - 3000 stake + 3000 returned + 60 profit = 10060.
        assertEquals(10060, balance());
        assertShared(fin);
    }

    @Test
    public void slp11_helpRulesRingtoneGuideAndFaq() {
        signUpSleep(System.currentTimeMillis() + 2 * HOUR);
        SleepAct home = sleep().get();
        click(home, R.id.ivQeus);
        HelpH5Act help = next(home, HelpH5Act.class);
        assertEquals("关于全民打卡社群", help.getTitle().toString());
        // Each help link is checked by the route its url ends with.
        assertTrue(url(help).endsWith("#/join"));
        click(home, R.id.tvSetH5);
        assertTrue(url(next(home, HelpH5Act.class)).endsWith("#/sysRingTone"));
        click(home, R.id.btnInput);
        PutPowerAct put = next(home, PutPowerAct.class);
        click(put, R.id.tvHowGetPower);
        assertTrue(url(next(put, FAQAct.class)).endsWith("#/faqs"));
    }

    // ---- nap challenge (Two) and morning-up challenge (Three)

    @Test
    public void nap01_openNapChallenge() {
        openChallenge(ScSleepAct.class, Kind.NAP, "12:30-14:00", "第1期挑战");
    }

    @Test
    public void mu01_openMorningUpChallenge() {
        openChallenge(MuSleepAct.class, Kind.MU, "06:30-08:00", "第1期早起挑战");
    }

    @Test
    public void nap02_signUpWithPower() {
        signUpWithPower(ScSleepAct.class, ScPutPowerAct.class, Kind.NAP);
    }

    @Test
    public void mu02_signUpWithPower() {
        signUpWithPower(MuSleepAct.class, MuPutPowerAct.class, Kind.MU);
    }

    @Test
    public void mu02_mistake_startBeforeTheSettingsCame() {
        MuSleepAct intro = challengeHome(MuSleepAct.class, Kind.MU);
        // HANDLERS.put hands back the handler it replaced, which the finally block restores so
        // that later tests get the real config.
        BackendServer.Handler config = BackendServer.HANDLERS.put("getSleepConfigThree", c -> { throw new BackendServer.ApiError(BackendServer.BAD_PARAM, "x"); });
        try {
            click(intro, R.id.btnStart);
            MuPutPowerAct act = next(intro, MuPutPowerAct.class);
            // Lets the failing config request come back before the start button is pressed.
            settle();
            click(act, R.id.btnStart);
            assertEquals("网络连接异常，请退出重试", ShadowToast.getTextOfLatestToast());
        } finally {
            BackendServer.HANDLERS.put("getSleepConfigThree", config);
        }
    }

    @Test
    public void nap03_addMorePower() {
        addMorePower(ScSleepAct.class, ScPutPowerAct.class, ScMorePutPowerAct.class, Kind.NAP);
    }

    @Test
    public void mu03_addMorePower() {
        addMorePower(MuSleepAct.class, MuPutPowerAct.class, MuMorePutPowerAct.class, Kind.MU);
    }

    @Test
    public void nap04_clockInForTodaysNap() {
        // Ten days, so the first clock-in opens the day poster, not the finish poster.
        ScChallengeSuccessAct succ = clockIn(ScSleepAct.class, ScPutPowerAct.class, ScChanllegeSuccDialogAct.class, ScChallengeSuccessAct.class, Kind.NAP, 10);
        assertEquals(1, detail("getSleepDetailTwo", 1).getAsJsonObject("powerSleepTwo").get("doneDay").getAsInt());
        // Usable plus locked power after signing up and clocking in once.
        assertEquals(9800 + 2 + 20, power());
        assertShared(succ);
    }

    @Test
    public void mu04_clockInForTheMorning() {
        // The window opened 10 minutes ago and runs for 30, so the present is inside it.
        setWindow(Kind.MU, -10, 30);
        signUpAt(MuSleepAct.class, MuPutPowerAct.class, Kind.MU, -30);
        // Only created, not started: the screen has fetched nothing yet.
        ActivityController<MuSleepAct> c = Robolectric.buildActivity(MuSleepAct.class, column(MuSleepAct.class, Kind.MU)).create();
        MuSleepAct early = c.get();
        click(early, R.id.btnClock);
        // Clock-in before the screen's data came gives this toast.
        assertEquals("数据异常，请退出重试", ShadowToast.getTextOfLatestToast());
        // Starting and showing the screen loads its data, and clocking in then works.
        c.start().resume().visible();
        loaded(early, R.id.tvTotalIn);
        MuChallengeSuccessAct succ = clockAndOpen(early, MuChanllegeSuccDialogAct.class, MuChallengeSuccessAct.class);
        assertEquals(1, detail("getSleepDetailThree", 1).getAsJsonObject("powerSleepThree").get("doneDay").getAsInt());
        assertShared(succ);
    }

    @Test
    public void nap05_continueAfterAMissedNap() {
        continueAfterAMiss(ScSleepAct.class, ScPutPowerAct.class, Kind.NAP, "getSleepDetailTwo", "Two");
    }

    @Test
    public void mu05_continueAfterAMissedMorning() {
        continueAfterAMiss(MuSleepAct.class, MuPutPowerAct.class, Kind.MU, "getSleepDetailThree", "Three");
    }

    @Test
    public void nap06_lookAtAPastNapPeriod() {
        lookAtAPastPeriod(ScSleepAct.class, ScPutPowerAct.class, ScChallengeDetailAct.class, Kind.NAP);
    }

    @Test
    public void mu06_lookAtAPastMorningPeriod() {
        lookAtAPastPeriod(MuSleepAct.class, MuPutPowerAct.class, MuChallengeDetailAct.class, Kind.MU);
    }

    @Test
    public void nap07_shareAFinishedNapPoster() {
        assertShared(clockIn(ScSleepAct.class, ScPutPowerAct.class, ScChanllegeSuccDialogAct.class, ScShareFinishAct.class, Kind.NAP, 1));
        assertEquals(1, detail("getSleepDetailTwo", 1).getAsJsonObject("powerSleepTwo").get("state").getAsInt());
    }

    @Test
    public void mu07_shareAFinishedMorningPoster() {
        assertShared(clockIn(MuSleepAct.class, MuPutPowerAct.class, MuChanllegeSuccDialogAct.class, MuShareFinishAct.class, Kind.MU, 1));
    }

    // ---- the windows the buttons and the server's state rest on

    @Test
    public void sleepWindowsFollowTheServerClock() {
        long bed = System.currentTimeMillis() + HOUR;
        signUpSleep(bed);
        int id = plan("getSleepPeriods").get("id").getAsInt();
        // One hour before bedtime, going to sleep is too early.
        assertEquals(ChallengeOps.TOO_EARLY, code(api("sleepOrUp", "pspId", id)));
        BackendServer.setClock(bed + 10 * MIN);
        // Ten minutes after bedtime the call succeeds. A second call at the same time, which is a
        // wake-up, is still too early.
        assertEquals("0000", code(api("sleepOrUp", "pspId", id)));
        assertEquals(ChallengeOps.TOO_EARLY, code(api("sleepOrUp", "pspId", id)));
        // 8 h 31 min after bedtime.
        BackendServer.setClock(bed + 8 * HOUR + 31 * MIN);
        api("sleepOrUp", "pspId", id);
        JsonObject d = detail("getSleepPeriods", 1);
        // Waking this late gives the first plan state 2 with no profit, and the next plan is 24
        // hours later.
        assertEquals(2, d.getAsJsonArray("powerSleepPlan").get(0).getAsJsonObject().get("state").getAsInt());
        assertEquals(bed + 24 * HOUR, d.getAsJsonObject("executePowerSleepPlan").get("sleepTime").getAsLong());
        assertEquals("0", d.get("profit").getAsString());
    }

    @Test
    public void aPastBedtimeMeansTomorrowNight() {
        long bed = System.currentTimeMillis() - 2 * HOUR;
        signUpSleep(bed);
        // A bedtime already past is moved 24 hours ahead.
        assertEquals(bed + 24 * HOUR, plan("getSleepPeriods").get("sleepTime").getAsLong());
    }

    @Test
    public void napButtonsFollowTheWindow() {
        // The window opens in 60 minutes, so the waiting layout shows instead of the clock layout.
        setWindow(Kind.NAP, 60, 30);
        signUpAt(ScSleepAct.class, ScPutPowerAct.class, Kind.NAP, 0);
        ScSleepAct act = challengeHome(ScSleepAct.class, Kind.NAP);
        assertFalse(act.findViewById(R.id.layClock).isShown());
        assertTrue(act.findViewById(R.id.layTodayWait).isShown() || act.findViewById(R.id.layTomorrowWait).isShown());
        int id = plan("getSleepDetailTwo").get("id").getAsInt();
        assertEquals(ChallengeOps.TOO_EARLY, code(api("clock", "pspId", id)));
    }

    @Test
    public void signingUpAfterTheCutoffMeansTomorrow() {
        // The window opens only 3 minutes from now.
        setWindow(Kind.NAP, 3, 30);
        api("inputPower", "cost", 100, "copies", 1);
        long start = plan("getSleepDetailTwo").get("sleepTime").getAsLong();
        // The plan still starts on the next day, more than 23 hours away.
        assertTrue(start - System.currentTimeMillis() > 23 * HOUR);
    }

    @Test
    public void aMissedDayPaysNothingAndLosesItsShare() {
        // The window opened 40 minutes ago and lasted 30, so it closed 10 minutes ago.
        setWindow(Kind.MU, -40, 30);
        // With the server an hour back, sign-up happens 20 minutes before today's window.
        BackendServer.setClock(System.currentTimeMillis() - HOUR);
        api("inputPowerThree", "cost", 1000, "copies", 10);
        BackendServer.setClock(System.currentTimeMillis());
        JsonObject r = api("clockThree", "pspId", plan("getSleepDetailThree").get("id").getAsInt());
        assertEquals("false", r.getAsJsonObject("res_data").get("success").getAsString());
        // The 1000 staked is not counted in balance plus lock.
        assertEquals(9000, power());
        JsonObject next = plan("getSleepDetailThree");
        // The next day's principal is 100, one tenth of the 1000 spread over 10 copies.
        assertEquals(100, next.get("principal").getAsBigDecimal().intValue());
    }

    @Test
    public void tooLittlePowerIsRefusedAndPowerIsSpentOnce() {
        long bed = System.currentTimeMillis() + HOUR;
        // 12000 is more than the 10000 granted.
        assertEquals(ChallengeOps.NO_POWER, code(api("createSleep", "cost", 12000, "shock", 1, "sound", 1, "startTime", bed)));
        assertEquals("0000", code(api("inputPowerThree", "cost", 3000, "copies", 30)));
        assertEquals("0000", code(api("createSleep", "cost", 6000, "shock", 1, "sound", 1, "startTime", bed)));
        assertEquals(ChallengeOps.NO_POWER, code(api("inputPower", "cost", 2000, "copies", 20)));
        // 10000 - 3000 - 6000 = 1000. The refused calls spend nothing.
        assertEquals(1000, power());
    }

    // ---- flows shared by the nap and morning-up tests

    <A extends Activity> void openChallenge(Class<A> home, Kind k, String section, String title) {
        // Before sign-up the home screen shows the introduction with its window and a 10-day
        // period.
        A intro = challengeHome(home, k);
        assertTrue(intro.findViewById(R.id.layIntroduce).isShown());
        assertEquals(section, text(intro, R.id.tvClockTime));
        assertEquals("10天", text(intro, R.id.tvPeriod));
        // Signs up directly through the api. The next opening fetches fresh periods and shows the
        // game layout.
        api(k == Kind.NAP ? "inputPower" : "inputPowerThree", "cost", 100, "copies", 1);
        A game = challengeHome(home, k);
        assertTrue(game.findViewById(R.id.layGame).isShown());
        assertEquals(title, text(game, R.id.tvTitle));
    }

    <A extends Activity, P extends Activity> void signUpWithPower(Class<A> home, Class<P> put, Kind k) {
        A intro = challengeHome(home, k);
        click(intro, R.id.btnStart);
        P act = next(intro, put);
        loaded(act, R.id.tvPowerNotice);
        // Two decrements go below the one-copy minimum, which the dialog text checks.
        click(act, R.id.ivSub);
        click(act, R.id.ivSub);
        click(act, R.id.btnStart);
        assertEquals("开启挑战需最少投入1份动力", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_msg)).getText().toString());
        dialogButton(R.id.jmui_commit_btn);
        // One increment gives a single copy. The balance of 9900 below means 100 was spent.
        click(act, R.id.ivAdd);
        click(act, R.id.btnStart);
        dialogButton(R.id.jmui_commit_btn);
        AppRun.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.llClick) != null);
        // Closes the success dialog through its commit button.
        dialogButton(R.id.jmui_commit_btn);
        AppRun.until(act::isFinishing);
        assertEquals(9900, balance());
    }

    <A extends Activity, P extends Activity, M extends Activity> void addMorePower(Class<A> home, Class<P> put, Class<M> more, Kind k) {
        // Signs up at the default stake while the server clock is on real time.
        signUpAt(home, put, k, 0);
        A game = challengeHome(home, k);
        click(game, R.id.tvAddPower);
        M act = next(game, more);
        loaded(act, R.id.tvPowerNotice);
        click(act, R.id.btnStart);
        dialogButton(R.id.jmui_commit_btn);
        AppRun.until(act::isFinishing);
        assertEquals("投入成功", ShadowToast.getTextOfLatestToast());
        // 400 spent in total over the sign-up and the added stake.
        assertEquals(9600, balance());
    }

    <A extends Activity, P extends Activity, D extends Activity, S extends Activity> S clockIn(Class<A> home, Class<P> put, Class<D> dlg, Class<S> next, Kind k, int days) {
        // The number of days decides which screen follows the clock-in: the finish poster after
        // the last day, the day poster otherwise.
        ChallengeOps.days(k, days);
        setWindow(k, -10, 30);
        // Signing up 30 minutes back is 20 minutes before the window opened, so today's plan
        // counts and is now open for clock-in.
        signUpAt(home, put, k, -30);
        A act = challengeHome(home, k);
        assertTrue(act.findViewById(R.id.layClock).isShown());
        return clockAndOpen(act, dlg, next);
    }

    <D extends Activity, S extends Activity> S clockAndOpen(Activity home, Class<D> dlg, Class<S> next) {
        click(home, R.id.btnClock);
        D d = next(home, dlg);
        // Lets the dialog screen's delayed work run before its button is pressed.
        AppRun.idle(400);
        click(d, R.id.btnPwNotEnough);
        S s = next(d, next);
        // Gives the poster screen time to draw its QR code before assertShared looks for it.
        AppRun.idle(300);
        return s;
    }

    <A extends Activity, P extends Activity> void continueAfterAMiss(Class<A> home, Class<P> put, Kind k, String service, String suffix) {
        // The window closed 10 minutes ago. Signing up 60 minutes back puts sign-up before the
        // window, so today's plan was due and missed.
        setWindow(k, -40, 30);
        signUpAt(home, put, k, -60);
        A act = challengeHome(home, k);
        assertTrue(act.findViewById(R.id.layClockFail).isShown());
        click(act, R.id.btnContinue);
        // Which waiting layout shows depends on the time of day.
        AppRun.until(() -> act.findViewById(R.id.layTomorrowWait).isShown() || act.findViewById(R.id.layTodayWait).isShown());
        JsonObject d = detail(service, 1);
        // service and suffix pick the field names of the given kind. The missed plan has state 5,
        // and the continued challenge runs on day 2.
        assertEquals(5, d.getAsJsonArray("powerSleepPlan" + suffix).get(0).getAsJsonObject().get("state").getAsInt());
        assertEquals(2, d.getAsJsonObject("executePowerSleepPlan" + suffix).get("executeDay").getAsInt());
    }

    <A extends Activity, P extends Activity, D extends Activity> void lookAtAPastPeriod(Class<A> home, Class<P> put, Class<D> detail, Kind k) {
        // A one-day challenge, clocked in through the api after its window closed, leaves a past
        // period to show.
        ChallengeOps.days(k, 1);
        setWindow(k, -40, 30);
        signUpAt(home, put, k, -60);
        api(k == Kind.NAP ? "clock" : "clockThree", "pspId", plan(k == Kind.NAP ? "getSleepDetailTwo" : "getSleepDetailThree").get("id").getAsInt());
        A intro = challengeHome(home, k);
        assertTrue(intro.findViewById(R.id.layRecord).isShown());
        ((ListView) intro.findViewById(R.id.mlv)).performItemClick(null, 0, 0);
        D act = next(intro, detail);
        loaded(act, R.id.tvDay);
        assertEquals("0", text(act, R.id.tvDay));
        // Three rows in the detail list of that period.
        assertEquals(3, ((ListView) act.findViewById(R.id.mlV)).getAdapter().getCount());
    }

    /** Signs up through the put-power screen the intro opens, with the server's clock minutes off. */
    <A extends Activity, P extends Activity> void signUpAt(Class<A> home, Class<P> put, Kind k, int minutes) {
        // Shifts the server clock for the sign-up only. It is restored once the success dialog
        // shows, which is left open.
        BackendServer.setClock(System.currentTimeMillis() + minutes * MIN);
        A intro = challengeHome(home, k);
        click(intro, R.id.btnStart);
        P act = next(intro, put);
        loaded(act, R.id.tvPowerNotice);
        click(act, R.id.btnStart);
        dialogButton(R.id.jmui_commit_btn);
        AppRun.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.llClick) != null);
        BackendServer.setClock(System.currentTimeMillis());
    }

    <A extends Activity> A challengeHome(Class<A> home, Kind k) {
        Intent i = column(home, k);
        // The period list the column fetched before opening the screen.
        ArrayList<?> periods = (ArrayList<?>) i.getBundleExtra(FLAG).getSerializable(FLAG2);
        A act = Robolectric.buildActivity(home, i).setup().get();
        // Without periods, or with a first period whose state is not 0, the screen fills tvPeriod.
        // Otherwise it fills tvTotalIn, so the test waits for the matching view.
        loaded(act, periods.isEmpty() || ((Periods) periods.get(0)).getState() != 0 ? R.id.tvPeriod : R.id.tvTotalIn);
        return act;
    }

    /** The intent the challenges tab's column sends: its url and the periods it fetched first. */
    Intent column(Class<?> home, Kind k) {
        // NAP picks one column title and every other kind picks the other. MainTest.column builds
        // the intent that column sends.
        return MainTest.column(main, k == Kind.NAP ? "早睡早起" : "晨起挑战", home);
    }

    /** The window starts minutes from now (time of day), for length minutes. */
    static void setWindow(Kind k, int minutes, int length) {
        // The start is counted in minutes of the day from device time. At 14:25 with minutes -10,
        // the window starts at 14*60 + 25 - 10 = 855.
        Calendar c = Calendar.getInstance();
        ChallengeOps.window(k, c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + minutes, length);
    }

    // ---- sleep helpers

    ActivityController<SleepAct> sleep() {
        // Asked before opening. Only when a plan exists does the screen fill tvSleepTime, so
        // waiting on it without a plan would time out.
        boolean plan = api("getToTalSleepPeriods").getAsJsonArray("res_data").size() > 0;
        ActivityController<SleepAct> c = Robolectric.buildActivity(SleepAct.class, MainTest.column(main, "学会睡觉", SleepAct.class)).setup();
        if (plan) loaded(c.get(), R.id.tvSleepTime);
        settle();
        return c;
    }

    /** Signs up on the put-power screen as the bedtime screen opens it. */
    void signUpSleep(long bedtime) {
        // The extras the bedtime screen passes to the put-power screen.
        Bundle b = new Bundle();
        b.putSerializable(FLAG, new ArrayList<>());
        b.putInt(FLAG2, 0); // sound off, vibrate on
        // FLAG3 and FLAG4 carry 1 and the chosen bedtime.
        b.putInt(Constants.INSTANCE.getFLAG3(), 1);
        b.putLong(Constants.INSTANCE.getFLAG4(), bedtime);
        PutPowerAct put = Robolectric.buildActivity(PutPowerAct.class, new Intent(RuntimeEnvironment.getApplication(), PutPowerAct.class)
                .putExtra(com.hy.frame.common.BaseActivity.BUNDLE, b)).setup().get();
        loaded(put, R.id.tvGetTotalPower);
        // One step below the default stake, which is 3000 in the tests that check the stake.
        click(put, R.id.ivSub);
        click(put, R.id.btnStart);
        dialogButton(R.id.jmui_commit_btn);
        // Returns once the success dialog is up, without clicking it.
        AppRun.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.llClick) != null);
    }

    /** Slept at bedtime 8 h ago (server clock then), now in the wake window: confirms waking up. */
    <S extends Activity> S wakeUp(int nights, Class<S> next) {
        ChallengeOps.days(Kind.SLEEP, nights);
        // Bedtime is 8 h 1 min before real time, and going to sleep is recorded right at bedtime
        // on the server clock.
        BackendServer.setClock(System.currentTimeMillis() - 8 * HOUR - MIN);
        signUpSleep(BackendServer.now());
        api("sleepOrUp", "pspId", plan("getSleepPeriods").get("id").getAsInt());
        // Back on real time it is 8 h 1 min after bedtime, inside the wake window, unlike the 8 h
        // 31 min that sleepWindowsFollowTheServerClock shows too late.
        BackendServer.setClock(System.currentTimeMillis());
        SleepAct home = sleep().get();
        assertTrue(home.findViewById(R.id.lyUp).isShown());
        AppRun.until(() -> home.findViewById(R.id.btnUp).isEnabled());
        click(home, R.id.btnUp);
        S s = next(home, next);
        AppRun.idle(300);
        return s;
    }

    // ---- common helpers

    /** Lets the requests in flight finish and their replies reach the screens. */
    static void settle() {
        // Returns after 8 quiet polls in a row, or after 10 seconds. Unlike AppRun.until, it does
        // not fail on timeout.
        int quiet = 0;
        for (long end = System.currentTimeMillis() + 10000; quiet < 8 && System.currentTimeMillis() < end; ) {
            AppRun.idle(10);
            // Counts as busy while the main looper has queued work, or while a thread named like
            // the HTTP pool or the backend is running or blocked.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            for (Thread t : Thread.getAllStackTraces().keySet())
                busy |= (t.getName().startsWith("hy-http") || t.getName().equals("backend")) && (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED);
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the screen shows its data in the view (a text). */
    static void loaded(Activity a, int id) {
        // A non-empty text marks the screen's first reply. settle then lets its other requests
        // finish.
        AppRun.until(() -> text(a, id).length() > 0);
        settle();
    }

    /** The screen the given one opens, once it has opened it. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // A screen is often started only after a reply, so the test waits until an intent exists.
        AppRun.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppRun.next(from, cls);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Lets work the click posted to the main looper run.
        AppRun.idle(10);
    }

    static void dialogButton(int id) {
        // Only the newest dialog is used, so a dialog opened behind it cannot be clicked this way.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        AppRun.idle(10);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Turns a wheel by rows (negative: back) with a drag, as a finger does. */
    static void drag(DatePickerView v, int rows) {
        // One row is a fifth of the wheel's height, or 40 dp while the wheel is unmeasured.
        float row = v.getHeight() > 0 ? v.getHeight() / 5f : 40 * v.getResources().getDisplayMetrics().density;
        // Brings any count into 0..23. For example, -11 becomes 13.
        rows = ((rows % 24) + 24) % 24;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 4 * row, 0));
        // Drags upward by rows rows from row 4. With rows 9 and 40 px rows, the finger goes from y
        // 160 to y -200.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 4 * row - rows * row, 0));
    }

    static int hour(long millis) {
        // Uses device time, the same as the Calendar used to pick the bedtime.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    static String url(Activity a) {
        return ((X5WebView) a.findViewById(R.id.wbView)).getUrl();
    }

    /** The poster was saved and the share button sends it as a picture through the app's FileProvider. */
    static void assertShared(Activity a) {
        // The poster counts as drawn once the QR image view has a drawable.
        assertTrue("QR code drawn", qr(a.getWindow().getDecorView()));
        click(a, R.id.btnShare);
        // The share click starts a chooser that wraps the actual send intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The picture is handed out as a content uri under the app's FileProvider authority.
        assertEquals("com.km.nationalcard.fileProvider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    static boolean qr(View v) {
        // Depth-first search of the view tree for the QR image view.
        if (v.getId() == R.id.ivErweima && ((android.widget.ImageView) v).getDrawable() != null) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (qr(((android.view.ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    JsonObject api(String service, Object... kv) {
        try {
            // Calls the service as the test's user, using the token the server stored for that
            // phone.
            return BackendServer.call(service, BackendServer.store().find(phone, null).token, kv);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static String code(JsonObject reply) {
        // Tests treat "0000" as success. Failures carry codes such as TOO_EARLY or NO_POWER.
        return reply.get("res_code").getAsString();
    }

    JsonObject detail(String service, int period) {
        // Asks for the given period of the service and returns only its res_data.
        return api(service, "periods", period).getAsJsonObject("res_data");
    }

    /** The running plan of the newest period. */
    JsonObject plan(String service) {
        JsonObject d = detail(service, 1);
        // The key prefix matches the plan field of each kind, with or without the Two or Three
        // suffix.
        for (String k : d.keySet()) if (k.startsWith("executePowerSleepPlan")) return d.getAsJsonObject(k);
        throw new AssertionError("no plan");
    }

    int balance() {
        // Only usable power, truncated to an int.
        return BackendServer.store().find(phone, null).wallet.balance.intValue();
    }

    /** Usable and locked power together. */
    int power() {
        backend.Store.Wallet w = BackendServer.store().find(phone, null).wallet;
        // Adds locked power to usable power, so staked amounts that stay locked still count.
        return w.balance.add(w.balanceLock).intValue();
    }
}
