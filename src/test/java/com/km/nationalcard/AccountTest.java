/*
 * Drives the account flows through the real screens under Robolectric, checking both what the
 * screens show and what BackendServer's Store holds afterwards. The flows cover welcome, login by
 * phone or e-mail, country choice, registration with captcha and code, nickname, recovery,
 * password change, session end and the kill switch. The helpers at the bottom walk the earlier
 * screens to reach the one under test. Every new screen is taken from the intent the previous one
 * started. Captcha and country-list activities are built from that intent, and their result is
 * handed back with receiveResult. Each test ends with AppRun.settle().
 */
package com.km.nationalcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.km.nationalcard.constants.Constants;
import com.km.nationalcard.database.UserEntry;
import com.km.nationalcard.ui.FirstAct;
import com.km.nationalcard.ui.activity.ChangePwAct;
import com.km.nationalcard.ui.activity.CountryListAct;
import com.km.nationalcard.ui.activity.MainActivity;
import com.km.nationalcard.ui.launcher.LauncherAct;
import com.km.nationalcard.ui.login.*;
import com.km.nationalcard.utils.ComUtil;
import com.tencent.captchasdk.TCaptchaPopupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @After
    public void settle() {
        AppRun.settle();
    }

    /**
     * Shared by phone() and the e-mail builders so every account made in one run is distinct; the
     * third phone() call gives "13700000003".
     */
    private static int n;

    // ---- the jobs ----

    @Test
    public void acc02_welcomeCachesListsThenLoginOrRegister() {
        FirstAct f = first();
        // The welcome screen fetches the country list and transaction types; the test waits for
        // both caches before checking code 86.
        AppRun.until(() -> ComUtil.Companion.getCountry(f) != null && ComUtil.Companion.getTransationType(f) != null);
        assertEquals("中国_+86", ComUtil.Companion.getCountry(f).getCountry().get(86));
        click(f, R.id.tvLogin);
        AppRun.next(f, LoginAct.class);
        click(f, R.id.btnRegister);
        AppRun.next(f, RegisterAct.class);
    }

    @Test
    public void acc03_loginByPhone() {
        String phone = AppRun.newUser();
        LoginAct a = login();
        set(a, R.id.etPhone, phone);
        set(a, R.id.etPw, "abc12");
        click(a, R.id.btnLogin);
        assertEquals("请输入符合规范的密码", ShadowToast.getTextOfLatestToast());
        set(a, R.id.etPw, AppRun.PWD);
        click(a, R.id.btnLogin);
        // A successful login should leave four traces: the stored token, the JMessage user, a
        // UserEntry row and the JPush alias "dev_" plus the user id.
        MainActivity m = opened(a, MainActivity.class);
        Store.User u = BackendServer.store().find(phone, null);
        assertEquals(u.token, ComUtil.Companion.getUserToken(m));
        assertEquals(u.jpushName, JMessageClient.getMyInfo().getUserName());
        assertNotNull(UserEntry.getUser(u.jpushName, JMessageClient.getMyInfo().getAppKey()));
        assertEquals("dev_" + u.userId, JPushInterface.currentAlias());
    }

    @Test
    public void acc04_loginByEmail() {
        String email = newEmailUser();
        LoginAct a = login();
        EmailLoginFragment f = frag(a, EmailLoginFragment.class);
        set(f, R.id.etEmail, "abc");
        set(f, R.id.etPw, AppRun.PWD);
        click(f, R.id.btnLogin);
        assertEquals("请输入正确格式的邮箱地址", ShadowToast.getTextOfLatestToast());
        set(f, R.id.etEmail, email);
        click(f, R.id.btnLogin);
        opened(a, MainActivity.class);
        assertEquals(BackendServer.store().find(email, null).jpushName, JMessageClient.getMyInfo().getUserName());
    }

    @Test
    public void acc05_pickCountry() {
        String phone = AppRun.newUser();
        LoginAct a = login();
        MobileLoginFragment f = frag(a, MobileLoginFragment.class);
        // The same phone under +81 is unknown to the backend, while switching back to +86 logs in.
        // This shows the zone code is part of the account lookup.
        pickCountry(a, f, "日本_+81");
        assertEquals("+81", text(f, R.id.tvZone));
        set(f, R.id.etPhone, phone);
        set(f, R.id.etPw, AppRun.PWD);
        click(f, R.id.btnLogin);
        AppRun.until(() -> "该账号未注册".equals(ShadowToast.getTextOfLatestToast()));
        pickCountry(a, f, "中国_+86");
        click(f, R.id.btnLogin);
        opened(a, MainActivity.class);
    }

    @Test
    public void acc06_registerByPhoneRequestsCode() {
        String phone = phone();
        MobileRegisterFragment f = frag(register(), MobileRegisterFragment.class);
        fillRegister(f, R.id.etPhone, phone, "abc123456x");
        click(f, R.id.btnNext);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // A mismatched confirmation must stop the flow before anything is started.
        assertNull(shadowOf(f.getActivity()).getNextStartedActivity());
        set(f, R.id.eyesEtSurePw, AppRun.PWD);
        set(f, R.id.etInvite, "");
        click(f, R.id.btnNext);
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        set(f, R.id.etInvite, Store.SEED_INVITE);
        click(f, R.id.btnNext);
        // The code request goes out only after the captcha result returns; the verify screen
        // follows from that.
        captcha(f.getActivity());
        VerifyCodeAct v = opened(f.getActivity(), VerifyCodeAct.class);
        assertNotNull(BackendServer.lastCode(phone));
        assertEquals("请输入手机验证码", ((EditText) v.findViewById(R.id.etCode)).getHint().toString());
    }

    @Test
    public void acc07_registerByEmailRequestsCode() {
        String email = "r" + (++n) + "@mail.test";
        EmailRegisterFragment f = frag(register(), EmailRegisterFragment.class);
        fillRegister(f, R.id.etEmail, "abc", AppRun.PWD);
        click(f, R.id.btnNext);
        assertEquals("请输入正确格式的邮箱地址", ShadowToast.getTextOfLatestToast());
        set(f, R.id.etEmail, email);
        click(f, R.id.btnNext);
        captcha(f.getActivity());
        VerifyCodeAct v = opened(f.getActivity(), VerifyCodeAct.class);
        assertNotNull(BackendServer.lastCode(email));
        assertEquals("请输入邮箱验证码", ((EditText) v.findViewById(R.id.etCode)).getHint().toString());
    }

    @Test
    public void acc08_enterCodeCreatesAccount() {
        String phone = phone();
        VerifyCodeAct v = toVerify(phone);
        // The send button is already disabled on arrival, because the countdown started with the
        // first code.
        assertFalse(v.findViewById(R.id.tvSendCode).isEnabled());
        set(v, R.id.etCode, " ");
        assertFalse(v.findViewById(R.id.btnRegister).isEnabled());
        set(v, R.id.etCode, BackendServer.lastCode(phone));
        click(v, R.id.btnRegister);
        SetNickNameAct s = opened(v, SetNickNameAct.class);
        Store.User u = BackendServer.store().find(phone, null);
        assertEquals(u.token, ComUtil.Companion.getUserToken(s));
        // The nickname field is pre-filled with the nickname the server gave the new account.
        assertEquals(u.nickname, text(s, R.id.etNickname));
    }

    @Test
    public void acc09_nicknameThenMain() {
        String phone = phone();
        SetNickNameAct s = toNickname(phone);
        set(s, R.id.etNickname, "  ");
        click(s, R.id.btnRegister);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        set(s, R.id.etNickname, "小明");
        click(s, R.id.btnRegister);
        opened(s, MainActivity.class);
        Store.User u = BackendServer.store().find(phone, null);
        assertEquals("小明", u.nickname);
        assertEquals(u.jpushName, JMessageClient.getMyInfo().getUserName());
    }

    @Test
    public void acc10_userAgreement() {
        MobileRegisterFragment f = frag(register(), MobileRegisterFragment.class);
        click(f, R.id.tvProtical);
        ProticalAct p = AppRun.next(f.getActivity(), ProticalAct.class);
        // Only the address handed to the web view is checked, not the page content.
        assertEquals("https://mobile.rules-host.example/#/rule", ((com.tencent.smtt.sdk.WebView) p.findViewById(R.id.wbView)).getUrl());
    }

    @Test
    public void acc11_recoverByPhone() {
        String phone = AppRun.newUser();
        RecoverPwActivity r = recover();
        MobileRecoverPwFragment f = frag(r, MobileRecoverPwFragment.class);
        click(f, R.id.tvSendCode);
        // An empty phone is refused with a toast and no captcha activity is started.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(r).getNextStartedActivity());
        set(f, R.id.etPhone, phone);
        recoverSteps(f, R.id.tvSendCode, R.id.etCode, R.id.btnNext, phone);
        // The recovery screen finishes once it hands over to the new-password screen.
        assertTrue(r.isFinishing());
    }

    @Test
    public void acc12_recoverByEmail() {
        String email = newEmailUser();
        RecoverPwActivity r = recover();
        EmailRecoverPwFragment f = frag(r, EmailRecoverPwFragment.class);
        set(f, R.id.et_email, "abc");
        click(f, R.id.tv_send_code);
        assertEquals("请输入正确格式的邮箱地址", ShadowToast.getTextOfLatestToast());
        set(f, R.id.et_email, email);
        recoverSteps(f, R.id.tv_send_code, R.id.et_code, R.id.btn_next, email);
    }

    @Test
    public void acc13_newPasswordAfterRecovery() throws Exception {
        String phone = AppRun.newUser();
        MobileRecoverPwFragment f = frag(recover(), MobileRecoverPwFragment.class);
        set(f, R.id.etPhone, phone);
        RecoverPwNewPwAct p = recoverSteps(f, R.id.tvSendCode, R.id.etCode, R.id.btnNext, phone);
        set(p, R.id.eyesEtNewPw, "newpw777");
        set(p, R.id.eyesEtSurePw, "newpw778");
        click(p, R.id.btnNext);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        set(p, R.id.eyesEtSurePw, "newpw777");
        click(p, R.id.btnNext);
        AppRun.until(p::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // "0000" is the backend's success code; afterwards the new password works and the old one
        // returns WRONG_PWD.
        assertEquals("0000", loginCode(phone, "newpw777"));
        assertEquals(BackendServer.WRONG_PWD, loginCode(phone, AppRun.PWD));
    }

    @Test
    public void acc14_changePasswordByCode() throws Exception {
        String phone = AppRun.newUser();
        MainActivity m = AppRun.login(phone);
        // ChangePwAct, started with the intent AccountSafetyAct's rlChangePw row sends
        Bundle b = new Bundle();
        b.putSerializable(Constants.INSTANCE.getFLAG(), ComUtil.Companion.getUserInfoFromCache(m));
        ChangePwAct c = Robolectric.buildActivity(ChangePwAct.class, new Intent(m, ChangePwAct.class).putExtra(Constants.INSTANCE.getFLAG(), b)).setup().get();
        // Only the last four digits of the phone stay visible.
        assertEquals("139****" + phone.substring(7), text(c, R.id.tvPhone));
        click(c, R.id.tvGetCode);
        captcha(c);
        AppRun.until(() -> !c.findViewById(R.id.tvGetCode).isEnabled()); // sent: the 60 s countdown runs
        set(c, R.id.etCode, BackendServer.lastCode(phone));
        set(c, R.id.etNewPw, "change99");
        click(c, R.id.hy_header_right_txt); // "finish"
        // Submitting without the repeated password is refused before the change request.
        assertEquals("请再次输入新密码", ShadowToast.getTextOfLatestToast());
        set(c, R.id.etNewPwAgain, "change99");
        click(c, R.id.hy_header_right_txt); // "finish"
        AppRun.until(c::isFinishing);
        assertEquals(c.getString(R.string.password_change_success_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("0000", loginCode(phone, "change99"));
    }

    @Test
    public void acc16_loggedInElsewhereEndsThisSession() throws Exception {
        String phone = phone();
        SetNickNameAct s = toNickname(phone);
        // A second login on the same account, made straight through the backend, ends the session
        // this screen holds.
        assertEquals("0000", loginCode(phone, AppRun.PWD)); // the same account logs in on another device
        // The nickname request made with the old token sends the user back to FirstAct, logged
        // out.
        click(s, R.id.btnRegister);
        opened(s, FirstAct.class);
        assertFalse(ComUtil.Companion.isLogin(s));
        assertTrue(s.isFinishing());
    }

    @Test
    public void acc16_killSwitchShowsClosingDialog() {
        AppRun.backend();
        // The finally block turns the switch back off so later tests see a working backend.
        BackendServer.setKillSwitch(true);
        try {
            FirstAct f = first();
            AppRun.until(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("系统维护中，请稍后再试", dialogText());
            // While the switch is on, the country list is never cached.
            assertNull(ComUtil.Companion.getCountry(f));
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btnConfirm).performClick();
            assertTrue("OK ends the app", ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            BackendServer.setKillSwitch(false);
        }
    }

    // ---- the rules they rest on ----

    @Test
    public void codes_wrongAndExpiredRefusedThenResend() {
        String phone = phone();
        VerifyCodeAct v = toVerify(phone);
        String code = BackendServer.lastCode(phone);
        set(v, R.id.etCode, code.equals("000000") ? "000001" : "000000");
        click(v, R.id.btnRegister);
        AppRun.until(() -> "验证码错误".equals(dialogText()));
        // A refused code ends the countdown, so the send button is usable again.
        assertTrue("the countdown ends", v.findViewById(R.id.tvSendCode).isEnabled());
        // The backend clock moves six minutes ahead so the same code now counts as expired; it is
        // reset in the finally block so other tests keep the real time.
        BackendServer.setClock(System.currentTimeMillis() + 6 * 60 * 1000);
        try {
            set(v, R.id.etCode, code);
            click(v, R.id.btnRegister);
            AppRun.until(() -> "验证码已过期，请重新获取".equals(dialogText()));
        } finally {
            BackendServer.setClock(System.currentTimeMillis());
        }
        click(v, R.id.tvSendCode); // resend
        captcha(v);
        // The resend must produce a code different from the expired one before it is typed.
        AppRun.until(() -> !code.equals(BackendServer.lastCode(phone)));
        set(v, R.id.etCode, BackendServer.lastCode(phone));
        click(v, R.id.btnRegister);
        opened(v, SetNickNameAct.class);
        assertNotNull(BackendServer.store().find(phone, null));
    }

    @Test
    public void recovery_wrongCodeRefusedThenResendAfterCountdown() {
        String phone = AppRun.newUser();
        MobileRecoverPwFragment f = frag(recover(), MobileRecoverPwFragment.class);
        set(f, R.id.etPhone, phone);
        click(f, R.id.tvSendCode);
        captcha(f.getActivity());
        AppRun.until(() -> !view(f, R.id.tvSendCode).isEnabled());
        String code = BackendServer.lastCode(phone);
        set(f, R.id.etCode, code.equals("000000") ? "000001" : "000000");
        click(f, R.id.btnNext);
        AppRun.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Sixty seconds of idle let the recovery countdown run out, so the send button works again
        // for a second round.
        AppRun.idle(60000); // the countdown runs out
        recoverSteps(f, R.id.tvSendCode, R.id.etCode, R.id.btnNext, phone);
        assertNotEquals(code, BackendServer.lastCode(phone));
    }

    @Test
    public void accounts_wrongPasswordTakenPhoneUnknownInvite() {
        String phone = AppRun.newUser();
        MobileLoginFragment l = frag(login(), MobileLoginFragment.class);
        set(l, R.id.etPhone, phone);
        set(l, R.id.etPw, "abc1234567");
        click(l, R.id.btnLogin);
        AppRun.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        MobileRegisterFragment f = frag(register(), MobileRegisterFragment.class);
        // Registering a phone that already has an account must stop at a toast after the captcha.
        fillRegister(f, R.id.etPhone, phone, AppRun.PWD);
        click(f, R.id.btnNext);
        captcha(f.getActivity());
        AppRun.until(() -> "该账号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
        set(f, R.id.etPhone, phone());
        set(f, R.id.etInvite, "999999999");
        click(f, R.id.btnNext);
        captcha(f.getActivity());
        AppRun.until(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(f.getActivity()).getNextStartedActivity());
    }

    // ---- helpers: the user's way through the screens ----

    static String phone() {
        // Seven fixed digits plus a four-digit counter give 11 digits. Past 9999 the counter
        // widens the number to 12.
        return "1370000" + String.format("%04d", ++n);
    }

    static FirstAct first() {
        AppRun.backend();
        LauncherAct l = Robolectric.buildActivity(LauncherAct.class).setup().get();
        // Lets 800 ms of app time pass before FirstAct is expected to have been started.
        AppRun.idle(800);
        FirstAct f = AppRun.next(l, FirstAct.class);
        while (shadowOf(f).getNextStartedActivity() != null) ; // its photo-permission request
        return f;
    }

    static LoginAct login() {
        FirstAct f = first();
        click(f, R.id.tvLogin);
        return AppRun.next(f, LoginAct.class);
    }

    static RegisterAct register() {
        FirstAct f = first();
        click(f, R.id.btnRegister);
        return AppRun.next(f, RegisterAct.class);
    }

    static RecoverPwActivity recover() {
        LoginAct a = login();
        click(frag(a, MobileLoginFragment.class), R.id.tvForgetPw);
        return AppRun.next(a, RecoverPwActivity.class);
    }

    /** The screen the app opens once its request is answered. */
    static <T extends Activity> T opened(Activity a, Class<T> cls) {
        // peek leaves the intent queued for AppRun.next to take; it only shows that a start has
        // happened.
        AppRun.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return AppRun.next(a, cls);
    }

    /** An account by e-mail made through the backend's register operations. */
    static String newEmailUser() {
        String email = "e" + (++n) + "@mail.test";
        try {
            // Makes the account directly through the backend's two register calls, skipping the
            // screens, and reads the code back with lastCode.
            BackendServer.call("registerGetCode", null, "type", 1, "name", email, "randstr", "r", "ticket", "t", "invitationCode", Store.SEED_INVITE);
            BackendServer.call("registerUser", null, "type", 1, "name", email, "code", BackendServer.lastCode(email), "pwd", AppRun.PWD);
        } catch (java.io.IOException e) {
            // Wrapping the IOException keeps callers free of throws clauses.
            throw new AssertionError(e);
        }
        return email;
    }

    static String loginCode(String name, String pwd) throws java.io.IOException {
        // Only res_code is returned, so callers compare it with "0000" or BackendServer.WRONG_PWD.
        return BackendServer.call("loginUser", null, "name", name, "pwd", pwd).get("res_code").getAsString();
    }

    /**
     * Fills every register field with the seeded invite and ticks the agreement box. Only the name
     * and the confirmation vary, which lets a test provoke one error at a time.
     */
    static void fillRegister(Fragment f, int nameId, String name, String sure) {
        set(f, nameId, name);
        set(f, R.id.eyesEtPw, AppRun.PWD);
        set(f, R.id.eyesEtSurePw, sure);
        set(f, R.id.etInvite, Store.SEED_INVITE);
        ((android.widget.CheckBox) f.getView().findViewById(R.id.cbAgree)).setChecked(true);
    }

    static VerifyCodeAct toVerify(String phone) {
        MobileRegisterFragment f = frag(register(), MobileRegisterFragment.class);
        fillRegister(f, R.id.etPhone, phone, AppRun.PWD);
        click(f, R.id.btnNext);
        captcha(f.getActivity());
        return opened(f.getActivity(), VerifyCodeAct.class);
    }

    static SetNickNameAct toNickname(String phone) {
        VerifyCodeAct v = toVerify(phone);
        set(v, R.id.etCode, BackendServer.lastCode(phone));
        click(v, R.id.btnRegister);
        return opened(v, SetNickNameAct.class);
    }

    /** Code by captcha, the code typed, next: the new-password screen. */
    static RecoverPwNewPwAct recoverSteps(Fragment f, int send, int codeId, int next, String name) {
        Activity r = f.getActivity();
        click(f, send);
        captcha(r);
        // Both the stored code and the disabled send button are required, so the code is typed
        // only after the send has fully gone through.
        AppRun.until(() -> BackendServer.lastCode(name) != null && !f.getView().findViewById(send).isEnabled());
        set(f, codeId, BackendServer.lastCode(name));
        click(f, next);
        return opened(r, RecoverPwNewPwAct.class);
    }

    /** The captcha the screen opened answers; its result goes back to the screen as the system delivers it. */
    static void captcha(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Fails at once if the screen started anything other than the captcha popup.
        assertEquals(TCaptchaPopupActivity.class.getName(), i.getComponent().getClassName());
        Activity c = Robolectric.buildActivity(TCaptchaPopupActivity.class, i).setup().get();
        // The screen receives the captcha's result code and data as if the system had returned
        // them.
        shadowOf(a).receiveResult(i, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    static void pickCountry(Activity a, Fragment f, String item) {
        click(f, R.id.lyZone);
        Intent i = shadowOf(a).getNextStartedActivity();
        CountryListAct c = Robolectric.buildActivity(CountryListAct.class, i).setup().get();
        ListView list = c.findViewById(R.id.mulvCountry);
        AppRun.until(() -> list.getAdapter() != null);
        int pos = 0;
        while (!item.equals(list.getAdapter().getItem(pos))) pos++;
        list.performItemClick(null, pos, pos);
        // Choosing a country must close the list before its result is handed back.
        assertTrue(c.isFinishing());
        shadowOf(a).receiveResult(i, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    static <F extends Fragment> F frag(FragmentActivity a, Class<F> cls) {
        // Returns the first fragment of that class; a missing one fails the test with its class
        // name.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog exists or it has no content view, so polling callers can compare
        // with equals safely.
        TextView t = d == null ? null : d.findViewById(R.id.confirm_txtContent);
        return t == null ? null : t.getText().toString();
    }

    static View view(Object o, int id) {
        // An Activity is searched directly; anything else is treated as a Fragment and searched
        // through its view.
        return o instanceof Activity ? ((Activity) o).findViewById(id) : ((Fragment) o).getView().findViewById(id);
    }

    static void set(Object o, int id, String s) {
        ((EditText) view(o, id)).setText(s);
    }

    static String text(Object o, int id) {
        return ((TextView) view(o, id)).getText().toString();
    }

    static void click(Object o, int id) {
        // performClick is true only when a click listener ran, so the assertion also proves the
        // view is wired.
        assertTrue(view(o, id).performClick());
    }
}
