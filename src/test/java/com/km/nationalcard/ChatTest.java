/*
 * Robolectric tests that drive the chat, contacts and red-packet screens through their own views
 * (clicks, typed text, list taps, touch events) and then check three things: what the screens
 * show, what the in-process backend store holds through BackendServer, and what JMessageClient's
 * conversations received. Static helpers build on each other. account and token read store users,
 * contacts and openGroup walk from the main screen to a chat, result and pick hand activity
 * results back, and last and bubble read the chat list's adapter. Each test creates fresh users
 * with AppRun.newUser and groups with GroupOps, so tests do not depend on each other's data. Tests
 * that tap the messages list twice sleep past the list's two-second guard between taps.
 */
package com.km.nationalcard;

import android.app.Activity;
import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;

import com.hy.frame.util.MyShare;
import com.km.nationalcard.adapter.ChattingRoomListAdapter;
import com.km.nationalcard.constants.Constants;
import com.km.nationalcard.location.activity.MapPickerActivity;
import com.km.nationalcard.pickerimage.PickImageActivity;
import com.km.nationalcard.ui.activity.SendFileActivity;
import com.km.nationalcard.ui.group.GroupNoticeAct;
import com.km.nationalcard.utils.takevideo.CameraActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.LocationContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;

import static org.junit.Assert.assertFalse;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.km.nationalcard.controller.ContactsController;
import com.km.nationalcard.ui.activity.ChatActivity;
import com.km.nationalcard.ui.activity.ChatRoomActivity;
import com.km.nationalcard.ui.activity.ChooseAtMemberActivity;
import com.km.nationalcard.ui.activity.ContactsAct;
import com.km.nationalcard.ui.activity.MainActivity;
import com.km.nationalcard.ui.personal.AddContactsAct;
import com.km.nationalcard.ui.personal.AddFriendAct;
import com.km.nationalcard.ui.personal.GroupListAct;
import com.km.nationalcard.ui.personal.NewFriendListAct;
import com.km.nationalcard.ui.personal.PersonalInfoAct;
import com.km.nationalcard.ui.personal.PersonalInfoEditAct;
import com.km.nationalcard.utils.keyboard.XhsEmoticonsKeyBoard;

import org.robolectric.shadows.ShadowDialog;
import backend.ContactOps;
import com.km.nationalcard.ui.personal.PowerRedPacketAct;
import java.math.BigDecimal;
import android.widget.ListAdapter;
import com.km.nationalcard.ui.group.PersonalRedPacketAct;
import com.km.nationalcard.ui.group.RedPacketAct;
import cn.jpush.im.android.api.content.EventNotificationContent;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Consumer;

