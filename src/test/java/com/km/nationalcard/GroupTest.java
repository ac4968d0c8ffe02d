/*
 * Drives the group screens end to end under Robolectric and checks what the user sees and what the
 * backend ends up holding. Each test registers users with AppRun.newUser, builds a group with the
 * group helper, logs in through AppRun.login, and then moves screen to screen with tap,
 * AppRun.next and bubble. Because requests are answered asynchronously, the tests poll with
 * AppRun.until before asserting. Assertions cover toasts, views, Store records and the IM state
 * exposed by ImServer and JMessageClient. Some tests swap a BackendServer handler or the backend
 * clock, and they put it back in a finally block so later tests see the original.
 */
package com.km.nationalcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.km.nationalcard.bean.RedPacketStatu;
import com.km.nationalcard.constants.Constants;
import com.km.nationalcard.ui.FirstAct;
import com.km.nationalcard.application.JGApplication;
import com.km.nationalcard.config.Config;
import com.km.nationalcard.ui.activity.ChatActivity;
import com.km.nationalcard.ui.activity.ChatRoomActivity;
import com.km.nationalcard.ui.activity.MainActivity;
import com.km.nationalcard.ui.group.*;
import com.km.nationalcard.widget.MyUseListView;
import com.km.nationalcard.ui.personal.PersonalInfoAct;
import com.km.nationalcard.ui.personal.PersonalRedPacketDetailAct;
import com.km.nationalcard.ui.personal.ReportAct;
import com.km.nationalcard.utils.ComUtil;
import com.km.nationalcard.widget.PassWordLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.math.BigDecimal;

