/*
 * Drives the main screen under Robolectric: switching tabs, the challenges & apps columns, the web
 * screens and how they call back into the app, the article list, and the me tab. Helpers click a
 * tab and idle, locate a column row by its title with GroupTest.find, check which screen it
 * starts, and build that screen from the captured intent. Tests wait for asynchronous loads with
 * AppRun.until. A test that swaps a BackendServer handler restores it in finally, and the @After
 * hook settles AppRun after each test.
 */
package com.km.nationalcard;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.km.nationalcard.config.Config;
import com.km.nationalcard.constants.Constants;
import com.km.nationalcard.ui.FirstAct;
import com.km.nationalcard.ui.activity.MainActivity;
import com.km.nationalcard.ui.article.ArticleListAct;
import com.km.nationalcard.ui.fan.FanPAct;
import com.km.nationalcard.ui.h5.CommomH5Act;
import com.km.nationalcard.ui.h5.NewsH5Act;
import com.km.nationalcard.ui.h5.WebH5Act;
import com.km.nationalcard.ui.invite.InviteAct;
import com.km.nationalcard.ui.launcher.LauncherAct;
import com.km.nationalcard.ui.me.wallet.ChangeCashAct;
import com.km.nationalcard.utils.ComUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.jpush.im.android.api.JMessageClient;