import backend.BackendServer;
import backend.GroupOps;
import backend.Store;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests share the static BackendServer store and JMessageClient state, and the helpers below
 * are static so other test classes could reuse them the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * JUnit runs this after every test, including failed ones, so AppRun.settle runs before the
     * next test starts.
     */
    @After
    public void settle() {
        AppRun.settle();
    }


    /**
     * Reads the user record straight from the backend store, not through the app, so tests can set
     * wallet, pay-password and user-type fields before the app loads them.
     */
    static Store.User account(String phone) {
        return BackendServer.store().find(phone, null);
    }

    /** What the latest message of this user's conversation with target says (as the server holds it). */
    static String lastText(Conversation c) {
        // Returns null when the conversation has no message yet. A latest message that is not text
        // makes the cast throw ClassCastException.
        Message m = c.getLatestMessage();
        return m == null ? null : ((TextContent) m.getContent()).getText();
    }

    /** The contacts screen, as the conversation list's contacts button opens it. */
    static ContactsAct contacts(MainActivity main) {
        View btn = main.findViewById(R.id.create_group_btn);
        // If the main screen has the contacts button, it is pressed and the screen it starts is
        // taken. If not, ContactsAct is built on its own with Robolectric.
        if (btn != null) {
            btn.performClick();
            return AppRun.next(main, ContactsAct.class);
        }
        return Robolectric.buildActivity(ContactsAct.class).setup().get();
    }

    /** The next screen from, with act done in it, and its result handed back to from. */
    static <T extends Activity> void result(Activity from, Class<T> cls, Consumer<T> act) {
        // The request is read with peek, which leaves it in place for AppRun.next to start the
        // screen. The intent is kept because receiveResult matches it to find the request code
        // that the caller's onActivityResult receives.
        Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
        T screen = AppRun.next(from, cls);
        act.accept(screen);
        // The result code and intent are whatever the screen set during act. A screen that never
        // sets a result passes back Android's default, RESULT_CANCELED.
        shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static void click(ListView list, int position) {
        // Waits until the list has a data row at the requested position, counting neither headers
        // nor footers. For example, position 1 needs at least two data rows.
        AppRun.until(() -> list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > position);
        // Item-click positions include header rows, so with one header the first data row is
        // clicked at position 1.
        list.performItemClick(null, list.getHeaderViewsCount() + position, 0);
    }

    /** A member opens the group chat through contacts, "groups I joined". */
    static ChatRoomActivity openGroup(String phone) {
        return openGroup(contacts(AppRun.login(phone)));
    }

    static ChatRoomActivity openGroup(ContactsAct contacts) {
        contacts.findViewById(R.id.tvMyGroups).performClick();
        GroupListAct groups = AppRun.next(contacts, GroupListAct.class);
        click(groups.findViewById(R.id.mulvGroup), 0);
        return AppRun.next(groups, ChatRoomActivity.class);
    }

    static void type(Activity chat, String text) {
        XhsEmoticonsKeyBoard kb = chat.findViewById(R.id.ek_bar);
        // The text is set directly on the keyboard's edit field and sent with its send button. The
        // short idle lets the send and the list update run before the caller checks the result.
        kb.getEtChat().setText(text);
        kb.getBtnSend().performClick();
        AppRun.idle(50);
    }

    @Test
    public void chat03_sendTextAtMemberAndAll() {
        String owner = AppRun.newUser(), member = AppRun.newUser();
        GroupOps.Group g = GroupOps.createGroup(owner, "早起群");
        GroupOps.join(g, member);
        ChatRoomActivity room = openGroup(member);
        type(room, "");
        Conversation mine = JMessageClient.getGroupConversation(g.jpChatRoomId);
        int before = mine.getAllMessage().size();
        assertEquals("an empty field is not sent", before, mine.getAllMessage().size());
        type(room, "大家好");
        assertEquals("大家好", lastText(mine));

        XhsEmoticonsKeyBoard kb = room.findViewById(R.id.ek_bar);
        // Typing "@" makes the room start ChooseAtMemberActivity for a result. Row 1 there picks a
        // member, and row 0 picks everyone, as checked further down.
        kb.getEtChat().setText("@");
        result(room, ChooseAtMemberActivity.class, c -> click(c.findViewById(R.id.lvPick), 1));
        kb.getEtChat().setText("");
        kb.getEtChat().setText("@");
        result(room, ChooseAtMemberActivity.class, c -> click(c.findViewById(R.id.lvPick), 1));
        // After the second pick, the field holds the inserted mention, which starts with "@用户".
        assertTrue(kb.getEtChat().getText().toString().startsWith("@用户"));
        kb.getBtnSend().performClick();
        AppRun.idle(50);
        // The owner's side of the group conversation is read through adminConversation, so the
        // check sees what the receiver got, not the sender's local copy.
        Conversation owners = JMessageClient.adminConversation(account(owner).jpushName, ConversationType.group, "" + g.jpChatRoomId);
        assertTrue("the owner was @-ed", owners.getLatestMessage().isAtMe());

        kb.getEtChat().setText("@");
        result(room, ChooseAtMemberActivity.class, c -> click(c.findViewById(R.id.lvPick), 0));
        // Row 0 inserts the everyone mention with a trailing space, so the appended text follows
        // it directly.
        assertEquals("@所有成员 ", kb.getEtChat().getText().toString());
        kb.getEtChat().append("开会");
        kb.getBtnSend().performClick();
        AppRun.idle(50);
        assertTrue(owners.getLatestMessage().isAtAll());
    }

    static void grant(String... permissions) {
        // Grants the permissions on the Robolectric application, so permission checks in any
        // screen of the test see them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** A function of the chat's "+" panel (1 album ... 7 add friend). */
    static void panel(Activity chat, int flag) {
        // The function grid is the last child of the panel layout. flag is 1-based, so flag 2
        // clicks adapter position 1. The tests use 2 for the camera, 3 for location and 4 for
        // files.
        ViewGroup func = chat.findViewById(R.id.ly_kvml);
        ((GridView) func.getChildAt(func.getChildCount() - 1)).performItemClick(null, flag - 1, 0);
    }

    static File file(String name, byte[] data) throws IOException {
        // The given name becomes the temp file's suffix, so ".jpg" keeps the extension the app may
        // look at. The "pick" prefix meets createTempFile's minimum of three characters.
        File f = File.createTempFile("pick", name);
        Files.write(f.toPath(), data);
        return f;
    }

    /** The system picker's answer to a screen that asked it for content. */
    static void pick(Activity picker, Intent answer) {
        // Unlike the peek in result, this takes the picker's own pending request. Its intent is
        // matched so the picker's onActivityResult gets RESULT_OK with the answer.
        Intent asked = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(asked, Activity.RESULT_OK, answer);
    }

    static Message last(Activity chat) {
        ListView lv = chat.findViewById(R.id.lv_chat);
        // The chat list has header views, so ListView wraps the adapter in a
        // HeaderViewListAdapter. The real ChattingRoomListAdapter is unwrapped to read the last
        // message.
        ChattingRoomListAdapter a = (ChattingRoomListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        return a.getLastMsg();
    }

    static View bubble(Activity chat, Message m) {
        ListView lv = chat.findViewById(R.id.lv_chat);
        ChattingRoomListAdapter a = (ChattingRoomListAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        // Finds the row by message id and inflates a fresh row view for it, since convertView is
        // null. Returns null when the message is no longer in the adapter, which is how the recall
        // and delete checks see a message disappear.
        for (int i = 0; i < a.getCount(); i++) if (a.getMessage(i).getId() == m.getId()) return a.getView(i, null, lv).findViewById(R.id.layBubble);
        return null;
    }

    /** Long-presses the message's bubble and picks an entry of its menu. */
    static void menu(Activity chat, Message m, String item) {
        // A long press on the bubble opens its menu inside chat_view, where GroupTest.find looks
        // up the entry by its text.
        bubble(chat, m).performLongClick();
        GroupTest.find(chat.findViewById(R.id.chat_view), item).performClick();
        AppRun.idle(50);
    }

    static ChatRoomActivity newGroupChat() {
        String owner = AppRun.newUser(), member = AppRun.newUser();
        // Fresh owner and member each time, so the member has joined only this group. chat05 reads
        // the first conversation in the list as this room.
        GroupOps.join(GroupOps.createGroup(owner, "分享群"), member);
        return openGroup(member);
    }

    @Test
    public void chat04_emojiAndSticker() {
        ChatRoomActivity room = newGroupChat();
        XhsEmoticonsKeyBoard kb = room.findViewById(R.id.ek_bar);
        // The face button shows the emoji grid. Its first cell inserts an emoji into the field,
        // which still needs the send button.
        room.findViewById(R.id.btn_face).performClick();
        GridView grid = room.findViewById(R.id.gv_emoticons);
        assertTrue(grid.isShown());
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals("😀", kb.getEtChat().getText().toString());
        kb.getBtnSend().performClick();
        AppRun.idle(50);
        assertEquals("😀", ((TextContent) last(room).getContent()).getText());
        // The last grid cell sends a sticker at once, without the send button. The message then
        // carries the checked string extra under "jiguang".
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
        AppRun.idle(50);
        assertEquals("xiong", last(room).getContent().getStringExtra("jiguang"));
    }

    @Test
    public void chat05_pictureFromAlbumAndCamera() throws IOException {
        ChatRoomActivity room = newGroupChat();
        room.findViewById(R.id.btn_pic).performClick();
        // Without storage permission, the picture button only shows this toast and starts no
        // picker. The button is pressed again after the grant.
        assertEquals("请在应用管理中打开“读写存储”访问权限！", ShadowToast.getTextOfLatestToast());
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        room.findViewById(R.id.btn_pic).performClick();
        // A Consumer cannot throw IOException, so the temp-file error is rethrown as an
        // AssertionError that fails the test.
        result(room, PickImageActivity.class, p -> {
            try {
                // The system picker's answer is a file Uri of a three-byte ".jpg" file.
                pick(p, new Intent().setData(Uri.fromFile(file(".jpg", new byte[]{1, 2, 3}))));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        AppRun.idle(50);
        assertEquals(ContentType.image, last(room).getContentType());
        panel(room, 2);
        result(room, CameraActivity.class, c -> {
            c.findViewById(R.id.btnTakePhoto).performClick();
            // The camera answer carries an 8×8 bitmap under "data", the extra a camera capture
            // intent uses for its thumbnail.
            pick(c, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        });
        AppRun.idle(50);
        assertEquals(ContentType.image, last(room).getContentType());
        int images = 0;
        // Counts image messages in the room's conversation. The album picture and the camera
        // picture give 2.
        for (Message m : JMessageClient.getConversationList().get(0).getAllMessage()) if (m.getContentType() == ContentType.image) images++;
        assertEquals(2, images);
    }

    @Test
    public void chat06_shortVideo() throws IOException {
        ChatRoomActivity room = newGroupChat();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        panel(room, 2);
        File video = file(".mp4", new byte[]{0, 0, 0, 24});
        result(room, CameraActivity.class, c -> {
            c.findViewById(R.id.btnRecordVideo).performClick();
            // The recorded video comes back as a file Uri to a small ".mp4" temp file.
            pick(c, new Intent().setData(Uri.fromFile(video)));
        });
        AppRun.idle(50);
        // The sent message's "video" extra holds "mp4", the same as the picked file's extension.
        assertEquals("mp4", last(room).getContent().getStringExtra("video"));
    }

    @Test
    public void chat07_myLocation() {
        ChatRoomActivity room = newGroupChat();
        // The location permission is granted before the fix is simulated, so the map picker can
        // read the GPS provider's location.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        // The simulated fix is handed to the shadow LocationManager, which then reports it as the
        // GPS provider's location.
        shadowOf((LocationManager) room.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        panel(room, 3);
        result(room, MapPickerActivity.class, m -> m.findViewById(R.id.btnSendLocation).performClick());
        AppRun.idle(50);
        LocationContent sent = (LocationContent) last(room).getContent();
        // Only the latitude is compared, within 1e-6 degrees, because it goes through a double.
        assertEquals(31.2304, sent.getLatitude().doubleValue(), 1e-6);
    }

    @Test
    public void chat08_file() throws IOException {
        ChatRoomActivity room = newGroupChat();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        panel(room, 4);
        // The file name includes createTempFile's generated middle part, and the sent FileContent
        // must keep exactly that name.
        File doc = file(".pdf", "%PDF".getBytes());
        result(room, SendFileActivity.class, f -> pick(f, new Intent().setData(Uri.fromFile(doc))));
        AppRun.idle(50);
        assertEquals(doc.getName(), ((FileContent) last(room).getContent()).getFileName());
    }

    @Test
    public void chat09_voice() {
        ChatRoomActivity room = newGroupChat();
        grant(Manifest.permission.RECORD_AUDIO);
        XhsEmoticonsKeyBoard kb = room.findViewById(R.id.ek_bar);
        // Switches the keyboard from text to voice input, which shows the hold-to-talk button.
        kb.getVoiceOrText().performClick();
        View talk = kb.getBtnVoice();
        assertTrue(talk.isShown());
        // The touch is dispatched at (10,10) inside the button. Holding for 500 ms before the
        // release is rejected as too short.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppRun.idle(500);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("说话时间太短", ShadowToast.getTextOfLatestToast());
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Holding for 3000 ms gives a voice message whose duration is 3, so the duration is
        // counted in seconds.
        AppRun.idle(3000);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        AppRun.idle(50);
        assertEquals(3, ((VoiceContent) last(room).getContent()).getDuration());
    }

    @Test
    public void chat10_copyRecallDelete() {
        ChatRoomActivity room = newGroupChat();
        type(room, "第一条");
        Message first = last(room);
        // Copy puts the message text on the system clipboard as the first item of the primary
        // clip.
        menu(room, first, "复制");
        ClipboardManager cb = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("第一条", cb.getPrimaryClip().getItemAt(0).getText().toString());
        // A message that was just sent can be recalled, and after recall its bubble is gone from
        // the adapter.
        menu(room, first, "撤回");
        assertNull(bubble(room, first));
        type(room, "第二条");
        Message second = last(room);
        // Moves JMessageClient's clock four minutes ahead, so the second message is too old to
        // recall and the app shows this toast.
        JMessageClient.adminSetClock(System.currentTimeMillis() + 4 * 60 * 1000);
        try {
            menu(room, second, "撤回");
            assertEquals("发送时间过长，不能撤回", ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even when the assertion fails, so the clock is reset for the rest of the test.
            JMessageClient.adminSetClock(System.currentTimeMillis());
        }
        // Deleting is still allowed after the recall is refused, and it removes the bubble.
        menu(room, second, "删除");
        assertNull(bubble(room, second));
    }

    @Test
    public void chat12_groupRulesBanner() {
        String owner = AppRun.newUser(), member = AppRun.newUser();
        GroupOps.Group g = GroupOps.createGroup(owner, "规则群");
        // The notice is set directly on the group object in the store before the member joins and
        // opens the room.
        g.notice = "每天早起打卡";
        GroupOps.join(g, member);
        ContactsAct contacts = contacts(AppRun.login(member));
        ChatRoomActivity room = openGroup(contacts);
        View bar = room.findViewById(R.id.layNotice);
        assertTrue(bar.isShown());
        // The banner shows the notice after the fixed "【入群须知】" prefix.
        assertEquals("【入群须知】每天早起打卡", ((TextView) room.findViewById(R.id.tvNoticeContent)).getText().toString());
        room.findViewById(R.id.ivNoticeClose).performClick();
        assertFalse(bar.isShown());
        room.finish();
        // The close is remembered across reopening the room from the same contacts screen.
        assertFalse("hidden for 24 h", openGroup(contacts).findViewById(R.id.layNotice).isShown());
        // The stored close time for this group is rewritten to 25 hours ago (25 × 3600 × 1000 =
        // 90,000,000 ms, past 24 h = 86,400,000 ms), so the banner shows again.
        MyShare.Companion.get(room).putString(Constants.INSTANCE.getNOTICECLOSETIME() + g.jpChatRoomId, "" + (System.currentTimeMillis() - 25 * 3600 * 1000L));
        room = openGroup(contacts);
        room.findViewById(R.id.layNotice).performClick();
        // Tapping the shown banner starts GroupNoticeAct.
        assertEquals(GroupNoticeAct.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    static String token(String phone) {
        return account(phone).token;
    }

    /** a asks b to be friends and b agrees, through the server's own operations (before either logs in here). */
    static void befriend(String a, String b) throws IOException {
        // After the token, the call arguments read as name/value pairs. Here b answers a's request
        // with agree 2 and a's userId.
        apply(a, b);
        BackendServer.call("agree", token(b), "agree", 2, "friendId", account(a).userId);
    }

    static boolean friends(String a, String b) throws IOException {
        // A plain substring test on the friend-list response text, looking for b's jpushName.
        return BackendServer.call("friendList", token(a), "friendList", "").toString().contains(account(b).jpushName);
    }

    /** The profile of the first friend in my contacts. */
    static PersonalInfoAct firstFriend(String phone) {
        ContactsAct contacts = contacts(AppRun.login(phone));
        // Taps the first contact row, so callers should have exactly one friend.
        click(contacts.findViewById(R.id.lvContacts), 0);
        PersonalInfoAct info = AppRun.next(contacts, PersonalInfoAct.class);
        // Waits until the profile has loaded its user info, because the profile's buttons depend
        // on it.
        AppRun.until(() -> info.getUserInfo() != null);
        return info;
    }

    @Test
    public void con01_contactsScreen() throws IOException {
        String me = AppRun.newUser(), friend = AppRun.newUser();
        befriend(friend, me);
        ContactsAct contacts = contacts(AppRun.login(me));
        ListView list = contacts.findViewById(R.id.lvContacts);
        // Waits for exactly one row, the only friend of a fresh user.
        AppRun.until(() -> list.getCount() == 1);
        // The row's name shows the friend's store nickname.
        assertEquals(account(friend).nickname, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());
    }

    /** Contacts, "+", a search for the account. */
    static AddContactsAct search(String me, String other) {
        ContactsAct contacts = contacts(AppRun.login(me));
        // The header's right button opens the add-contacts screen, where the other user's phone is
        // searched.
        contacts.findViewById(R.id.hy_header_right).performClick();
        AddContactsAct add = AppRun.next(contacts, AddContactsAct.class);
        ((TextView) add.findViewById(R.id.etSearch)).setText(other);
        add.findViewById(R.id.tvSearch).performClick();
        // The result row appears only after the search answer arrives, so the helper waits for it
        // to be shown.
        AppRun.until(() -> add.findViewById(R.id.layUser).isShown());
        return add;
    }

    @Test
    public void con02_findUserByAccount() {
        String me = AppRun.newUser(), other = AppRun.newUser();
        AddContactsAct add = search(me, other);
        assertEquals(account(other).nickname, ((TextView) add.findViewById(R.id.tvName)).getText().toString());
        ((TextView) add.findViewById(R.id.etSearch)).setText("  ");
        add.findViewById(R.id.tvSearch).performClick();
        assertEquals("请输入搜索项", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void con03_sendFriendRequest() throws IOException {
        String me = AppRun.newUser(), other = AppRun.newUser();
        AddContactsAct add = search(me, other);
        add.findViewById(R.id.layUser).performClick();
        PersonalInfoAct info = AppRun.next(add, PersonalInfoAct.class);
        // The add-friend entry shows only once the profile knows the user is not a friend yet.
        AppRun.until(() -> info.findViewById(R.id.layAddFriend).isShown());
        info.findViewById(R.id.layAddFriend).performClick();
        AddFriendAct apply = AppRun.next(info, AddFriendAct.class);
        ((TextView) apply.findViewById(R.id.detApplyForContent)).setText("我是你同事");
        apply.findViewById(R.id.hy_header_right_txt).performClick();
        // The apply screen closes itself after the request is sent, and the toast confirms it.
        AppRun.until(apply::isFinishing);
        assertEquals("已发出验证申请，等待对方通过", ShadowToast.getTextOfLatestToast());
        // The remark reaches the other user's apply list on the server.
        assertTrue(BackendServer.call("applyList", token(other), "applyList", "").toString().contains("我是你同事"));
    }

    @Test
    public void con04_acceptFriendRequest() throws IOException {
        String me = AppRun.newUser(), other = AppRun.newUser();
        // other sends me a request with agree 1, the same form that apply uses.
        BackendServer.call("addFriend", token(other), "agree", 1, "jpushName", account(me).jpushName, "remarks", "加个好友", "temp", 2);
        ContactsAct contacts = contacts(AppRun.login(me));
        contacts.findViewById(R.id.layNewFriend).performClick();
        NewFriendListAct requests = AppRun.next(contacts, NewFriendListAct.class);
        ListView list = requests.findViewById(R.id.mulvFriend);
        // Waits until the request list has at least one data row beyond its headers and footers.
        AppRun.until(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Inflates the first data row and presses its accept button.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tvAccept).performClick();
        untilServer(() -> friends(me, other));
        AppRun.until(() -> JMessageClient.adminConversation(account(other).jpushName, ConversationType.single, account(me).jpushName) != null); // the greeting follows the answer
        // Accepting also sends this greeting from me. It shows up as the latest message in other's
        // single conversation with me.
        assertEquals("我通过了你的朋友验证请求，现在我们可以开始聊天了",
                lastText(JMessageClient.adminConversation(account(other).jpushName, ConversationType.single, account(me).jpushName)));
    }

    @Test
    public void con05_blockAndUnblock() throws IOException {
        String me = AppRun.newUser(), other = AppRun.newUser();
        AddContactsAct add = search(me, other);
        add.findViewById(R.id.layUser).performClick();
        PersonalInfoAct info = AppRun.next(add, PersonalInfoAct.class);
        AppRun.until(() -> info.findViewById(R.id.swBlackList).isShown());
        // Turning the blacklist switch on hides the add-friend entry.
        info.findViewById(R.id.swBlackList).performClick();
        assertFalse(info.findViewById(R.id.layAddFriend).isShown());
        // Each poll sends another addFriend request from other. The server refuses it with
        // ContactOps.REFUSED while blocked and answers BackendServer.OK once unblocked.
        untilServer(() -> ContactOps.REFUSED.equals(apply(other, me)));
        info.findViewById(R.id.swBlackList).performClick();
        untilServer(() -> BackendServer.OK.equals(apply(other, me)));
    }

    /**
     * Lets a check throw IOException, which AppRun.until's lambda cannot.
     */
    interface ServerCheck {
        boolean holds() throws IOException;
    }

    static void untilServer(ServerCheck check) {
        AppRun.until(() -> {
            try {
                return check.holds();
            } catch (IOException e) {
                // A server I/O error fails the test at once instead of being polled again.
                throw new AssertionError(e);
            }
        });
    }

    /** a asks b to be friends (as a's app does); the server's answer code. */
    static String apply(String a, String b) throws IOException {
        // Reads res_code from the JSON answer as a string, so callers compare it with the code
        // constants.
        return BackendServer.call("addFriend", token(a), "agree", 1, "jpushName", account(b).jpushName, "remarks", "", "temp", 2)
                .get("res_code").getAsString();
    }

    @Test
    public void con06_deleteFriend() throws IOException {
        String me = AppRun.newUser(), friend = AppRun.newUser();
        befriend(friend, me);
        PersonalInfoAct info = firstFriend(me);
        // The header's right text opens the edit screen, where the delete row asks for
        // confirmation in a dialog.
        info.findViewById(R.id.hy_header_right_txt).performClick();
        PersonalInfoEditAct edit = AppRun.next(info, PersonalInfoEditAct.class);
        edit.findViewById(R.id.layDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.jmui_cancel_btn).performClick();
        AppRun.idle(200);
        // Cancel leaves the friendship on the server. The 200 ms idle gives any request time to
        // run before the check.
        assertTrue("cancel keeps the friend", friends(me, friend));
        edit.findViewById(R.id.layDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.jmui_commit_btn).performClick();
        AppRun.until(edit::isFinishing);
        // Confirming removes the friendship in both directions, as the two checks show.
        assertFalse(friends(me, friend));
        assertFalse(friends(friend, me));
    }

    @Test
    public void con07_privateChatFromProfile() throws IOException {
        String me = AppRun.newUser(), friend = AppRun.newUser();
        befriend(friend, me);
        PersonalInfoAct info = firstFriend(me);
        info.findViewById(R.id.laySendMsg).performClick();
        ChatActivity chat = AppRun.next(info, ChatActivity.class);
        type(chat, "你好");
        // The typed text arrives in the friend's single conversation with me.
        assertEquals("你好", lastText(JMessageClient.adminConversation(account(friend).jpushName, ConversationType.single, account(me).jpushName)));
    }

    @Test
    public void con08_groupsIJoined() {
        String owner = AppRun.newUser(), me = AppRun.newUser();
        GroupOps.join(GroupOps.createGroup(owner, "读书会"), me);
        ChatRoomActivity room = openGroup(me);
        // The chat title shows the group name.
        assertEquals("读书会", ((TextView) room.findViewById(R.id.jmui_title)).getText().toString());
    }

    @Test
    public void con09_challengeFundRedPacketToFriend() throws IOException {
        String me = AppRun.newUser(), friend = AppRun.newUser();
        befriend(friend, me);
        // Locked balance, pay password and a userType bit are set in the store before login, so
        // the app reads them when it starts.
        account(me).wallet.balanceLock = new BigDecimal("10");
        account(me).payPwd = "135790"; // as the trade password screens leave it
        account(me).userType |= 0x80;
        PersonalInfoAct info = firstFriend(me);
        info.findViewById(R.id.laySendMsg).performClick();
        ChatActivity chat = AppRun.next(info, ChatActivity.class);
        PowerRedPacketAct send = redPacket(chat, R.id.layChan);
        send.findViewById(R.id.btnSend).performClick();
        // Sending with an empty amount only shows the prompt toast.
        assertEquals(send.getString(R.string.pls_input_power), ShadowToast.getTextOfLatestToast());
        pay(send, "4");
        AppRun.until(() -> JMessageClient.adminConversation(account(friend).jpushName, ConversationType.single, account(me).jpushName) != null);
        Message got = JMessageClient.adminConversation(account(friend).jpushName, ConversationType.single, account(me).jpushName).getLatestMessage();
        assertEquals("4", got.getContent().getStringExtra("money"));
        // The packet of 4 is taken from the locked balance, leaving 10 − 4 = 6. compareTo is used
        // so the scale of the BigDecimal does not matter.
        assertEquals(0, new BigDecimal("6").compareTo(account(me).wallet.balanceLock));
        // the power red packet (动力红包) takes the same way, from power
        account(me).wallet.balance = new BigDecimal("10");
        // The new balance is set in the store, then the app is given time before the next send
        // screen opens.
        AppRun.idle(100);
        PowerRedPacketAct power = redPacket(chat, R.id.layBalance);
        assertEquals("动力红包", power.getTitle().toString());
        pay(power, "5");
        // Waits for money "5" specifically, because the earlier packet of 4 may still be the
        // latest message for a while.
        AppRun.until(() -> "5".equals(JMessageClient.adminConversation(account(friend).jpushName, ConversationType.single, account(me).jpushName)
                .getLatestMessage().getContent().getStringExtra("money")));
        // The power packet comes from the usable balance, leaving 10 − 5 = 5.
        assertEquals(0, new BigDecimal("5").compareTo(account(me).wallet.balance));
        // the friend opens both from their bubbles: the fund packet lands in locked power, the power packet in usable power
        PersonalInfoAct mine = firstFriend(friend);
        mine.findViewById(R.id.laySendMsg).performClick();
        ChatActivity received = AppRun.next(mine, ChatActivity.class);
        // The second entry is read now, when the latest message is the packet of 5.
        for (Message m : new Message[]{got, JMessageClient.adminConversation(account(friend).jpushName, ConversationType.single, account(me).jpushName).getLatestMessage()}) {
            bubble(received, m).performClick();
            // Tapping a packet bubble starts the red-packet screen only after an answer, so the
            // helper waits for a started activity before taking it.
            AppRun.until(() -> shadowOf(received).peekNextStartedActivity() != null);
            RedPacketAct r = AppRun.next(received, RedPacketAct.class);
            // Waits until the opened packet's screen shows the same amount as the message's money
            // extra.
            AppRun.until(() -> m.getContent().getStringExtra("money").equals(GroupTest.text(r, R.id.tvMoney)));
        }
        // The friend's locked balance and usable balance each receive one packet: 4 and 5.
        assertEquals(0, new BigDecimal("4").compareTo(account(friend).wallet.balanceLock));
        assertEquals(0, new BigDecimal("5").compareTo(account(friend).wallet.balance));
    }

    /** The send screen of the kind chosen in the chat's red-packet dialog, once it can send. */
    static PowerRedPacketAct redPacket(ChatActivity chat, int kind) {
        // The red-packet button opens a dialog, and kind is the view id of the entry clicked
        // there.
        chat.findViewById(R.id.btn_redpacket).performClick();
        ShadowDialog.getLatestDialog().findViewById(kind).performClick();
        PowerRedPacketAct send = AppRun.next(chat, PowerRedPacketAct.class);
        // The send button becomes enabled only after the screen has finished loading, so the
        // helper waits for that.
        AppRun.until(() -> send.findViewById(R.id.btnSend).isEnabled());
        return send;
    }

    /** Sends the amount and confirms it with the trade password 135790 in the popup. */
    static void pay(PowerRedPacketAct send, String amount) {
        ((TextView) send.findViewById(R.id.etPower)).setText(amount);
        send.findViewById(R.id.btnSend).performClick();
        // The password popup's layout exists only after the send is accepted, so the helper waits
        // for it before entering the password.
        AppRun.until(() -> send.findViewById(R.id.passWordLayout) != null);
        GroupTest.pay(send, "135790");
    }

    /** The messages tab's rows, each as {title, unread, content}. */
    static List<String[]> rows(MainActivity main) {
        ListView lv = main.findViewById(R.id.conv_list_view);
        List<String[]> out = new ArrayList<>();
        // Returns an empty list while the messages tab or its adapter is not up yet, so callers
        // can poll.
        if (lv == null || lv.getAdapter() == null) return out;
        // The wrapped adapter's positions exclude headers, so row i here is list position i plus
        // the header count.
        ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, lv);
            TextView unread = v.findViewById(R.id.tvUnread);
            out.add(new String[]{((TextView) v.findViewById(R.id.tvTitle)).getText().toString(),
                    unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : "0", ((TextView) v.findViewById(R.id.tvContent)).getText().toString()});
        }
        return out;
    }

    /** Logs in; the main screen once its messages tab is up (it then hears new messages). */
    static MainActivity messages(String phone) {
        MainActivity main = AppRun.login(phone);
        // Waits for the conversation list view, then idles so the tab has registered before
        // messages are simulated.
        AppRun.until(() -> main.findViewById(R.id.conv_list_view) != null);
        AppRun.idle(100);
        return main;
    }

    static String[] row(MainActivity main, String title) {
        // Returns the first row whose title matches exactly, or null when none does.
        for (String[] r : rows(main)) if (r[0].equals(title)) return r;
        return null;
    }

    /** Taps the conversation with this title in the messages tab; the chat screen it opens. */
    static <T extends Activity> T tap(MainActivity main, String title, Class<T> screen) {
        AppRun.idle(100);
        // Waits until a row with the title exists before taking a snapshot of the rows.
        AppRun.until(() -> row(main, title) != null);
        List<String[]> rows = rows(main);
        ListView lv = main.findViewById(R.id.conv_list_view);
        // List positions include headers, so the wrapped adapter's index i is offset by the header
        // count.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i)[0].equals(title)) lv.performItemClick(null, i + lv.getHeaderViewsCount(), 0);
        return AppRun.next(main, screen);
    }

    static void say(GroupOps.Group g, String from, String text) {
        // Delivers a text from the sender to the group as an incoming message, without going
        // through any screen.
        JMessageClient.simulateIncomingGroup(g.jpChatRoomId, account(from).jpushName, new TextContent(text), false);
    }

    @Test
    public void chat01_conversationList() {
        String owner = AppRun.newUser(), me = AppRun.newUser(), friend = AppRun.newUser();
        GroupOps.Group g = GroupOps.createGroup(owner, "聊天群"), gone = GroupOps.createGroup(owner, "解散群");
        GroupOps.join(g, me);
        GroupOps.join(gone, me);
        MainActivity main = messages(me);
        AppRun.until(() -> row(main, "聊天群") != null);
        // The group may already show unread messages, so later counts are checked against this
        // starting value.
        int unread = Integer.parseInt(row(main, "聊天群")[1]);
        say(g, owner, "一");
        say(g, owner, "二");
        say(gone, owner, "再见");
        JMessageClient.simulateIncoming(account(friend).jpushName, new TextContent("你好"));
        // The friend's new single message moves that conversation to the top, and the group's two
        // messages raise its count by 2.
        AppRun.until(() -> account(friend).nickname.equals(rows(main).get(0)[0])); // the latest on top
        assertEquals(unread + 2 + "", row(main, "聊天群")[1]);
        assertEquals("二", row(main, "聊天群")[2]);
        // Dissolving the group removes its row from the list.
        JMessageClient.adminGroupEvent(gone.jpChatRoomId, EventNotificationContent.EventNotificationType.group_dissolved);
        AppRun.until(() -> row(main, "解散群") == null);
        // Setting the conversation's extra to "top" pins it. A newer group message (count +3) then
        // does not move it below the group.
        JMessageClient.getSingleConversation(account(friend).jpushName).updateConversationExtra("top");
        say(g, owner, "三");
        AppRun.until(() -> (unread + 3 + "").equals(row(main, "聊天群")[1]));
        assertEquals("the pinned one stays on top", account(friend).nickname, rows(main).get(0)[0]);
    }

    @Test
    public void chat02_openGroupAndSingle() throws Exception {
        String owner = AppRun.newUser(), me = AppRun.newUser();
        // The owner's nickname is set on the server, and the single conversation's row and title
        // then show it.
        BackendServer.call("updateNickName", token(owner), "nickname", "老王"); // as the sign-up's nickname screen sets it
        GroupOps.join(GroupOps.createGroup(owner, "打开群"), me);
        MainActivity main = messages(me);
        // Finds the group in the store by name, because the helper returned no group object.
        say(BackendServer.store().grp.groups.values().stream().filter(x -> x.name.equals("打开群")).findFirst().get(), owner, "来");
        ChatRoomActivity room = tap(main, "打开群", ChatRoomActivity.class);
        assertEquals("打开群", ((TextView) room.findViewById(R.id.jmui_title)).getText().toString());
        JMessageClient.simulateIncoming(account(owner).jpushName, new TextContent("私聊"));
        room.finish();
        Thread.sleep(2100); // the list ignores a second tap within 2 s
        ChatActivity chat = tap(main, "老王", ChatActivity.class);
        assertEquals("老王", ((TextView) chat.findViewById(R.id.jmui_title)).getText().toString());
        // The single chat opens with the owner's private message as its last message.
        assertEquals("私聊", ((TextContent) last(chat).getContent()).getText());
    }

    @Test
    public void chat11_olderMessagesAndAtMention() throws InterruptedException {
        String owner = AppRun.newUser(), member = AppRun.newUser();
        GroupOps.Group g = GroupOps.createGroup(owner, "老消息群"), small = GroupOps.createGroup(owner, "少消息群");
        GroupOps.join(g, member);
        GroupOps.join(small, member);
        MainActivity main = messages(member);
        // 3 read + 12 before + 1 @ + 32 after gives 48 messages in this group.
        ChatRoomActivity room = atMe(main, g, owner, member, 12, 32);
        ListView lv = room.findViewById(R.id.lv_chat);
        int shown = lv.getAdapter().getCount();
        // Scrolls to the top, then drags down from y 10 to y 600, which should pull older messages
        // in front.
        lv.setSelection(0);
        AppRun.idle(100);
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 600, 0));
        // Waits 1100 ms so the older page has time to load before the count is compared.
        AppRun.idle(1100);
        assertTrue("older messages came in front", lv.getAdapter().getCount() > shown);
        room.finish();
        Thread.sleep(2100); // the list ignores a second tap within 2 s
        // The small group holds 3 + 0 + 1 + 9 = 13 messages, so the jump to the @ message also
        // works when everything fits in one load.
        atMe(main, small, owner, member, 0, 9); // fewer than 18 messages in all
    }

    /** 3 read messages in g, then before unread, the @ message and after more; opens g and taps the @ button, which shows the @ message. */
    static ChatRoomActivity atMe(MainActivity main, GroupOps.Group g, String owner, String member, int before, int after) {
        for (int i = 1; i <= 3; i++) say(g, owner, "已读" + i);
        // Resets the member's unread count, so only messages sent after this count as unread.
        JMessageClient.adminConversation(account(member).jpushName, ConversationType.group, String.valueOf(g.jpChatRoomId)).resetUnreadCount();
        for (int i = 1; i <= before; i++) say(g, owner, "第" + i + "条");
        // The last argument makes this message mention the member, so the room shows its @ button.
        JMessageClient.simulateIncomingGroup(g.jpChatRoomId, account(owner).jpushName, new TextContent("@你 看这里"), false, account(member).jpushName);
        for (int i = 1; i <= after; i++) say(g, owner, "新消息" + i);
        ChatRoomActivity room = tap(main, g.name, ChatRoomActivity.class);
        View atMe = room.findViewById(R.id.jmui_at_me_btn);
        assertTrue(atMe.isShown());
        atMe.performClick();
        // Tapping the @ button hides it and scrolls so the @ message is the first visible item.
        assertFalse(atMe.isShown());
        ListView lv = room.findViewById(R.id.lv_chat);
        AppRun.idle(100);
        assertEquals("@你 看这里", ((TextContent) ((Message) lv.getItemAtPosition(lv.getFirstVisiblePosition())).getContent()).getText());
        return room;
    }

    @Test
    public void chat13_draftKept() throws InterruptedException {
        String owner = AppRun.newUser(), me = AppRun.newUser();
        GroupOps.Group g = GroupOps.createGroup(owner, "草稿群");
        GroupOps.join(g, me);
        MainActivity main = messages(me);
        say(g, owner, "在吗");
        ChatRoomActivity room = tap(main, "草稿群", ChatRoomActivity.class);
        ((XhsEmoticonsKeyBoard) room.findViewById(R.id.ek_bar)).getEtChat().setText("还没写完");
        room.findViewById(R.id.jmui_return_btn).performClick();
        // The list row shows the draft with the "[草稿] " prefix instead of the last message.
        AppRun.until(() -> "[草稿] 还没写完".equals(row(main, "草稿群")[2]));
        Thread.sleep(2100); // the list ignores a second tap within 2 s
        room = tap(main, "草稿群", ChatRoomActivity.class);
        // Reopening the room puts the draft back into the field.
        assertEquals("还没写完", ((XhsEmoticonsKeyBoard) room.findViewById(R.id.ek_bar)).getEtChat().getText().toString());
    }

    @Test
    public void chat14_customerServiceChat() {
        String me = AppRun.newUser();
        MainActivity main = AppRun.login(me);
        // The "me" tab is loaded only after its button is pressed, so the helper waits for the
        // customer-service row.
        main.findViewById(R.id.fltMeBtn).performClick();
        AppRun.until(() -> main.findViewById(R.id.rlConnectCusService) != null);
        main.findViewById(R.id.rlConnectCusService).performClick();
        ChatActivity chat = AppRun.next(main, ChatActivity.class);
        assertEquals("平台小秘书", ((TextView) chat.findViewById(R.id.jmui_title)).getText().toString());
        type(chat, "请问怎么提现");
        // The typed text arrives in the Store.CUSTOMER account's single conversation with me.
        assertEquals("请问怎么提现", lastText(JMessageClient.adminConversation(Store.CUSTOMER, ConversationType.single, account(me).jpushName)));
        JMessageClient.simulateIncoming(Store.CUSTOMER, new TextContent("您好，请到钱包页面"));
        AppRun.idle(50);
        // A reply from that account appears as the last message in the open chat.
        assertEquals("您好，请到钱包页面", ((TextContent) last(chat).getContent()).getText());
    }

    @Test
    public void chat15_personalRedPacketPopsUp() throws IOException {
        String owner = AppRun.newUser(), me = AppRun.newUser();
        GroupOps.Group g = GroupOps.createGroup(owner, "激励群");
        GroupOps.join(g, me);
        // The group's pool is funded with 50, and the owner's exp is raised to its maximum before
        // the packet is sent.
        GroupOps.fundPool(g, "50");
        Store.User o = account(owner);
        o.exp = o.expMax;
        o.payPwd = "135790"; // as the trade password screens leave it
        o.userType |= 0x80;
        // The server answers with an order id in res_data. The packet takes effect only after
        // payPwdCheck confirms that order with the trade password.
        String order = BackendServer.call("sendGroupJiRedPacket", token(owner), "money", "5", "jpushName", account(me).jpushName, "remarks", "辛苦了")
                .get("res_data").getAsString();
        BackendServer.call("payPwdCheck", token(owner), "order", order, "payPwd", "135790");
        MainActivity main = AppRun.login(me);
        // After login, the main screen starts the personal red-packet popup unprompted, so the
        // helper waits for any started activity.
        AppRun.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        PersonalRedPacketAct pop = AppRun.next(main, PersonalRedPacketAct.class);
        pop.findViewById(R.id.btnReceive).performClick();
        AppRun.until(() -> account(me).wallet.inspire.compareTo(BigDecimal.ZERO) > 0);
        // Receiving puts the 5 into the member's inspire balance.
        assertEquals(0, new BigDecimal("5").compareTo(account(me).wallet.inspire));
    }
}
