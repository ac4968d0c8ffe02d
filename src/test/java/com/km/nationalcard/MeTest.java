/*
 * Robolectric tests that drive the me tab's screens end to end against an in-process backend. Each
 * test creates a fresh account and logs in, then opens a screen by tapping its row or by building
 * it with an intent. It fills fields and clicks, waits on toasts, list counts or started
 * activities, and checks both the UI and the backend's Store. login sets the static main activity
 * that fromMe reads, so login must run before any row is tapped. Helpers such as cash and call
 * build earlier state through the backend rather than the UI.
 */
package com.km.nationalcard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.km.nationalcard.bean.UserEntity;
import com.km.nationalcard.constants.Constants;
import com.km.nationalcard.service.MyServices;
import com.km.nationalcard.ui.FirstAct;
import com.km.nationalcard.ui.activity.MainActivity;
import com.km.nationalcard.ui.invite.InviteAct;
import com.km.nationalcard.ui.me.*;
import com.km.nationalcard.ui.me.wallet.*;
import com.km.nationalcard.utils.Arith;
import com.km.nationalcard.utils.ComUtil;
import com.km.nationalcard.utils.LocalManageUtil;
import com.km.nationalcard.widget.PassWordLayout;
import com.tencent.captchasdk.TCaptchaPopupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