import static com.km.nationalcard.MeTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its tabs, the challenges & apps page, the web pages, articles and the me tab. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @After
    public void settle() {
        // Runs after every test so that each one leaves AppRun settled.
        AppRun.settle();
    }

    static void tab(MainActivity main, int button) {
        main.findViewById(button).performClick();
        // A short idle after the click lets the pager and the page's first work run.
        AppRun.idle(50);
    }

    /** The challenges & apps page with its columns loaded. */
    static RecyclerView columns(MainActivity main) {
        // Switches to the challenges & apps tab.
        tab(main, R.id.fltKeepowerBtn);
        RecyclerView r = main.findViewById(R.id.recycler);
        // Waits until the adapter is set and at least one row is laid out.
        AppRun.until(() -> r.getAdapter() != null && r.getChildCount() > 0);
        return r;
    }

    /** What tapping the column with this title opens (after the request it makes first, if any). */
    static Intent column(MainActivity main, String title, Class<?> screen) {
        // Only rows that are laid out are children of the RecyclerView, so the wanted column must
        // be among them.
        RecyclerView r = columns(main);
        View row = null;
        for (int i = 0; i < r.getChildCount() && row == null; i++) {
            if (GroupTest.find(r.getChildAt(i), title) != null) row = r.getChildAt(i);
        }
        // Fails with the title in the message when no row shows it.
        assertNotNull("no column " + title, row);
        row.performClick();
        // Some columns send a request before they start their screen, so this waits for the start.
        AppRun.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so each click can be checked only once.
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    static <T extends android.app.Activity> T open(MainActivity main, String title, Class<T> screen) {
        // Builds the target screen from the exact intent the column sent, so the screen sees the
        // column's extras.
        return Robolectric.buildActivity(screen, column(main, title, screen)).setup().get();
    }

    /** The me tab with the user's info loaded. */
    static View me(MainActivity main) {
        // Switches to the me tab.
        tab(main, R.id.fltMeBtn);
        View v = main.findViewById(R.id.me_view);
        // The nickname is filled in once the user info has arrived.
        AppRun.until(() -> !text(v, R.id.tvNickName).isEmpty());
        return v;
    }

    static String url(Intent i) {
        // The link sits in a bundle stored under FLAG, as a string under FLAG again. An intent
        // without that bundle throws here.
        return i.getBundleExtra(Constants.INSTANCE.getFLAG()).getString(Constants.INSTANCE.getFLAG());
    }

    @Test
    public void acc01_storedTokenLeadsToMain() {
        // Logging in leaves a stored token behind.
        AppRun.login(AppRun.newUser());
        LauncherAct l = Robolectric.buildActivity(LauncherAct.class).setup().get();
        // Idles 800 ms to give the launcher time to decide.
        AppRun.idle(800);
        // The launcher goes straight to MainActivity because a token is stored.
        AppRun.next(l, MainActivity.class);
    }

    @Test
    public void main01_tabsSwitchPages() {
        MainActivity main = AppRun.login(AppRun.newUser());
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.main_view_continer);
        // The message tab is page 0 at start.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.fltMsgBtn).isSelected());
        assertNotNull(main.findViewById(R.id.conv_list_view));
        tab(main, R.id.fltMeBtn);
        // Page indices: me is 2 and the challenges tab is 1. The selected state follows the
        // current page, and the others lose it.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.fltMeBtn).isSelected());
        assertFalse(main.findViewById(R.id.fltMsgBtn).isSelected());
        tab(main, R.id.fltKeepowerBtn);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.fltKeepowerBtn).isSelected());
        assertFalse(main.findViewById(R.id.fltMeBtn).isSelected());
    }

    @Test
    public void main02_columnsBannersAndLoginExperience() {
        MainActivity main = AppRun.login(AppRun.newUser());
        RecyclerView r = columns(main);
        // The adapter holds 7 columns, the count this test expects once the hidden column is
        // dropped.
        assertEquals("the hidden column is dropped", 7, r.getAdapter().getItemCount());
        Dialog tip = ShadowDialog.getLatestDialog();
        // The login-reward tip shows "每日登录，成长值+5".
        assertNotNull(GroupTest.find(tip.getWindow().getDecorView(), "每日登录，成长值+5"));
        open(main, "粉丝官", FanPAct.class);
    }

    /** The web view starts showing a page, as it does for each page the screen navigates to. */
    static void started(com.tencent.smtt.sdk.WebView web, String url) {
        // Calls the client's onPageStarted directly, the same call the web view makes for each
        // page.
        web.getWebViewClient().onPageStarted(web, url, null);
    }

    @Test
    public void main03_webColumnAndBannerCallBackIntoApp() {
        MainActivity main = AppRun.login(AppRun.newUser());
        String token = ComUtil.Companion.getUserToken(main);
        WebH5Act mall = open(main, "动力商城", WebH5Act.class);
        assertEquals("动力商城", text(mall, R.id.tvCusTitle));
        // The mall link ends with the user's token.
        assertTrue(url(mall.getIntent()).endsWith("token=" + token));
        // Reports the mall's own URL as started before asking to change cash.
        started(mall.getWbView(), url(mall.getIntent()));
        mall.toChangeCash();
        // With that URL current, toChangeCash opens the cash screen.
        AppRun.next(mall, ChangeCashAct.class);

        com.stx.xhb.xbanner.XBanner banner = main.findViewById(R.id.xbanner);
        // Clicking the first banner item starts CommomH5Act.
        banner.getChildAt(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(CommomH5Act.class.getName(), page.getComponent().getClassName());
        CommomH5Act web = Robolectric.buildActivity(CommomH5Act.class, page).setup().get();
        // A page started on a different host is current here, so toShare below starts nothing.
        started(web.getWbView(), "http://elsewhere.example/page");
        web.toShare();
        assertNull("a page on another host is not answered", shadowOf(web).getNextStartedActivity());
        // Back on the banner's own URL, toShare opens the invite screen.
        started(web.getWbView(), url(page));
        web.toShare();
        AppRun.next(web, InviteAct.class);
    }

    @Test
    public void main04_articlesReadAndShared() {
        MainActivity main = AppRun.login(AppRun.newUser());
        ArticleListAct list = open(main, "动力学院", ArticleListAct.class);
        ListView rows = list.findViewById(R.id.mulv);
        // Waits for at least one article row beyond the list's header and footer views.
        AppRun.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        // The first article sits after the header views, so its position is offset by their count.
        Object first = rows.getAdapter().getItem(rows.getHeaderViewsCount());
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        NewsH5Act news = AppRun.next(list, NewsH5Act.class);
        String link = url(news.getIntent());
        assertEquals(((com.km.nationalcard.bean.NewsBean) first).getHtmlUrl(), link);
        // The header's right button shares the article.
        news.findViewById(com.hy.frame.R.id.hy_header_right).performClick();
        Intent chooser = shadowOf(news).getNextStartedActivity();
        // The share intent is wrapped in a chooser under EXTRA_INTENT, and its text contains the
        // article link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(link));
    }

    @Test
    public void main04_mistake_noArticlesShowsNoData() {
        MainActivity main = AppRun.login(AppRun.newUser());
        // Clears the backend's news before the list loads, so the first request returns nothing.
        BackendServer.store().news.clear();
        ArticleListAct list = open(main, "动力学院", ArticleListAct.class);
        View none = list.findViewById(R.id.layNoData);
        // The no-data view is shown and the list itself is hidden.
        AppRun.until(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.mulv).getVisibility());
    }

    @Test
    public void me01_profileWalletAndCopyInvitationCode() {
        String phone = AppRun.newUser();
        MainActivity main = AppRun.login(phone);
        View me = me(main);
        backend.Store.User u = BackendServer.store().find(phone, null);
        assertEquals(u.nickname, text(me, R.id.tvNickName));
        // The invitation code is prefixed with "邀请码：".
        assertEquals("邀请码：" + u.invitationCode, text(me, R.id.tvInvitationCode));
        assertFalse(text(me, R.id.tvValue).isEmpty());
        // Copy puts the bare code, without the prefix, on the clipboard and shows a toast.
        me.findViewById(R.id.tvCopy).performClick();
        ClipboardManager cb = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(String.valueOf(u.invitationCode), cb.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void me01_mistake_copyBeforeTheProfileArrives() {
        MainActivity main = AppRun.login(AppRun.newUser());
        // Map.put returns the handler it replaces, which is kept for the finally block. Every
        // getUserInfo call now fails with BAD_PARAM.
        BackendServer.Handler info = BackendServer.HANDLERS.put("getUserInfo", c -> { throw new BackendServer.ApiError(BackendServer.BAD_PARAM, "x"); });
        try {
            tab(main, R.id.fltMeBtn);
            // No user info arrives within this idle.
            AppRun.idle(300);
            main.findViewById(R.id.me_view).findViewById(R.id.tvCopy).performClick();
            // With no profile loaded, copy shows the failure toast instead of copying.
            assertEquals("获取数据失败,请重试", ShadowToast.getTextOfLatestToast());
        } finally {
            BackendServer.HANDLERS.put("getUserInfo", info);
        }
    }

    @Test
    public void me08_helpGrowthAndBusinessPages() {
        MainActivity main = AppRun.login(AppRun.newUser());
        View me = me(main);
        // The Environment string selects which URLs Config returns.
        String env = main.getString(R.string.Environment);
        me.findViewById(R.id.rlHelp).performClick();
        CommomH5Act help = AppRun.next(main, CommomH5Act.class);
        // Help opens CommomH5Act on the QA page.
        assertEquals(Config.getQaUrl(env), help.getWbView().getUrl());
        me.findViewById(R.id.flNumberSeekBar).performClick();
        // The growth-value link is the configured URL followed directly by the user's token.
        assertEquals(Config.getGrowthValue(env) + ComUtil.Companion.getUserToken(main), url(shadowOf(main).getNextStartedActivity()));
        me.findViewById(R.id.rlBusinessCooperation).performClick();
        // Business cooperation opens the configured business URL.
        assertEquals(Config.business(env), url(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void acc15_logOutThroughTheMeTab() {
        MainActivity main = AppRun.login(AppRun.newUser());
        View me = me(main);
        me.findViewById(R.id.lltLoginOut).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Cancelling closes the dialog and leaves the cached user info and the screen in place.
        d.findViewById(R.id.jmui_cancel_btn).performClick();
        assertFalse("cancel keeps you in", d.isShowing());
        assertNotNull(ComUtil.Companion.getUserInfoFromCache(main));
        assertFalse(main.isFinishing());

        me.findViewById(R.id.lltLoginOut).performClick();
        // Confirming logs out and starts FirstAct.
        ShadowDialog.getLatestDialog().findViewById(R.id.jmui_commit_btn).performClick();
        AppRun.next(main, FirstAct.class);
        // Logging out finishes the main screen and clears the cached user info, the IM user and
        // the stored token.
        assertTrue(main.isFinishing());
        assertNull(ComUtil.Companion.getUserInfoFromCache(main));
        assertNull(JMessageClient.getMyInfo());
        assertNull(ComUtil.Companion.getUserToken(main));
    }
}