import backend.BackendServer;
import backend.GroupOps;
import backend.Store;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.ImServer;
import cn.jpush.im.android.api.model.Message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Groups and red packets, from the group chat room. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    /**
     * Runs after every test so that each test leaves AppRun settled before the next one begins.
     */
    @After
    public void settle() {
        AppRun.settle();
    }

    /**
     * Keys that the app's screens read from their intents. The extras helper nests its bundle
     * under F, and grp18 also passes F2 inside that bundle.
     */
    static final String F = Constants.INSTANCE.getFLAG(), F2 = Constants.INSTANCE.getFLAG2(), F3 = Constants.INSTANCE.getFLAG3();

    /**
     * Looks a user up in the backend Store by phone, with null as the second argument. Tests
     * change fields on the returned record, and later backend calls and assertions read those
     * changes back.
     */
    static Store.User user(String phone) {
        return BackendServer.store().find(phone, null);
    }

    /**
     * Counts the invitees made so far, which keeps each invitee's phone number distinct.
     */
    private static int invited;

    /** A new account registered with the inviter's invitation code (as AppRun.newUser registers). */
    static String invitee(String inviterPhone) throws Exception {
        // The counter is incremented before formatting, so the first invitee gets "1391000" +
        // "0001", which is 13910000001. The inviter's invitation code is read from its Store
        // record.
        String phone = "1391000" + String.format("%04d", ++invited), code = String.valueOf(user(inviterPhone).invitationCode);
        // The code has to be requested first, because registerUser on the next line reads it back
        // through BackendServer.lastCode.
        BackendServer.call("registerGetCode", null, "type", 0, "country", "86", "name", phone, "randstr", "r", "ticket", "t", "invitationCode", code, "regionSource", "");
        BackendServer.call("registerUser", null, "name", phone, "country", "86", "code", BackendServer.lastCode(phone), "pwd", AppRun.PWD, "invitationCode", code);
        return phone;
    }

    /** The user's session token, logging in from another device through the backend when there is none. */
    static String token(String phone) throws Exception {
        // Logs in through the backend only when the Store record has no token yet. Repeated calls
        // therefore return the same stored token.
        if (user(phone).token == null) BackendServer.call("loginUser", null, "name", phone, "pwd", AppRun.PWD, "country", "86");
        return user(phone).token;
    }

    /** An owner who has set a trade password and earned the growth value, with a group of one member and 100 in its pool. */
    static GroupOps.Group group(String owner, String... members) {
        Store.User u = user(owner);
        // This is the trade password that pay, lucky and the payment tests type.
        u.payPwd = "123456";
        u.userType |= 0x80;
        // Raising exp to expMax gets past the group wallet's growth-value check. grp13 lowers exp
        // to 40 afterwards to reach the refusal tip.
        u.exp = u.expMax;
        // grp01 asserts this name, and room finds the conversation row by it.
        GroupOps.Group g = GroupOps.createGroup(owner, "跑步群");
        // Members join in the order given, and the owner counts on top of them. With one member,
        // the details screen shows "2成员".
        for (String m : members) GroupOps.join(g, m);
        // The pool starts at 100. A 10 packet later leaves 90.00, and the ledger in grp16 shows
        // this funding as the 100 of income.
        GroupOps.fundPool(g, "100");
        return g;
    }

    /** The group's chat room, opened as the conversation list opens it. */
    static ChatRoomActivity room(MainActivity main, GroupOps.Group g) {
        // Finds the conversation row titled with the group's current name and opens it. A group
        // renamed through the backend would need its new name here.
        return ChatTest.tap(main, g.name, ChatRoomActivity.class);
    }

    /** The group details, from the chat room's menu. */
    static GroupDetailAct detail(MainActivity main, GroupOps.Group g) {
        // Opens the details from the chat room's right header button.
        GroupDetailAct a = tap(room(main, g), R.id.jmui_right_btn, GroupDetailAct.class);
        // The details screen fetches the group info and the member list only after it opens.
        // Waiting for both lets callers read tvPeopleCount and lvGroupFri straight away.
        AppRun.until(() -> a.getGroupInfo() != null && ((ListView) a.findViewById(R.id.lvGroupFri)).getAdapter() != null);
        return a;
    }

    /**
     * Packs key/value pairs into one Bundle. Long and Integer values keep their own types, and any
     * other value must be Serializable or the cast throws. An odd number of arguments fails at
     * kv[k + 1].
     */
    static Intent extras(Intent i, Object... kv) {
        Bundle b = new Bundle();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof Long) b.putLong((String) kv[k], (Long) v);
            else if (v instanceof Integer) b.putInt((String) kv[k], (Integer) v);
            else b.putSerializable((String) kv[k], (Serializable) v);
        }
        // The whole bundle sits under the F key. grp18 therefore passes F -> a RedPacketStatu and
        // F2 -> 0 (stored as an int) inside one bundle.
        return i.putExtra(F, b);
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup() takes the activity through create, start and resume. A request that the screen
        // sends on resume has therefore already gone out when this returns.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static <T extends Activity> T tap(Activity a, int id, Class<T> next) {
        a.findViewById(id).performClick();
        // AppRun.next returns the activity that this click started, typed as next.
        return AppRun.next(a, next);
    }

    static void right(Activity a) {
        // The right-hand text button of the frame library's header, which the screens here use for
        // save, edit and record actions.
        a.findViewById(com.hy.frame.R.id.hy_header_right_txt).performClick();
    }

    /**
     * Returns the most recent toast of the whole run, which may come from an earlier step. For
     * that reason the asynchronous results are awaited with AppRun.until(... equals toast()).
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity a, int id) {
        // Reads the TextView with this id as a String.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The view showing exactly this text under root (or null). */
    static View find(View root, String s) {
        // Searches depth first, visiting children in index order, and matches the whole text
        // exactly. The first match wins, and null means no view under root shows s.
        if (root instanceof TextView && s.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), s);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Types the trade password into the shown popup and pays. */
    static void pay(Activity a, String pwd) {
        // The popup exists only after btnSend's request has returned, which is why callers wait
        // for passWordLayout first.
        PassWordLayout l = a.findViewById(R.id.passWordLayout);
        // Digits are added one at a time. me09_tradePasswordConfirmsPayment shows that btnPay
        // stays disabled until the sixth one.
        for (char ch : pwd.toCharArray()) l.addPwd(ch);
        a.findViewById(R.id.btnPay).performClick();
    }

    /** The owner's group wallet, reached from the group details. */
    static GroupWalletAct wallet(String owner, GroupOps.Group g) {
        // Logs the owner in afresh and goes through the details screen. rlPowerValue is visible
        // only to the owner, as grp01 checks.
        GroupWalletAct w = tap(detail(AppRun.login(owner), g), R.id.rlPowerValue, GroupWalletAct.class);
        // The wallet screen loads its user entity asynchronously. The balance and the send buttons
        // are read only after it has arrived.
        AppRun.until(() -> w.getUserEntity() != null);
        return w;
    }

    /** A lucky packet sent and paid through the backend as the owner's app does; returns its order number. */
    static String lucky(String owner, String money, int count) throws Exception {
        String token = token(owner);
        // The order number comes back in res_data. Its count and money become the packet's split
        // and total, so lucky(owner, "20", 2) makes two shares out of 20.
        String order = BackendServer.call("sendRedPacket", token, "count", count, "money", money, "remarks", "加油").get("res_data").getAsString();
        // Pays with the password that the group helper set. grp16 shows this spend as the "支出：20"
        // in the ledger.
        BackendServer.call("payPwdCheck", token, "order", order, "payPwd", "123456");
        return order;
    }

    /** The red-packet message the sender's app puts into the chat after paying. */
    static TextContent packet(String order, String from, String money) {
        // The message text is the sender's nickname followed by the fixed suffix, and the packet
        // data travels in string extras.
        TextContent t = new TextContent(user(from).nickname + "发了个红包");
        // Both grp14 and this builder put the value "redPocket" under the "redPocket" key. grp14
        // checks exactly that pair in the message its send produced.
        t.setStringExtra("redPocket", "redPocket");
        t.setStringExtra("orderNo", order);
        t.setStringExtra("money", money);
        t.setStringExtra("remark", "加油");
        // Holds the sender's userId as a decimal string.
        t.setStringExtra("owerId", String.valueOf(user(from).userId));
        t.setStringExtra("redpocketType", "0");
        return t;
    }

    /** Taps the last message's bubble in a chat screen; returns the screen it opens. */
    static <T extends Activity> T bubble(Activity chat, Class<T> next) {
        // Waits until the chat list has at least one row, so the message injected before opening
        // is there.
        ListView lv = chat.findViewById(R.id.lv_chat);
        AppRun.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        // Builds the last row's view fresh, with no view to reuse, and clicks its bubble. The row
        // is never laid out on screen.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.layBubble).performClick();
        // Opening the packet may wait on a request, so this waits until a start has been recorded
        // before AppRun.next reads it.
        AppRun.until(() -> shadowOf(chat).peekNextStartedActivity() != null);
        return AppRun.next(chat, next);
    }

    @Test
    public void grp01_groupDetailsOwnerAndMemberView() throws Exception {
        // The owner and one member give two people in the group.
        String owner = AppRun.newUser(), member = AppRun.newUser();
        GroupOps.Group g = group(owner, member);
        MainActivity main = AppRun.login(owner);
        // a tap before the group info has come back (the chat room's intent; the request goes out on resume)
        GroupDetailAct early = Robolectric.buildActivity(GroupDetailAct.class, extras(new Intent(main, GroupDetailAct.class), F, g.jpChatRoomId)).create().get();
        early.findViewById(R.id.tvGroupMenberAll).performClick();
        // Tapping "all members" without the info shows this error toast instead of opening the
        // list.
        assertEquals("数据异常，请退出重试", toast());
        GroupDetailAct a = detail(main, g);
        assertEquals("跑步群", text(a, R.id.tvGroupName));
        assertEquals("2成员", text(a, R.id.tvPeopleCount));
        // The wallet row is shown to the owner. For a member, both it and the whole-group mute row
        // are GONE, as the checks below show.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlPowerValue).getVisibility());
        assertEquals(2, ((ListView) a.findViewById(R.id.lvGroupFri)).getAdapter().getCount());
        GroupDetailAct m = detail(AppRun.login(member), g);
        assertEquals(View.GONE, m.findViewById(R.id.rlPowerValue).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.layForbidden).getVisibility());
    }

    @Test
    public void grp02_doNotDisturb() throws Exception {
        String owner = AppRun.newUser();
        GroupOps.Group g = group(owner, AppRun.newUser());
        GroupDetailAct a = detail(AppRun.login(owner), g);
        // Switching do-not-disturb on is checked against the IM group's flag rather than the
        // backend.
        a.findViewById(R.id.swNotDisturb).performClick();
        AppRun.idle(100);
        assertEquals("成功设置免打扰", toast());
        // ImServer reports do-not-disturb as 1 once it is switched on.
        assertEquals(1, ImServer.group(g.jpChatRoomId).getNoDisturb());
    }

    @Test
    public void grp03_muteWholeGroup() throws Exception {
        String owner = AppRun.newUser(), member = AppRun.newUser();
        GroupOps.Group g = group(owner, member);
        GroupDetailAct a = detail(AppRun.login(owner), g);
        // Mutes the whole group. The toast only arrives after the backend answers, so the test
        // waits for it.
        a.findViewById(R.id.swForbidden).performClick();
        AppRun.until(() -> "操作成功".equals(toast()));
        // The backend flag becomes 1, and the member is first in the IM silence list.
        assertEquals(1, g.isTotalBan);
        assertEquals(user(member).jpushName, ImServer.group(g.jpChatRoomId).getGroupSilenceMemberInfos().get(0).getUserInfo().getUserName());
    }

    @Test
    public void grp04_membersByContributionAndPeriod() throws Exception {
        String owner = AppRun.newUser(), a = AppRun.newUser(), b = AppRun.newUser();
        GroupOps.Group g = group(owner, a, b);
        // Member a contributed 50 three days ago and b contributed 30 now. With that data the
        // default list puts a first.
        GroupOps.contribute(g, a, "50", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        GroupOps.contribute(g, b, "30", System.currentTimeMillis());
        GroupMemberListAct list = tap(detail(AppRun.login(owner), g), R.id.tvGroupMenberAll, GroupMemberListAct.class);
        // The list holds all three people, counting the owner.
        AppRun.until(() -> list.getMlist().size() == 3);
        assertEquals(user(a).nickname, list.getMlist().get(0).getNickname());
        list.findViewById(R.id.tvChooseItem).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives the picker dialog time to lay out before its rows are searched.
        AppRun.idle(100);
        // Picks the "today" period from the dialog.
        find(d.getWindow().getDecorView(), "今日贡献").performClick();
        // Counting only today's contributions, b's 30 is the only one left, so b moves first and
        // a's older 50 no longer ranks.
        AppRun.until(() -> list.getMlist().size() == 3 && user(b).nickname.equals(list.getMlist().get(0).getNickname()));
        assertEquals(new BigDecimal("30"), list.getMlist().get(0).getTotalCost());
    }

    @Test
    public void grp05_userProfile() throws Exception {
        String owner = AppRun.newUser(), member = AppRun.newUser();
        GroupOps.Group g = group(owner, member);
        GroupDetailAct a = detail(AppRun.login(member), g);
        ((ListView) a.findViewById(R.id.lvGroupFri)).performItemClick(null, 0, 0);
        PersonalInfoAct p = AppRun.next(a, PersonalInfoAct.class);
        AppRun.until(() -> user(owner).nickname.equals(text(p, R.id.tvName)));
        // A member looking at the owner sees the add-friend row but not the mute switch.
        assertEquals(View.VISIBLE, p.findViewById(R.id.layAddFriend).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.layForbidden).getVisibility());
    }

    @Test
    public void grp06_muteOneMember() throws Exception {
        String owner = AppRun.newUser(), member = AppRun.newUser();
        GroupOps.Group g = group(owner, member);
        GroupDetailAct a = detail(AppRun.login(owner), g);
        ((ListView) a.findViewById(R.id.lvGroupFri)).performItemClick(null, 1, 1);
        PersonalInfoAct p = AppRun.next(a, PersonalInfoAct.class);
        AppRun.until(() -> p.getUserInfo() != null);
        assertEquals(View.VISIBLE, p.findViewById(R.id.layForbidden).getVisibility());
        p.findViewById(R.id.swForbidden).performClick();
        AppRun.until(() -> "操作成功".equals(toast()));
        // The backend records the member's jpushName in the group's silenced set, and the IM
        // group's silence list holds one entry.
        assertTrue(g.silenced.contains(user(member).jpushName));
        assertEquals(1, ImServer.group(g.jpChatRoomId).getGroupSilenceMemberInfos().size());
    }

    @Test
    public void grp07_publishGroupNotice() throws Exception {
        String owner = AppRun.newUser();
        GroupOps.Group g = group(owner, AppRun.newUser());
        GroupNoticeAct n = tap(detail(AppRun.login(owner), g), R.id.layNotice, GroupNoticeAct.class);
        // Whitespace only counts as empty, so nothing is sent and the prompt toast appears at
        // once.
        type(n, R.id.etNotice, "   ");
        right(n);
        assertEquals("请输入群公告", toast());
        type(n, R.id.etNotice, "每晚十点打卡");
        right(n);
        // The screen finishes only after the backend accepts the notice.
        AppRun.until(n::isFinishing);
        assertEquals("群公告设置成功", toast());
        assertEquals("每晚十点打卡", g.notice);
    }

    @Test
    public void grp08_membersWaitingToJoin() throws Exception {
        String owner = AppRun.newUser(), waiting = AppRun.newUser();
        GroupOps.Group g = group(owner, AppRun.newUser());
        // Puts a user on the waiting list without making them a member, so the count below stays
        // at "2成员".
        GroupOps.await(g, waiting);
        GroupDetailAct a = detail(AppRun.login(owner), g);
        assertEquals("2成员", text(a, R.id.tvPeopleCount));
        WaitInGroupListAct w = tap(a, R.id.layWaitInGroup, WaitInGroupListAct.class);
        AppRun.until(() -> w.getMlist().size() == 1);
        assertEquals(user(waiting).nickname, w.getMlist().get(0).getNickname());
        // the older waiting list (nothing in the app opens it any more) lists them too
        WaitInGroupAct older = start(WaitInGroupAct.class, new Intent(w, WaitInGroupAct.class));
        ListView lv = ((com.km.nationalcard.widget.ContactsView) older.findViewById(R.id.contacts_view)).getListView();
        AppRun.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        assertEquals(user(waiting).nickname, lv.getAdapter().getItem(0));
    }

    @Test
    public void grp08_mistake_waitingListPagesOnPullUp() throws Exception {
        String owner = AppRun.newUser();
        GroupOps.Group g = group(owner, AppRun.newUser());
        // 21 waiting users are one more than the first page holds.
        for (int i = 0; i < 21; i++) GroupOps.await(g, AppRun.newUser());
        WaitInGroupListAct w = tap(detail(AppRun.login(owner), g), R.id.layWaitInGroup, WaitInGroupListAct.class);
        // The first load shows 20 users.
        AppRun.until(() -> w.getMlist().size() == 20);
        // Calling onRefresh with false is the pull-up path and asks for the next page.
        w.onRefresh(w.findViewById(R.id.mulvList), false);
        AppRun.until(() -> w.getMlist().size() == 21);
        // The second page adds exactly one user. The distinct-id check fails if the pages overlap
        // and the list shows anyone twice.
        assertEquals(21, w.getMlist().stream().map(u -> u.getUserId()).distinct().count());
    }

    @Test
    public void grp09_editGroupNameAndIntro() throws Exception {
        String owner = AppRun.newUser();
        GroupOps.Group g = group(owner, AppRun.newUser());
        GroupDetailAct a = detail(AppRun.login(owner), g);
        right(a);
        EditGroupInfoAct e = AppRun.next(a, EditGroupInfoAct.class);
        // A name of one space is rejected like an empty one.
        type(e, R.id.etName, " ");
        right(e);
        assertEquals("请输入群名称", toast());
        type(e, R.id.etName, "夜跑群");
        type(e, R.id.etIntroduce, "一起跑步");
        // Opens the photo choice dialog.
        e.findViewById(R.id.fltTakePhoto).performClick();
        // Robolectric resolves no gallery on its own. Registering one for this ACTION_PICK intent
        // lets the screen find a picker for it.
        Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        android.content.pm.ResolveInfo gallery = new android.content.pm.ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(e.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        // Chooses "from photos", which starts the pick for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.picture_btnPhoto).performClick();
        // Writes a real 8x8 JPEG to the cache directory so the screen has a readable image file to
        // upload.
        java.io.File jpg = new java.io.File(e.getCacheDir(), "g.jpg");
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(jpg)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
        }
        // Answers the pending pick with the file's Uri, as the gallery would.
        shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(jpg)));
        right(e);
        AppRun.until(e::isFinishing);
        // After saving, the backend stores a .jpg photo path and the new name and intro, and the
        // IM group is renamed as well.
        assertTrue(g.photo.endsWith(".jpg"));
        assertEquals("夜跑群", g.name);
        assertEquals("一起跑步", g.introduction);
        assertEquals("夜跑群", ImServer.group(g.jpChatRoomId).getGroupName());
    }

    @Test
    public void grp10_dissolveGroup() throws Exception {
        String owner = AppRun.newUser();
        GroupOps.Group g = group(owner, AppRun.newUser());
        GroupDetailAct a = detail(AppRun.login(owner), g);
        right(a);
        EditGroupInfoAct e = AppRun.next(a, EditGroupInfoAct.class);
        e.findViewById(R.id.layDissmiss).performClick();
        // Cancelling the confirmation leaves the group in the store.
        ShadowDialog.getLatestDialog().findViewById(R.id.jmui_cancel_btn).performClick();
        assertTrue(BackendServer.store().grp.groups.containsKey(g.id));
        e.findViewById(R.id.layDissmiss).performClick();
        // Confirming dissolves the group, and the screen then starts another activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.jmui_commit_btn).performClick();
        AppRun.until(() -> shadowOf(e).peekNextStartedActivity() != null);
        assertEquals("本群解散成功", toast());
        assertFalse(BackendServer.store().grp.groups.containsKey(g.id));
        // The IM group conversation is removed as well.
        assertNull(JMessageClient.getGroupConversation(g.jpChatRoomId));
        AppRun.next(e, MainActivity.class);
        // After dissolving, the owner's locked balance reads 100, the amount the pool held.
        assertEquals(new BigDecimal("100"), user(owner).wallet.balanceLock);
    }

    @Test
    public void grp11_upgradeGroupLevel() throws Exception {
        String owner = AppRun.newUser();
        // Both members are registered with the owner's invitation code.
        GroupOps.Group g = group(owner, invitee(owner), invitee(owner));
        MainActivity main = AppRun.login(owner);
        // The upgrade button opens the web upgrade page, and the upgrade itself is then driven
        // through the backend call below.
        tap(detail(main, g), R.id.tvUpgrade, GroupWebUpgradeAct.class);
        // the web page upgrades through the server; the native level screen shows the result
        assertEquals("0000", BackendServer.call("groupUpLevel", user(owner).token, "level", 1).get("res_code").getAsString());
        GroupUpgradeAct u = start(GroupUpgradeAct.class, new Intent(main, GroupUpgradeAct.class));
        AppRun.until(() -> u.getPage() != null);
        assertEquals("Lv1", text(u, R.id.tvGroupLevel));
        // In the same setup, asking for level 2 returns res_code 506003.
        assertEquals("506003", BackendServer.call("groupUpLevel", user(owner).token, "level", 2).get("res_code").getAsString());
    }

    @Test
    public void grp12_report() throws Exception {
        String owner = AppRun.newUser();
        GroupOps.Group g = group(owner, AppRun.newUser());
        ReportAct r = tap(detail(AppRun.login(owner), g), R.id.layReport, ReportAct.class);
        ((ListView) r.findViewById(R.id.lvReportReason)).performItemClick(null, 3, 3);
        assertEquals("举报成功", toast());
        assertTrue(r.isFinishing());
    }

    @Test
    public void grp13_groupWalletNeedsGrowthValue() throws Exception {
        String owner = AppRun.newUser();
        GroupOps.Group g = group(owner, AppRun.newUser());
        // Growth value 40 is under the 100 named in the tip, so the lucky packet button shows the
        // dialog and starts no screen.
        user(owner).exp = 40;
        GroupWalletAct w = wallet(owner, g);
        assertEquals("100", text(w, R.id.tvMoney));
        w.findViewById(R.id.btnLuckRedp).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertNotNull(find(tip.getWindow().getDecorView(), "成长值不足100,暂时无法使用社群红包功能"));
        assertNull(shadowOf(w).peekNextStartedActivity());
    }

    @Test
    public void grp14_luckyRedPacketFromPool() throws Exception {
        String owner = AppRun.newUser(), member = AppRun.newUser();
        GroupOps.Group g = group(owner, member);
        RedPacketPoolAct p = tap(wallet(owner, g), R.id.btnLuckRedp, RedPacketPoolAct.class);
        // Deletes the owner's group conversation before sending. The member still finds the packet
        // message afterwards.
        JMessageClient.deleteGroupConversation(g.jpChatRoomId);
        type(p, R.id.etPower, "10");
        p.findViewById(R.id.btnSend).performClick();
        // An amount without a count is rejected before any request is made.
        assertEquals("请输入红包个数", toast());
        type(p, R.id.etNum, "1");
        p.findViewById(R.id.btnSend).performClick();
        AppRun.until(() -> p.findViewById(R.id.passWordLayout) != null);
        pay(p, "123456");
        AppRun.until(() -> "发送成功".equals(toast()));
        // 100 - 10 leaves 90.00. BigDecimal.equals compares scale, so the expected value needs
        // both decimals.
        assertEquals(new BigDecimal("90.00"), g.balanceLock);
        // Logs the IM client in as the member and reads the group's newest message from that side.
        JMessageClient.login(user(member).jpushName, user(member).jpushPwd, null);
        Message m = JMessageClient.getGroupConversation(g.jpChatRoomId).getLatestMessage();
        assertEquals("redPocket", m.getContent().getStringExtra("redPocket"));
        assertEquals("10", m.getContent().getStringExtra("money"));
    }

    @Test
    public void grp15_incentiveRedPacketToOneMember() throws Exception {
        String owner = AppRun.newUser(), member = AppRun.newUser();
        GroupOps.Group g = group(owner, member);
        IncentiveBonusAct b = tap(wallet(owner, g), R.id.btnVipRedp, IncentiveBonusAct.class);
        type(b, R.id.etPower, "5");
        b.findViewById(R.id.btnSend).performClick();
        assertEquals("请选择激励对象", toast());
        b.findViewById(R.id.layChooseOb).performClick();
        // Keeps the for-result intent before AppRun.next takes the started activity, because the
        // result is delivered back against it.
        Intent asked = shadowOf(b).peekNextStartedActivityForResult().intent;
        ChooseInbsObjectAct c = AppRun.next(b, ChooseInbsObjectAct.class);
        AppRun.until(() -> ((ListView) c.findViewById(R.id.lvMember)).getAdapter() != null);
        ((ListView) c.findViewById(R.id.lvMember)).performItemClick(null, 0, 0);
        // Robolectric does not pass results between activities, so the chooser's result code and
        // intent are fed back by hand.
        shadowOf(b).receiveResult(asked, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals(user(member).nickname, text(b, R.id.tvChooseName));
        b.findViewById(R.id.btnSend).performClick();
        AppRun.until(() -> b.findViewById(R.id.passWordLayout) != null);
        pay(b, "123456");
        AppRun.until(() -> "发送成功".equals(toast()));
        // 100 - 5 leaves 95.00 in the pool.
        assertEquals(new BigDecimal("95.00"), g.balanceLock);
        JsonObject list = BackendServer.call("groupPersonalRedPacketList", user(member).token);
        // The member's personal packet list shows the 5 as "5.00".
        assertEquals("5.00", list.getAsJsonArray("res_data").get(0).getAsJsonObject().get("money").getAsString());
    }

    @Test
    public void grp16_poolLedgerByMonthAndType() throws Exception {
        String owner = AppRun.newUser();
        GroupOps.Group g = group(owner, AppRun.newUser(), AppRun.newUser());
        // Opens FirstAct only so that ComUtil's transaction types are present before the ledger's
        // type picker is used.
        FirstAct first = Robolectric.buildActivity(FirstAct.class).setup().get();
        AppRun.until(() -> ComUtil.Companion.getTransationType(first) != null);
        while (shadowOf(first).getNextStartedActivity() != null) ; // what the welcome screen asked for (permissions)
        GroupWalletAct w = wallet(owner, g);
        // Pays 20 out of the pool in two shares. With the 100 funding, the ledger has two rows:
        // income 100 and outgoing 20.
        lucky(owner, "20", 2);
        RedPacketRecordAct r = tap(w, com.hy.frame.R.id.hy_header_right_txt, RedPacketRecordAct.class);
        AppRun.until(() -> r.getMlist().size() == 2);
        assertEquals("收入：100", text(r, R.id.tvIn));
        assertEquals("支出：20", text(r, R.id.tvOut));
        r.findViewById(R.id.tvType).performClick();
        ViewGroup root = r.findViewById(R.id.activity_rootview);
        // The type picker is the last child of the root view, so the search skips any ledger row
        // with the same text.
        find(root.getChildAt(root.getChildCount() - 1), "群红包-发出").performClick(); // in the type picker, not in a row
        AppRun.until(() -> r.getMlist().size() == 1);
        assertEquals(95, r.getMlist().get(0).getType());
    }

    @Test
    public void grp16_mistake_ledgerPagesOnPullUp() throws Exception {
        // The owner comes from MeTest.login(null).
        String owner = MeTest.login(null);
        GroupWalletAct w = wallet(owner, group(owner, AppRun.newUser()));
        // Eleven payments of 1, plus the pool funding, make 12 ledger records.
        for (int i = 0; i < 11; i++) lucky(owner, "1", 1);
        RedPacketRecordAct r = tap(w, com.hy.frame.R.id.hy_header_right_txt, RedPacketRecordAct.class);
        // The first page shows 10 records.
        AppRun.until(() -> r.getMlist().size() == 10);
        MyUseListView list = r.findViewById(R.id.mulvList);
        // A full first page keeps pull-up enabled. Without it the remaining records could not be
        // reached.
        assertTrue("a full first page leaves pull-up on", list.getPullUpRefresh());
        r.onRefresh(list, false);
        // Pulling up loads the remaining 2, giving 12 in all.
        AppRun.until(() -> r.getMlist().size() == 12);
    }

    @Test
    public void grp17_grabLuckyRedPacket() throws Exception {
        String owner = AppRun.newUser(), member = AppRun.newUser();
        GroupOps.Group g = group(owner, member, AppRun.newUser());
        // Delivers the owner's packet message into the group as an incoming message, with a real
        // paid order behind it.
        JMessageClient.simulateIncomingGroup(g.jpChatRoomId, user(owner).jpushName, packet(lucky(owner, "20", 2), owner, "20"), false);
        int[] grabs = {0};
        BackendServer.Handler rob = BackendServer.HANDLERS.get("robGroupRedPacket");
        // Wraps the grab handler to count calls and then delegates to the original. The finally
        // block restores it so later tests use the original handler.
        BackendServer.HANDLERS.put("robGroupRedPacket", c -> { grabs[0]++; return rob.handle(c); });
        try {
            ChatRoomActivity chat = room(AppRun.login(member), g);
            RedPacketAct r = bubble(chat, RedPacketAct.class);
            // Waits for ivClose to turn INVISIBLE before interacting. grp18 and grp19 wait for the
            // same state.
            AppRun.until(() -> r.findViewById(R.id.ivClose).getVisibility() == View.INVISIBLE);
            r.findViewById(R.id.btnReceive).performClick();
            assertEquals(View.VISIBLE, r.findViewById(R.id.tvHasMob).getVisibility());
            assertTrue(user(member).wallet.inspire.signum() > 0);
            // The amount shown may contain thousands separators, so commas are removed before
            // comparing it with the member's credited amount.
            assertEquals(0, user(member).wallet.inspire.compareTo(new BigDecimal(text(r, R.id.tvMoney).replace(",", ""))));
            // opened again: the amount already grabbed, and no second grab
            RedPacketAct again = bubble(chat, RedPacketAct.class);
            // Reopening shows the "already deposited" text and the same amount.
            AppRun.until(() -> "已存入钱包-社群激励".equals(text(again, R.id.tvHasMob)));
            assertEquals(text(r, R.id.tvMoney), text(again, R.id.tvMoney));
            // Exactly one grab request reached the backend across both openings.
            assertEquals(1, grabs[0]);
        } finally {
            BackendServer.HANDLERS.put("robGroupRedPacket", rob);
        }
    }

    @Test
    public void grp18_whoGrabbedAndExpiredPacket() throws Exception {
        String owner = AppRun.newUser(), member = AppRun.newUser();
        GroupOps.Group g = group(owner, member, AppRun.newUser());
        String order = lucky(owner, "20", 2);
        JMessageClient.simulateIncomingGroup(g.jpChatRoomId, user(owner).jpushName, packet(order, owner, "20"), false);
        RedPacketAct r = bubble(room(AppRun.login(member), g), RedPacketAct.class);
        AppRun.until(() -> r.findViewById(R.id.ivClose).getVisibility() == View.INVISIBLE);
        RedPacketDetailsAct d = tap(r, R.id.tvLookDetail, RedPacketDetailsAct.class);
        // By now one of the two shares is claimed, and the list has one row.
        AppRun.until(() -> text(d, R.id.tvShowDetail).startsWith("已领取1/2个"));
        assertEquals(1, ((ListView) d.findViewById(R.id.lvMobRedPacket)).getAdapter().getCount());
        try {
            // Moves the backend clock 25 hours ahead. The finally block puts it back to the real
            // time.
            BackendServer.setClock(System.currentTimeMillis() + 25 * 3600 * 1000L);
            // the details as a member's view (FLAG2 0) shows them
            RedPacketStatu s = new RedPacketStatu();
            s.setOrderNo(order);
            // Opens the details directly with a status that carries only the order number, in the
            // member view (FLAG2 = 0).
            start(RedPacketDetailsAct.class, extras(new Intent(r, RedPacketDetailsAct.class), F, s, F2, 0));
            AppRun.until(() -> "该红包已过期".equals(toast()));
            // The expired packet's unclaimed remainder returns to the pool. 100 - 20 + (20 -
            // grabbed) equals 100 - grabbed.
            assertEquals(new BigDecimal("100").subtract(user(member).wallet.inspire), g.balanceLock);
        } finally {
            BackendServer.setClock(System.currentTimeMillis());
        }
    }

    @Test
    public void grp19_personalRedPacketStatus() throws Exception {
        String from = AppRun.newUser(), to = AppRun.newUser();
        // Sets up the sender the way the group helper sets up an owner and gives them a locked
        // balance of 50 to pay from.
        Store.User s = user(from);
        s.payPwd = "123456";
        s.userType |= 0x80;
        s.wallet.balanceLock = new BigDecimal("50");
        // Creates a friend packet of 8 for the recipient's jpushName and returns its order number.
        String order = BackendServer.call("generateFriendRedPacket", token(from), "jpushName", user(to).jpushName, "money", "8", "remarks", "早起加油", "status", 0).get("res_data").getAsString();
        BackendServer.call("payPwdCheck", token(from), "order", order, "payPwd", "123456");
        MainActivity main = AppRun.login(to);
        // Delivers the packet as an incoming one-to-one message from the sender.
        JMessageClient.simulateIncoming(s.jpushName, packet(order, from, "8"));
        // Opens the chat with the target, app key and title extras that ChatActivity reads.
        ChatActivity chat = start(ChatActivity.class, new Intent(main, ChatActivity.class).putExtra(JGApplication.Companion.getTARGET_ID(), s.jpushName)
                .putExtra(JGApplication.Companion.getTARGET_APP_KEY(), Config.CONFIG_JPUSH_APPKEY).putExtra(JGApplication.Companion.getCONV_TITLE(), s.nickname));
        RedPacketAct r = bubble(chat, RedPacketAct.class);
        AppRun.until(() -> r.findViewById(R.id.ivClose).getVisibility() == View.INVISIBLE);
        PersonalRedPacketDetailAct d = tap(r, R.id.tvLookDetail, PersonalRedPacketDetailAct.class);
        // The receiver row appears once the details have loaded.
        AppRun.until(() -> d.findViewById(R.id.layUser).getVisibility() == View.VISIBLE);
        assertEquals(user(to).nickname, text(d, R.id.tvUser));
        assertEquals("已存入钱包-挑战金", text(d, R.id.tvSaveTo));
        // The recipient's locked balance reads 8.00 after the packet.
        assertEquals(new BigDecimal("8.00"), user(to).wallet.balanceLock);
    }

    @Test
    public void me09_fiveWrongTradePasswordsLockPayment() throws Exception {
        String owner = AppRun.newUser();
        GroupOps.Group g = group(owner, AppRun.newUser());
        RedPacketPoolAct b = tap(wallet(owner, g), R.id.btnLuckRedp, RedPacketPoolAct.class);
        type(b, R.id.etPower, "5");
        type(b, R.id.etNum, "1");
        b.findViewById(R.id.btnSend).performClick();
        AppRun.until(() -> b.findViewById(R.id.passWordLayout) != null);
        // Wrong passwords 654321 to 654325. After each one the remaining count drops from 4 to 1,
        // and the fifth locks payment.
        for (int i = 1; i <= 5; i++) {
            pay(b, "65432" + i);
            final int n = i;
            AppRun.until(() -> text(b, R.id.tvErrorCount).contains(n < 5 ? "还可输入" + (5 - n) + "次" : "锁定"));
        }
        // Once locked, the "forgot password" link is hidden.
        assertEquals(View.GONE, b.findViewById(R.id.tvForgetPw).getVisibility());
        // Even the correct password is refused while locked, so the pool stays at 100.
        pay(b, "123456");
        AppRun.until(() -> text(b, R.id.tvErrorCount).startsWith("交易密码已锁定"));
        assertEquals(new BigDecimal("100"), g.balanceLock);
    }

    @Test
    public void me09_tradePasswordConfirmsPayment() throws Exception {
        String owner = AppRun.newUser();
        GroupOps.Group g = group(owner, AppRun.newUser(), AppRun.newUser());
        RedPacketPoolAct p = tap(wallet(owner, g), R.id.btnLuckRedp, RedPacketPoolAct.class);
        type(p, R.id.etPower, "10");
        type(p, R.id.etNum, "2");
        p.findViewById(R.id.btnSend).performClick();
        AppRun.until(() -> p.findViewById(R.id.passWordLayout) != null);
        PassWordLayout l = p.findViewById(R.id.passWordLayout);
        // Five digits keep btnPay disabled.
        for (char ch : "12345".toCharArray()) l.addPwd(ch);
        assertFalse(p.findViewById(R.id.btnPay).isEnabled());
        // The sixth digit makes 123450, a wrong password, so the first error shows four tries
        // left.
        l.addPwd('0');
        p.findViewById(R.id.btnPay).performClick();
        AppRun.until(() -> p.findViewById(R.id.tvErrorCount).getVisibility() == View.VISIBLE);
        assertEquals("交易密码错误，还可输入4次", text(p, R.id.tvErrorCount));
        // "Forgot password" stays visible while tries remain.
        assertEquals(View.VISIBLE, p.findViewById(R.id.tvForgetPw).getVisibility());
        assertEquals(new BigDecimal("100"), g.balanceLock);
        pay(p, "123456");
        AppRun.until(() -> "发送成功".equals(toast()));
        // The correct password then pays 10, leaving 90.00.
        assertEquals(new BigDecimal("90.00"), g.balanceLock);
    }
}