import backend.BackendServer;
import backend.ChallengeOps;
import backend.MeOps;
import backend.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account settings and wallet, opened from the me tab's rows. PowerValueAct, which no row opens, is
 * started with the intent it takes (a bundle under FLAG holding the wallet under FLAG).
 */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    /**
     * JUnit runs this after every test, including failed ones, so AppRun.settle is reached even
     * when an assertion throws.
     */
    @After
    public void settle() {
        AppRun.settle();
    }

    /**
     * The same key names both the extra holding the bundle and the value inside it; open builds
     * that nesting, and the tests read URLs back with getBundleExtra(F).getString(F).
     */
    static final String F = Constants.INSTANCE.getFLAG();

    /** A new account (with a paid power card of that much power, if given), logged in after the welcome screen kept the country and type lists. */
    static String login(String power) {
        // The phone number is the account key used later for Store lookups and backend calls.
        String phone = AppRun.newUser();
        // The card is paid before logging in, so the user info fetched at login already includes
        // this power.
        if (power != null) MeOps.powerCardPaid(phone, power);
        FirstAct first = Robolectric.buildActivity(FirstAct.class).setup().get();
        // Login starts only once the welcome screen has stored both the country and the
        // transaction-type lists.
        AppRun.until(() -> ComUtil.Companion.getCountry(first) != null && ComUtil.Companion.getTransationType(first) != null);
        shadowOf(first).clearNextStartedActivities(); // its permission request
        // fromMe clicks rows inside this activity, so every test that taps a me-tab row depends on
        // this assignment.
        main = AppRun.login(phone);
        return phone;
    }

    static MainActivity main;
    /**
     * Maps each screen class to the id of the me-tab row that opens it; fromMe with a class not
     * listed unboxes a null id and throws NullPointerException.
     */
    static final java.util.Map<Class<?>, Integer> ROWS = new java.util.HashMap<>();
    static {
        ROWS.put(InfoEditAct.class, R.id.tvEdit);
        ROWS.put(AccountSafetyAct.class, R.id.rlAccountSafe);
        ROWS.put(InviteAct.class, R.id.rlInviteFriend);
        ROWS.put(MyWalletAct.class, R.id.rlMyWallet);
        ROWS.put(LanguageAct.class, R.id.rlLanguage);
    }

    /** Opens a screen as the user taps its row of the me tab (the tab loads the user's info first). */
    static <T extends Activity> T fromMe(Class<T> cls) {
        // The row is looked up inside the view that MainTest.me returns for the logged-in main
        // activity.
        MainTest.me(main).findViewById(ROWS.get(cls)).performClick();
        // The started screen is taken from main, because the tab and its rows belong to that
        // activity.
        return AppRun.next(main, cls);
    }

    static UserEntity entity() {
        // The user entity as stored in the app for the screens to read, unlike account, which
        // reads the backend's own record.
        return ComUtil.Companion.getUserEntity(RuntimeEnvironment.getApplication());
    }

    static Store.User account(String phone) {
        // Looks the account up in the backend store by phone, with null as the second argument.
        return BackendServer.store().find(phone, null);
    }

    static JsonObject call(String phone, String service, Object... kv) throws Exception {
        // Calls the backend service with the account's token and the key/value pairs as given.
        JsonObject r = BackendServer.call(service, account(phone).token, kv);
        // Any result code other than "0000" fails the test, with the whole response as the
        // message.
        assertEquals(r.toString(), "0000", r.get("res_code").getAsString());
        return r;
    }

    /** Power for cash and the Alipay account bound, done earlier through the backend. */
    static void cash(String phone, String power, boolean alipay) throws Exception {
        // The sign is added here, so callers pass a positive amount of power to exchange; "50" is
        // sent as "-50".
        call(phone, "balanceToCurrency", "transferCount", "-" + power);
        if (!alipay) return;
        // A code must be requested first, because the bind call on the next line reads the
        // backend's latest code for this phone.
        call(phone, "getBindAlipayAccountVerifyCode", "randStr", "r", "ticket", "t", "where", "phone");
        call(phone, "bindAlipay", "account", "a@alipay.com", "verifyCode", BackendServer.lastCode(phone), "account1", "张三");
    }

    /** Opens a screen with a bundle under FLAG holding the value under FLAG. */
    static <T extends Activity> T open(Class<T> cls, Serializable value) {
        // Builds the nested extras: an outer bundle under F holding the value under F, then runs
        // the activity through setup.
        Bundle b = new Bundle();
        b.putSerializable(F, value);
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(F, b)).setup().get();
    }

    /** The screen the activity opens next, once its request has come back. */
    static <T extends Activity> T then(Activity from, Class<T> cls) {
        // Waits until the screen has started something, which covers screens that open the next
        // one only after a server reply.
        AppRun.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppRun.next(from, cls);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Reads through the decor view so the same lookup as the View overload applies.
     */
    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void toast(String s) {
        // Waits until the most recent toast has exactly this text; a leftover toast with the same
        // text would already match.
        AppRun.until(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Passes the slider captcha the screen opened and waits for the code it asks for. */
    static String captcha(Activity a, String to) {
        // The code before the captcha is kept so the wait below notices a new one rather than
        // returning a stale code for the same recipient.
        String before = BackendServer.lastCode(to);
        Intent i = shadowOf(a).getNextStartedActivity();
        // Answers the captcha activity the screen started with RESULT_OK, which lets the screen go
        // on to request its code.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, TCaptchaPopupActivity.answer(""));
        AppRun.until(() -> !Objects.equals(before, BackendServer.lastCode(to)));
        return BackendServer.lastCode(to);
    }

    static ListView list(Activity a, int rows) {
        ListView lv = a.findViewById(R.id.mulvList);
        // Counts only data rows, leaving out headers and footers, and waits until exactly that
        // many are present; an empty cash log counts as one row holding its no-data view.
        AppRun.until(() -> lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == rows);
        return lv;
    }

    static View row(ListView lv, int i) {
        // Offsets by the header count so i = 0 is the first data row, and builds a fresh view from
        // the adapter with no recycled view.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    /** Taps the picker row with this text (the picker lies over the screen's root view). */
    static void pick(Activity a, String text) {
        // The picker is the root view's last child, so only it is searched and matching text
        // elsewhere on the screen is skipped.
        ViewGroup root = a.findViewById(R.id.activity_rootview);
        View v = GroupTest.find(root.getChildAt(root.getChildCount() - 1), text);
        assertNotNull(text, v);
        v.performClick();
    }

    static void digits(Activity a, String d) {
        PassWordLayout p = a.findViewById(R.id.passLayout);
        // Feeds each character to the password layout in order, as key presses would.
        for (char c : d.toCharArray()) p.addPwd(c);
    }

    @Test
    public void me02_editProfile() throws Exception {
        String phone = login(null);
        InfoEditAct act = fromMe(InfoEditAct.class);
        // Drops the permission request the screen made on opening, so the next started activity
        // read below is the gallery pick.
        shadowOf(act).clearNextStartedActivities(); // its permission request
        click(act, R.id.fltTakePhoto);
        // Registers a gallery that resolves the pick intent, so the package manager finds a
        // handler when the photo option is tapped.
        Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        android.content.pm.ResolveInfo gallery = new android.content.pm.ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        ShadowDialog.getLatestDialog().findViewById(R.id.picture_btnPhoto).performClick();
        // Writes a 40x40 JPEG into the cache directory to serve as the picked image.
        File jpg = new File(act.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The screen's request is answered with the file's URI, as a gallery would return it.
        Intent asked = shadowOf(act).getNextStartedActivity();
        shadowOf(act).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        // Waits until the backend has stored a photo path, which shows the upload reached the
        // server.
        AppRun.until(() -> account(phone).photo.contains("/photo/"));
        // the system rebuilt the screen while the gallery was open: the answer is dropped, no crash
        InfoEditAct rebuilt = Robolectric.buildActivity(InfoEditAct.class, act.getIntent()).setup().get();
        shadowOf(rebuilt).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));

        // A single space counts as an empty nickname and triggers the prompt toast instead of
        // saving.
        type(act, R.id.etName, " ");
        click(act, R.id.hy_header_right_txt);
        toast("请输入昵称");
        type(act, R.id.etName, "夜猫子");
        type(act, R.id.etAutograph, "早睡早起");
        assertEquals("44", text(act, R.id.tvLength));
        click(act, R.id.hy_header_right_txt);
        // Saving closes the screen only after the request returns, so the test waits for finishing
        // before reading the store.
        AppRun.until(act::isFinishing);
        assertEquals("夜猫子", account(phone).nickname);
        assertEquals("早睡早起", account(phone).autograph);
    }

    @Test
    public void me03_bindEmail() {
        String phone = login(null);
        AccountSafetyAct safety = fromMe(AccountSafetyAct.class);
        click(safety, R.id.rlBindEmail);
        BindActivity bind = AppRun.next(safety, BindActivity.class);
        // Submitting before a code is typed only raises a toast.
        click(bind, R.id.hy_header_right_txt);
        toast("请输入验证码");
        // The first code goes to the account's phone.
        click(bind, R.id.tvGetCode);
        type(bind, R.id.etCode, captcha(bind, phone));
        click(bind, R.id.hy_header_right_txt);
        BindNewActivity bindNew = then(bind, BindNewActivity.class);
        // The address is typed in mixed case, while the code is sent to and stored under its
        // lowercase form.
        type(bindNew, R.id.etEmail, "Night@Example.com");
        click(bindNew, R.id.tvGetEmailCode);
        type(bindNew, R.id.etCode, captcha(bindNew, "night@example.com"));
        click(bindNew, R.id.hy_header_right_txt);
        toast("邮箱绑定成功");
        assertTrue(bindNew.isFinishing());
        assertEquals("night@example.com", account(phone).email);
    }

    @Test
    public void me04_setTradePassword() {
        String phone = login(null);
        AccountSafetyAct safety = fromMe(AccountSafetyAct.class);
        // An account without a trade password shows the set title on this row.
        assertEquals("设置交易密码", text(safety, R.id.tvPayPwTitle));
        click(safety, R.id.rlPayPw);
        SetPwVertifyAct verify = AppRun.next(safety, SetPwVertifyAct.class);
        click(verify, R.id.tvGetCode);
        type(verify, R.id.etCode, captcha(verify, phone));
        // Next stays disabled until the agreement box is ticked.
        assertFalse(verify.findViewById(R.id.btnNext).isEnabled());
        click(verify, R.id.cbAgree);
        click(verify, R.id.btnNext);
        SetPayPwAct set = then(verify, SetPayPwAct.class);
        digits(set, "135790");
        click(set, R.id.btnNext);
        ConfirmPayPwAct confirm = AppRun.next(set, ConfirmPayPwAct.class);
        // A confirmation that differs from the first entry shows the notice and keeps finish
        // disabled.
        digits(confirm, "135791");
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tvPassWordNotice).getVisibility());
        assertFalse(confirm.findViewById(R.id.btnFinish).isEnabled());
        ((PassWordLayout) confirm.findViewById(R.id.passLayout)).removeAllPwd();
        digits(confirm, "135790");
        click(confirm, R.id.btnFinish);
        toast("交易密码设置成功");
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals("135790", account(phone).payPwd);
        // Setting the password also sets bit 0x80 of the account's userType.
        assertNotEquals(0, account(phone).userType & 0x80);
    }

    @Test
    public void me05_bindAlipay() {
        String phone = login(null);
        AccountSafetyAct safety = fromMe(AccountSafetyAct.class);
        click(safety, R.id.rlBindAlipy);
        VertifyAct verify = AppRun.next(safety, VertifyAct.class);
        click(verify, R.id.tvGetPhoneCode);
        String code = captcha(verify, phone);
        // With a code sent but not typed, submitting still only prompts for the code.
        click(verify, R.id.hy_header_right_txt);
        toast("请输入验证码");
        type(verify, R.id.etCode, code);
        click(verify, R.id.hy_header_right_txt);
        BindWxOrAlipyAct bind = then(verify, BindWxOrAlipyAct.class);
        type(bind, R.id.etAccount, "night@alipay.com");
        type(bind, R.id.etName, "张三");
        click(bind, R.id.hy_header_right_txt);
        toast("支付宝绑定成功");
        assertEquals("night@alipay.com", account(phone).alipayAccount);
    }

    @Test
    public void me06_chooseLanguageRestartsMain() {
        login(null);
        LanguageAct act = fromMe(LanguageAct.class);
        // Opening the language screen starts MyServices.
        assertEquals(MyServices.class.getName(), shadowOf(act).getNextStartedService().getComponent().getClassName());
        ListView rows = act.findViewById(R.id.mulvLanguage);
        // Picks the second language row; its checkbox is the row's second child.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        assertTrue(((CheckBox) ((ViewGroup) rows.getChildAt(1)).getChildAt(1)).isChecked());
        assertEquals(act.getString(R.string.language_chinese), LocalManageUtil.getSelectLanguage(act));
        Intent again = shadowOf(act).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // Main is restarted with FLAG_ACTIVITY_CLEAR_TASK so the whole task is rebuilt in the new
        // language.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void me07_invite() throws Exception {
        String phone = login(null);
        // Bit 0x08 of userType is clear for a new account.
        assertEquals("a new user is not qualified", 0, entity().getUser().getUserType() & 0x08);
        MeOps.powerCardPaid(phone, "10");
        // A fresh getUserInfo is read because the app's stored entity was fetched before the card
        // was paid.
        UserEntity e = new com.google.gson.Gson().fromJson(call(phone, "getUserInfo").get("res_data"), UserEntity.class);
        assertNotEquals(0, e.getUser().getUserType() & 0x08);
        InviteAct act = fromMe(InviteAct.class);
        // After a short idle the loading dialog is showing.
        AppRun.idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The first share tap only starts saving the image; the dialog closes within the 2100 ms
        // idle that follows.
        click(act, R.id.btnShare);
        toast("正在保存图片，请稍后");
        AppRun.idle(2100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(act.findViewById(R.id.viewpager), R.id.tvInvitationCode).endsWith(String.valueOf(account(phone).invitationCode)));
        // Once the image is saved, a second tap opens a chooser around a JPEG send intent carrying
        // the stream.
        click(act, R.id.btnShare);
        Intent share = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void wal01_myWallet() {
        // The FAN amount is set straight in the store before the wallet opens, so the screen's
        // getUserInfo reads 10.
        account(login("100")).wallet.fan = new BigDecimal("10");
        MyWalletAct w = fromMe(MyWalletAct.class);
        assertEquals("100.000000", text(w, R.id.tvPowerValue));
        assertEquals("0", text(w, R.id.tvCashValue));
        AppRun.until(() -> text(w, R.id.tvFANToRMB).length() > 0); // from getUserInfo, which answers later
        // Worked value: 10 FAN at 0.5 each gives 5.
        assertEquals("≈¥ " + Arith.numberFormatRMB(new BigDecimal("5")), text(w, R.id.tvFANToRMB)); // at the fan screens' FAN value, 0.5
        AppRun.until(() -> text(w, R.id.tvCurrentPowerPrice).length() > 0);
        AppRun.idle(3600);
        String price = text(w, R.id.tvCurrentPowerPrice);
        // The shown price matches the backend's price for its current time to within 0.0005.
        assertEquals(MeOps.price(BackendServer.now()).doubleValue(), Double.parseDouble(price), 0.0005);
        // My value is 100 power times the shown price, to within 0.01.
        assertEquals(100 * Double.parseDouble(price), Double.parseDouble(text(w, R.id.tnvMyPrice)), 0.01);
        assertEquals(2, ((ListView) w.findViewById(R.id.mlvQa)).getCount());
        // Moving the backend clock 5 seconds ahead and idling as long makes the screen fetch a
        // different price; the clock is then reset to real time for later tests.
        BackendServer.setClock(BackendServer.now() + 5000);
        AppRun.idle(5000);
        AppRun.until(() -> !price.equals(text(w, R.id.tvCurrentPowerPrice)));
        BackendServer.setClock(System.currentTimeMillis());
    }

    @Test
    public void wal02_exchangePowerForCash() {
        String phone = login("100");
        MyWalletAct w = fromMe(MyWalletAct.class);
        click(w, R.id.tvChangeCash);
        ChangeCashAct c = AppRun.next(w, ChangeCashAct.class);
        // The available power is displayed with a trailing comma.
        AppRun.until(() -> text(c, R.id.tvCanUsePower).equals("100,"));
        assertFalse(c.findViewById(R.id.btnChange).isEnabled());
        // performClick runs the listener even on a disabled view, so the empty-amount toast is
        // still reached.
        click(c, R.id.btnChange);
        toast("请输入动力数");
        // An amount above the 100 available is rewritten to 100.
        type(c, R.id.etChangeMoney, "150");
        assertEquals("100", text(c, R.id.etChangeMoney));
        type(c, R.id.etChangeMoney, "40");
        assertTrue(text(c, R.id.tvEqaul).startsWith("≈¥ "));
        click(c, R.id.btnChange);
        toast("兑换成功");
        CashBalanceAct cash = AppRun.next(c, CashBalanceAct.class);
        Store.Wallet wallet = account(phone).wallet;
        // Balance is 100 - 40 = 60 after the exchange.
        assertEquals(0, new BigDecimal(60).compareTo(wallet.balance));
        // Cash gained is 40 times the current price, to within 0.05.
        assertEquals(40 * MeOps.price(BackendServer.now()).doubleValue(), wallet.currency.doubleValue(), 0.05);
        AppRun.until(() -> text(cash, R.id.tvCashValue).equals(wallet.currency.toPlainString()));
    }

    @Test
    public void wal03_exchangeHistory() throws Exception {
        String phone = login("100");
        // 50 power is exchanged through the backend beforehand, so the history holds one row.
        cash(phone, "50", false);
        MyWalletAct w = fromMe(MyWalletAct.class);
        click(w, R.id.tvChangeCash);
        ChangeCashAct c = AppRun.next(w, ChangeCashAct.class);
        click(c, R.id.hy_header_right_txt);
        ExchangeHistoryAct h = AppRun.next(c, ExchangeHistoryAct.class);
        View row = row(list(h, 1), 0);
        assertEquals("+" + account(phone).wallet.currency.toPlainString(), text(row, R.id.tvAmount));
        // The row's type text names the 50 power exchanged.
        assertEquals("动力兑换现金 50 动力", text(row, R.id.tvType));
    }

    @Test
    public void wal04_cashBalanceAndLog() throws Exception {
        String phone = login("100");
        MyWalletAct w = fromMe(MyWalletAct.class);
        click(w, R.id.layCashBalance);
        CashBalanceAct empty = AppRun.next(w, CashBalanceAct.class);
        // With no records, the list holds a single row whose no-data view is shown.
        assertEquals(View.VISIBLE, row(list(empty, 1), 0).findViewById(R.id.layNoData).getVisibility());
        cash(phone, "50", false);
        // The screen is opened again after the backend exchange, so it loads the new balance and
        // log.
        click(w, R.id.layCashBalance);
        CashBalanceAct c = AppRun.next(w, CashBalanceAct.class);
        String yuan = account(phone).wallet.currency.toPlainString();
        AppRun.until(() -> text(c, R.id.tvCashValue).equals(yuan));
        View row = row(list(c, 1), 0);
        assertEquals(View.GONE, row.findViewById(R.id.layNoData).getVisibility());
        assertEquals("+" + yuan, text(row, R.id.tvAmount));
    }

    @Test
    public void wal05_withdraw() throws Exception {
        String phone = login("100");
        // All 100 power is exchanged and an account is bound, so the withdrawal screen can offer
        // it.
        cash(phone, "100", true);
        BigDecimal had = account(phone).wallet.currency;
        MyWalletAct w = fromMe(MyWalletAct.class);
        click(w, R.id.layCashBalance);
        CashBalanceAct c = AppRun.next(w, CashBalanceAct.class);
        click(c, R.id.btnWithdrawal);
        WithdrawalAct wd = AppRun.next(c, WithdrawalAct.class);
        // The bound-account option appears only after the screen's request returns.
        AppRun.until(() -> wd.findViewById(R.id.cbHasAlipy).getVisibility() == View.VISIBLE);
        type(wd, R.id.etWithdrawalMoney, " ");
        click(wd, R.id.btnWithdrawal);
        toast("请输入金额");
        // An amount above the cash held is rewritten to the held amount without trailing zeros.
        type(wd, R.id.etWithdrawalMoney, "9999");
        assertEquals(had.stripTrailingZeros().toPlainString(), text(wd, R.id.etWithdrawalMoney));
        type(wd, R.id.etWithdrawalMoney, "1.5");
        click(wd, R.id.btnWithdrawal);
        toast("提现申请成功");
        // A successful withdrawal opens an H5 detail page whose URL carries the account's token.
        Intent detail = shadowOf(wd).getNextStartedActivity();
        assertEquals("com.km.nationalcard.ui.h5.CommomH5Act", detail.getComponent().getClassName());
        assertTrue(detail.getBundleExtra(F).getString(F).contains("?token=" + account(phone).token));
        // The cash balance falls by exactly the 1.5 withdrawn.
        assertEquals(0, had.subtract(new BigDecimal("1.5")).compareTo(account(phone).wallet.currency));
    }

    @Test
    public void wal06_withdrawalHistory() throws Exception {
        String phone = login("100");
        cash(phone, "100", true);
        // A withdrawal of 1 is made through the backend, and its transfer number is kept to check
        // the detail link.
        String no = call(phone, "withdraw", "transferAccount", "", "transferMethod", 1, "transferMoney", "1")
                .getAsJsonObject("res_data").get("transferNo").getAsString();
        // Built without an intent, since the history button needs no extras.
        WithdrawalAct wd = Robolectric.buildActivity(WithdrawalAct.class).setup().get();
        click(wd, R.id.hy_header_right_txt);
        WithdrawalHistoryAct h = AppRun.next(wd, WithdrawalHistoryAct.class);
        ListView lv = list(h, 1);
        View row = row(lv, 0);
        assertEquals("提现", text(row, R.id.tv_type));
        assertEquals("-1.00", text(row, R.id.tv_score));
        assertEquals("已申请提现", text(row, R.id.tvStatu));
        // The position passed includes the header count, matching how the list numbers its rows.
        lv.performItemClick(row, lv.getHeaderViewsCount(), 0);
        assertTrue(shadowOf(h).getNextStartedActivity().getBundleExtra(F).getString(F).contains(no));
    }

    @Test
    public void wal07_powerPrice() {
        login(null);
        MyWalletAct w = fromMe(MyWalletAct.class);
        click(w, R.id.layPowerPrice);
        PowerPriceAct p = AppRun.next(w, PowerPriceAct.class);
        // The price list holds 10 rows.
        ListView lv = list(p, 10);
        assertTrue(text(p, R.id.tvCumulative).endsWith("%"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Rows run newest first by day: row 0 is the backend's today, row 1 the day before, 24 ×
        // 3600 × 1000 ms earlier.
        assertEquals(day.format(BackendServer.now()), text(row(lv, 0), R.id.tvTime));
        assertEquals(day.format(BackendServer.now() - 24 * 3600 * 1000L), text(row(lv, 1), R.id.tvTime));
    }

    @Test
    public void wal08_powerBalanceAndLockedLog() throws Exception {
        String phone = login("300");
        // earlier, through the backend: a nap sign-up of 200 and that day's clock-in (22: 20% usable, 80% locked)
        ChallengeTest.setWindow(ChallengeOps.Kind.NAP, 10, 30);
        // 200 of the 300 power goes into the nap sign-up; its plan id is read back for the
        // clock-in.
        call(phone, "inputPower", "cost", 200, "copies", 2);
        int pspId = call(phone, "getSleepDetailTwo", "periods", 1).getAsJsonObject("res_data").getAsJsonObject("executePowerSleepPlanTwo").get("id").getAsInt();
        // The clock-in is made with the backend clock 15 minutes ahead, then the clock is reset to
        // real time.
        BackendServer.setClock(System.currentTimeMillis() + 15 * 60000L);
        call(phone, "clock", "pspId", pspId);
        BackendServer.setClock(System.currentTimeMillis());
        MyWalletAct w = fromMe(MyWalletAct.class);
        click(w, R.id.layPowerBalance);
        PowerBalanceAct p = AppRun.next(w, PowerBalanceAct.class);
        // Worked numbers: the usable log reads +300 from the card, -200 for the sign-up and +4.4,
        // which is 20% of 22; 300 - 200 + 4.4 = 104.4.
        ListView log = list(p, 3);
        assertEquals("+4.400000", text(row(log, 0), R.id.tvAmount));
        assertEquals("-200.000000", text(row(log, 1), R.id.tvAmount));
        assertEquals("购买动力卡", text(row(log, 2), R.id.tvType));
        assertEquals("+300.000000", text(row(log, 2), R.id.tvAmount));
        AppRun.until(() -> text(p, R.id.tvCanUserBalance).equals("104.400000"));
        click(p, R.id.layLockPower);
        LockPowerAct lock = AppRun.next(p, LockPowerAct.class);
        // The locked log holds the other 80% of 22, which is 17.6.
        assertEquals("+17.600000", text(row(list(lock, 1), 0), R.id.tvAmount));
    }

    @Test
    public void wal09_powerByCategoryAndMonth() throws Exception {
        String phone = login(null);
        // Power in is 100 from the card, power out is 40 exchanged for cash, and 5 comes as a
        // dividend.
        MeOps.powerCardPaid(phone, "100");
        cash(phone, "40", false);
        MeOps.dividend(phone, "5");
        UserEntity e = new com.google.gson.Gson().fromJson(call(phone, "getUserInfo").get("res_data"), UserEntity.class);
        PowerValueAct v = open(PowerValueAct.class, e.getUserWallet());
        // The power value shown is 100 - 40 = 60.
        assertEquals("60", text(v, R.id.tvValue));
        AppRun.until(() -> text(v, R.id.tvQAContent).contains("1-3个工作日"));
        click(v, R.id.rlPowerValue);
        PowerListAct l = AppRun.next(v, PowerListAct.class);
        list(l, 2);
        AppRun.until(() -> text(l, R.id.tvIn).equals("收入：100") && text(l, R.id.tvOut).equals("支出：40"));
        click(l, R.id.tvType);
        // Filtering to the exchange category leaves one row.
        pick(l, "兑换现金");
        list(l, 1);
        click(l, R.id.tvTime);
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // Last month has no records, so the list is hidden.
        pick(l, new SimpleDateFormat("yyyy-MM").format(last.getTime()));
        AppRun.until(() -> l.findViewById(R.id.mulvList).getVisibility() == View.GONE);

        // The locked balance shows the 5 from the dividend.
        assertEquals("5", text(v, R.id.tvLockBalance));
        click(v, R.id.rlLockBalance);
        LockBalanceAct b = AppRun.next(v, LockBalanceAct.class);
        View row = row(list(b, 1), 0);
        assertEquals("未解锁", text(row, R.id.tvStatus));
        assertEquals("总收入5", text(b, R.id.tvIn));
        click(b, R.id.tvType);
        // Filtering the locked log to another status leaves nothing, so the list is hidden.
        pick(b, "已入账");
        AppRun.until(() -> b.findViewById(R.id.mulvList).getVisibility() == View.GONE);
    }
}
