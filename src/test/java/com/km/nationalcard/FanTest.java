/*
 * Robolectric tests drive the fan-ticket screens against a backend that runs in the same JVM. Each
 * test logs in a new user through AppRun and may buy tickets straight from the server with
 * createFANPOrder and FanOps.paid. It then opens FanPAct from MainActivity's column and walks
 * through the child screens that AppRun.next hands back. The default time zone is shifted so that
 * the current instant falls on a chosen local hour, which decides whether clock-in is open.
 * result() passes a finished child's result to its starter, so multi-screen flows such as payment
 * return step by step.
 */
package com.km.nationalcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hy.frame.common.BaseActivity;
import com.km.nationalcard.constants.Constants;
import com.km.nationalcard.ui.activity.MainActivity;
import com.km.nationalcard.ui.fan.BuyFanPAct;
import com.km.nationalcard.ui.fan.FANPBuyRecordAct;
import com.km.nationalcard.ui.fan.FANPClockSuccDialogAct;
import com.km.nationalcard.ui.fan.FANPInviteFriendAct;
import com.km.nationalcard.ui.fan.FANPPaymentWayAct;
import com.km.nationalcard.ui.fan.FanPAct;
import com.km.nationalcard.ui.fan.MyFANPDetailAct;
import com.km.nationalcard.ui.h5.WebPaymentAct;
import com.km.nationalcard.utils.ComUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.math.BigDecimal;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import backend.BackendServer;
import backend.ChallengeOps;
import backend.FanOps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fan (meal) tickets, opened from their column of the challenges & apps tab. */
@RunWith(RobolectricTestRunner.class)
public class FanTest {
    /**
     * JUnit builds a new instance for each test, so this captures the zone in force when that test
     * starts, before any localHour call.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void sound() {
        // Registers the success clip's resource URI with ShadowMediaPlayer, giving it a 200 ms
        // duration and no preparation delay, so the app can prepare and play it under the shadow
        // player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.km.nationalcard/" + R.raw.succes),
                new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void restoreZone() {
        AppRun.settle();
        // Puts back the zone captured at construction, undoing any localHour shift so later tests
        // see the original zone.
        TimeZone.setDefault(zone);
    }

    /** The device and the server (same JVM) in a zone where it is now hour:00. */
    static void localHour(int hour) {
        long day = 24 * 3600000L, now = System.currentTimeMillis();
        // The offset moves today's time of day to exactly hour:00. For example, if now is 06:30
        // UTC (23,400,000 ms into the day) and hour is 10, the offset is 36,000,000 − 23,400,000 =
        // 12,600,000 ms (+3:30), and 06:30 + 3:30 = 10:00.
        long offset = Math.floorMod(hour * 3600000L - Math.floorMod(now, day), day);
        // Offsets above half a day become negative, which keeps them within ±12 h and inside int
        // range. For example, +20 h becomes −4 h, which gives the same local hour.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "meal"));
    }

    /**
     * Kept so that fanAgain can pause and resume the same screen that openFan built.
     */
    private ActivityController<FanPAct> fanScreen;

    /** ApplicationFragment's fan column: new Intent(context, FanPAct.class). */
    FanPAct openFan(MainActivity main) {
        fanScreen = Robolectric.buildActivity(FanPAct.class, MainTest.column(main, "粉丝官", FanPAct.class)).setup();
        FanPAct act = fanScreen.get();
        // The ticket count starts empty and is filled by the first load, so waiting for any text
        // means the data has arrived.
        AppRun.until(() -> !text(act, R.id.tvMyFANPNumber).isEmpty());
        return act;
    }

    /** The fan screen comes to the front again (it reloads my tickets). */
    void fanAgain() {
        fanScreen.pause().resume();
    }

