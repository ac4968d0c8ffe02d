// Stand-in for JMessage IM's JMessageClient (cn.jpush.im, not served here): a small working
// replacement on an in-memory IM server (model.ImServer). Users must be registered (register, as the
// app's backend does for each account) before they can log in; messages sent to a user or group land
// in the recipients' conversations. Callbacks and events arrive on the main thread.
// Test and server hooks: the simulate* / admin* methods and reset() at the end.
package cn.jpush.im.android.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.ImServer;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.api.BasicCallback;

public class JMessageClient {

    /** Takes the app key from the manifest meta-data JPUSH_APPKEY, as the SDK does. */
    @SuppressWarnings("deprecation")
    public static void init(Context context, boolean msgRoaming) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object key = ai.metaData == null ? null : ai.metaData.get("JPUSH_APPKEY");
            if (key != null) ImServer.appKey = String.valueOf(key);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setNotificationFlag(int flag) {
    }

    /** The logged-in user, or null when logged out. */
    public static UserInfo getMyInfo() {
        return ImServer.me();
    }

    public static void register(String userName, String password, BasicCallback callback) {
        ImServer.done(callback, ImServer.register(userName, password));
    }

    public static void login(String userName, String password, BasicCallback callback) {
        ImServer.done(callback, ImServer.login(userName, password));
    }

    public static void logout() {
        ImServer.logout();
    }

    public static void registerEventReceiver(Object receiver) {
        ImServer.addReceiver(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        ImServer.removeReceiver(receiver);
    }

    public static List<Conversation> getConversationList() {
        return ImServer.myConversations();
    }

    public static Conversation getGroupConversation(long groupId) {
        return ImServer.myConversation(ConversationType.group, String.valueOf(groupId), null, false);
    }

    public static Conversation getSingleConversation(String userName) {
        return getSingleConversation(userName, null);
    }

    public static Conversation getSingleConversation(String userName, String appKey) {
        return ImServer.myConversation(ConversationType.single, userName, appKey, false);
    }

    public static boolean deleteGroupConversation(long groupId) {
        return ImServer.deleteMyConversation(ConversationType.group, String.valueOf(groupId));
    }

    public static boolean deleteSingleConversation(String userName, String appKey) {
        return ImServer.deleteMyConversation(ConversationType.single, userName);
    }

    public static int getAllUnReadMsgCount() {
        return ImServer.allUnread();
    }

    public static void sendMessage(Message message, MessageSendingOptions options) {
        ImServer.send(message);
    }

    public static void enterGroupConversation(long groupId) {
    }

    public static void enterSingleConversation(String userName, String appKey) {
    }

    public static void exitConversation() {
    }

    public static void getGroupInfo(long groupId, GetGroupInfoCallback callback) {
        GroupInfo g = ImServer.group(groupId);
        int code = g == null ? ImServer.NO_SUCH_GROUP : ImServer.OK;
        ImServer.post(() -> callback.gotResult(code, ImServer.text(code), g));
    }

    public static void getUserInfo(String userName, GetUserInfoCallback callback) {
        UserInfo u = ImServer.registered(userName) ? ImServer.user(userName) : null;
        int code = u == null ? ImServer.NO_SUCH_USER : ImServer.OK;
        ImServer.post(() -> callback.gotResult(code, ImServer.text(code), u));
    }

    // ---- hooks: what the IM server's administration (the backend) and a test do

    /** Creates or replaces group groupId with this name, owner and members (no notification). */
    public static GroupInfo adminGroup(long groupId, String name, String owner, String... members) {
        return ImServer.putGroup(groupId, name, owner, Arrays.asList(members));
    }

    /** Members added / removed / left, or the group dissolved, with the event message to its members. */
    public static void adminGroupEvent(long groupId, EventNotificationContent.EventNotificationType type, String... userNames) {
        ImServer.groupEvent(groupId, type, Arrays.asList(userNames));
    }

    public static void adminSilence(long groupId, String userName, boolean silenced) {
        ImServer.silence(groupId, userName, silenced);
    }

    /** fromUser sends content to the logged-in user: it arrives unread, with a MessageEvent to the receivers. */
    public static Message simulateIncoming(String fromUser, MessageContent content) {
        UserInfo me = ImServer.me();
        if (me == null) throw new IllegalStateException("nobody is logged in");
        return ImServer.incoming(fromUser, ConversationType.single, me.getUserName(), content, null, false);
    }

    /**
     * fromUser sends content to group groupId (optionally @-ing users or all): every other member gets
     * it. Returns the logged-in user's copy, or null when that user is not a member.
     */
    public static Message simulateIncomingGroup(long groupId, String fromUser, MessageContent content, boolean atAll, String... atUsers) {
        return ImServer.incoming(fromUser, ConversationType.group, String.valueOf(groupId), content, Arrays.asList(atUsers), atAll);
    }

    /** Sets the IM server's clock (message times, the retract window); reset() puts it back. */
    public static void adminSetClock(long millis) {
        ImServer.setClock(millis);
    }

    /** What user holds in its conversation with target (a user name or group id), as the server keeps it; null when none. */
    public static Conversation adminConversation(String userName, ConversationType type, String target) {
        return ImServer.conversationOf(userName, type, target);
    }

    /** Forgets all IM users, groups, conversations, receivers and the session. */
    public static void reset() {
        ImServer.reset();
    }
}