    static void started(Activity a) {
        // Only peeks, so the started intent stays queued for AppRun.next or getNextStartedActivity
        // to take.
        AppRun.until(() -> shadowOf(a).peekNextStartedActivity() != null);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** A screen finished with a result: its starter gets it, as the system delivers it. */
    static void result(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        // The child's own intent lets the shadow match the request it was started for, so the
        // parent receives the result together with its request code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Tickets bought through the server's own order operation, paid as the payment provider confirms it. */
    static void ownTickets(Activity a, int n) throws Exception {
        // res_data holds the new order's id, and FanOps.paid marks that order paid on the server.
        String order = BackendServer.call("createFANPOrder", ComUtil.Companion.getUserToken(a), "fanticketCode", "FANP01",
                "paymentMethod", 3, "ticketNum", n).get("res_data").getAsString();
        FanOps.paid(order);
    }

    @Test
    public void fan01_myTicketsNoneYet() {
        FanPAct fan = openFan(AppRun.login(AppRun.newUser()));
        assertEquals("0", text(fan, R.id.tvMyFANPNumber));
        assertEquals("购买饭票才能参加挑战哦~", text(fan, R.id.tvProductProfit));
        // With no tickets, clock-in stays disabled.
        assertFalse(fan.findViewById(R.id.btnClock).isEnabled());
    }

    @Test
    public void fan02_clockInAtBreakfast() throws Exception {
        MainActivity main = AppRun.login(AppRun.newUser());
        ownTickets(main, 2);
        localHour(10);
        FanPAct fan = openFan(main);
        assertEquals("2", text(fan, R.id.tvMyFANPNumber));
        // At 10:00 the screen points to the next meal, lunch, which starts at 11:00.
        assertTrue(text(fan, R.id.tvTimeToEat).startsWith("吃午饭(11:00"));
        assertFalse("between meals", fan.findViewById(R.id.btnClock).isEnabled());
        fan.finish();

        // A fresh FanPAct at 08:00 falls inside breakfast, so the clock button is enabled.
        localHour(8);
        fan = openFan(main);
        assertTrue(fan.findViewById(R.id.btnClock).isEnabled());
        click(fan, R.id.btnClock);
        started(fan);
        assertEquals("今日挑战成功啦", text(fan, R.id.tvClockStatu));
        // Two tickets give 0.200000 here, and fan06's five tickets give 0.500000.
        assertEquals("打卡收益红包 0.200000FAN", text(fan, R.id.tvFANProfitRedpacket));
        FANPClockSuccDialogAct won = AppRun.next(fan, FANPClockSuccDialogAct.class);
        assertEquals("恭喜获得饭票收益", text(won, R.id.tvTitle));
        assertEquals("0.200000", text(won, R.id.tvGetMoney));
        AppRun.idle(400);
    }

    @Test
    public void fan03_sharePosterClaimsSharePacket() throws Exception {
        MainActivity main = AppRun.login(AppRun.newUser());
        ownTickets(main, 2);
        // At 12:00 clock-in succeeds, as the started success screen shows.
        localHour(12);
        FanPAct fan = openFan(main);
        click(fan, R.id.btnClock);
        started(fan);
        // Takes the success dialog off the queue, so the next started activity is the invite
        // screen.
        shadowOf(fan).getNextStartedActivity();
        assertEquals("分享收益红包 (点我分享)", text(fan, R.id.tvShareRedpacket));
        click(fan, R.id.rlShareRedpacket);
        started(fan);
        FANPInviteFriendAct invite = AppRun.next(fan, FANPInviteFriendAct.class);
        assertEquals(3, ((android.support.v4.view.ViewPager) invite.findViewById(R.id.viewpager)).getAdapter().getCount());
        // Backing out finishes the invite screen. Passing its result to fan is what opens the
        // share reward dialog.
        invite.onBackPressed();
        result(invite, fan);
        FANPClockSuccDialogAct shared = AppRun.next(fan, FANPClockSuccDialogAct.class);
        assertEquals("分享获得饭票收益", text(shared, R.id.tvTitle));
        assertEquals("0.100000", text(shared, R.id.tvGetMoney));
        fanAgain();
        // After the reload, the share line shows the amount instead of the prompt.
        AppRun.until(() -> text(fan, R.id.tvShareRedpacket).equals("分享收益红包 0.100000FAN"));
        AppRun.idle(400);
    }

    @Test
    public void fan04_buyTicketsAndPay() throws Exception {
        String phone = AppRun.newUser();
        MainActivity main = AppRun.login(phone);
        FanPAct fan = openFan(main);
        click(fan, R.id.btnBuyFAN);
        BuyFanPAct buy = AppRun.next(fan, BuyFanPAct.class);
        AppRun.until(() -> buy.getUserEntity() != null);
        click(buy, R.id.btnBuy);
        // An empty quantity is refused before any request is made.
        assertEquals("请输入饭票数量", ShadowToast.getTextOfLatestToast());
        EditText number = buy.findViewById(R.id.etBuyNumber);
        // The stock label reads like "N张". Asking for N+1 tickets must trigger the out-of-stock
        // toast.
        int stock = Integer.parseInt(text(buy, R.id.tvCanBuyFANPNumber).replace("张", ""));
        number.setText(String.valueOf(stock + 1));
        click(buy, R.id.btnBuy);
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        number.setText("2");
        // Two tickets cost 200 power, which is 100 each.
        assertEquals("=200动力", text(buy, R.id.tvPower));
        click(buy, R.id.btnBuy);
        FANPPaymentWayAct pay;
        // The click happens while this thread holds BackendServer's class lock, so no payment
        // method is checked yet and Pay only shows the prompt toast.
        synchronized (BackendServer.class) { // a busy server: the payment methods have not come yet
            pay = AppRun.next(buy, FANPPaymentWayAct.class);
            click(pay, R.id.btnPay);
        }
        assertEquals("请勾选支付方式", ShadowToast.getTextOfLatestToast());
        ListView ways = pay.findViewById(R.id.mulvList);
        AppRun.until(() -> ways.getChildCount() == 3);
        int rows = ways.getCount();
        // The third row's checkbox picks the H5 checkout.
        ways.getChildAt(2).findViewById(R.id.cb).performClick(); // 支付宝: the H5 checkout
        assertEquals("the methods stay listed", rows, ways.getCount());
        click(pay, R.id.btnPay);
        started(pay);
        WebPaymentAct web = AppRun.next(pay, WebPaymentAct.class);
        String url = web.getIntent().getBundleExtra(BaseActivity.BUNDLE).getString(Constants.INSTANCE.getFLAG());
        // The order id lies between "payment/" (8 characters) and the first '?'. For example,
        // ".../payment/ABC?x=1" yields "ABC".
        String order = url.substring(url.indexOf("payment/") + 8, url.indexOf('?'));
        String token = ComUtil.Companion.getUserToken(main);
        // Opening the checkout alone adds no tickets. They only count once FanOps.paid runs.
        assertEquals("unpaid", 0, BackendServer.call("myFanTicket", token).getAsJsonObject("res_data").get("fanTicketNum").getAsInt());
        FanOps.paid(order);
        MainTest.started(web.findViewById(R.id.wbView), url);
        web.back(); // the page's payBack.back()
        // Results travel back one screen at a time, first from web to pay and then from pay to
        // buy.
        result(web, pay);
        result(pay, buy);
        assertTrue(buy.isFinishing());
        fanAgain();
        AppRun.until(() -> text(fan, R.id.tvMyFANPNumber).equals("2"));
        // 3 more paid with power (动力支付, the preselected method): refused while power is short
        click(fan, R.id.btnBuyFAN);
        BuyFanPAct buy3 = AppRun.next(fan, BuyFanPAct.class);
        AppRun.until(() -> buy3.getUserEntity() != null);
        ((EditText) buy3.findViewById(R.id.etBuyNumber)).setText("3");
        click(buy3, R.id.btnBuy);
        FANPPaymentWayAct pay3 = AppRun.next(buy3, FANPPaymentWayAct.class);
        AppRun.until(() -> ((ListView) pay3.findViewById(R.id.mulvList)).getChildCount() == 3);
        click(pay3, R.id.btnPay);
        // Three tickets cost 300 power, which a new user lacks, so Pay shows the 动力不足 dialog.
        AppRun.until(() -> "动力不足".equals(AccountTest.dialogText()));
        // After granting 350, paying 300 must leave 50, which is checked against the server's
        // stored wallet below.
        ChallengeOps.grant(phone, new BigDecimal("350"));
        click(pay3, R.id.btnPay);
        AppRun.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnKnow) != null);
        assertEquals(0, new BigDecimal("50").compareTo(BackendServer.store().find(phone, null).wallet.balance));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnKnow).performClick();
        result(pay3, buy3);
        fanAgain();
        // The two tickets bought earlier plus three with power give 5.
        AppRun.until(() -> text(fan, R.id.tvMyFANPNumber).equals("5"));
    }

    @Test
    public void fan05_purchaseHistory() throws Exception {
        MainActivity main = AppRun.login(AppRun.newUser());
        ownTickets(main, 3);
        // This second order is created but never paid, so the history must leave it out.
        BackendServer.call("createFANPOrder", ComUtil.Companion.getUserToken(main), "fanticketCode", "FANP01", "paymentMethod", 3, "ticketNum", 1);
        FanPAct fan = openFan(main);
        click(fan, R.id.btnBuyFAN);
        BuyFanPAct buy = AppRun.next(fan, BuyFanPAct.class);
        click(buy, R.id.hy_header_right_txt);
        FANPBuyRecordAct record = AppRun.next(buy, FANPBuyRecordAct.class);
        ListView list = record.findViewById(R.id.mulvList);
        AppRun.until(() -> record.getFanpBuyRecordAdapter().getCount() > 0);
        assertEquals("the paid order only", 1, record.getFanpBuyRecordAdapter().getCount());
        View row = record.getFanpBuyRecordAdapter().getView(0, null, list);
        // The row is built from the adapter directly rather than read from the list view.
        assertEquals("3张", ((TextView) row.findViewById(R.id.tvFANPNum)).getText().toString());
        assertEquals("收益中", ((TextView) row.findViewById(R.id.tvProfitStatu)).getText().toString());
    }

    @Test
    public void fan06_fanDetailMoveToFanAccount() throws Exception {
        MainActivity main = AppRun.login(AppRun.newUser());
        ownTickets(main, 5);
        // At 18:00, five tickets clock in for 0.500000 FAN.
        localHour(18);
        FanPAct fan = openFan(main);
        click(fan, R.id.btnClock);
        started(fan);
        shadowOf(fan).getNextStartedActivity();
        click(fan, R.id.tvFANPDetail);
        MyFANPDetailAct detail = AppRun.next(fan, MyFANPDetailAct.class);
        AppRun.until(() -> detail.getFanpDetailAdapter().getCount() == 1);
        assertEquals("0.500000", text(detail, R.id.tvFANProfit));
        click(detail, R.id.btnToFANAccount);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancelling the confirm dialog must leave the balance untouched, which is checked after
        // 200 ms idle.
        ask.findViewById(R.id.jmui_cancel_btn).performClick();
        AppRun.idle(200);
        assertEquals("cancel sends nothing", "0.500000", text(detail, R.id.tvFANProfit));
        click(detail, R.id.btnToFANAccount);
        // Confirming adds a second detail row, zeroes the shown profit and credits the wallet.
        ShadowDialog.getLatestDialog().findViewById(R.id.jmui_commit_btn).performClick();
        AppRun.until(() -> detail.getFanpDetailAdapter().getCount() == 2);
        assertEquals("已转入FAN账户", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(detail, R.id.tvFANProfit));
        // The server reports the moved amount as "0.5", without the screen's six decimals.
        assertEquals("0.5", BackendServer.call("getUserInfo", ComUtil.Companion.getUserToken(main))
                .getAsJsonObject("res_data").getAsJsonObject("userWallet").get("fan").getAsString());
    }
}
