// Stand-in for JMessage IM's Conversation (not served here): one user's conversation with a user, a
// group or a chat room on the in-memory server (ImServer), with its messages and unread count.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.api.BasicCallback;

public class Conversation {
    /** A sent message can be retracted for this long (the SDK's limit). */
    static final long RETRACT_WINDOW_MS = 3 * 60 * 1000;

    final String owner;
    private final ConversationType type;
    private final String targetId;
    private final String targetAppKey;
    final List<Message> messages = new CopyOnWriteArrayList<>();
    volatile int unread;
    /** Messages are numbered within their conversation, as the SDK's local message ids are. */
    int lastMessageId;
    private volatile String extra = "";

    Conversation(String owner, ConversationType type, String targetId, String targetAppKey) {
        this.owner = owner;
        this.type = type;
        this.targetId = targetId;
        this.targetAppKey = targetAppKey;
    }

    /** The logged-in user's conversation with username, made if missing; null when logged out. */
    public static Conversation createSingleConversation(String username) {
        return createSingleConversation(username, null);
    }

    public static Conversation createSingleConversation(String username, String appKey) {
        return ImServer.myConversation(ConversationType.single, username, appKey, true);
    }

    public static Conversation createGroupConversation(long groupId) {
        return ImServer.myConversation(ConversationType.group, String.valueOf(groupId), null, true);
    }

    public Object getTargetInfo() {
        switch (type) {
            case single:
                return ImServer.user(targetId);
            case group:
                return ImServer.groupOrBlank(Long.parseLong(targetId));
            default:
                return new ChatRoomInfo(Long.parseLong(targetId));
        }
    }

    public ConversationType getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetAppKey() {
        return targetAppKey;
    }

    /** A user's display name; a group's name, or its members' names when it has none. */
    public String getTitle() {
        if (type == ConversationType.single) return ImServer.user(targetId).getDisplayName();
        if (type == ConversationType.chatroom) return targetId;
        GroupInfo g = ImServer.groupOrBlank(Long.parseLong(targetId));
        if (!g.groupName.isEmpty()) return g.groupName;
        List<String> names = new ArrayList<>();
        for (UserInfo u : g.getGroupMembers()) names.add(u.getDisplayName());
        return String.join("、", names);
    }

    public String getExtra() {
        return extra;
    }

    public boolean updateConversationExtra(String extra) {
        this.extra = extra == null ? "" : extra;
        return true;
    }

    /** Up to limit messages, skipping the offset newest ones, oldest first. */
    public List<Message> getMessagesFromNewest(int offset, int limit) {
        List<Message> all = new ArrayList<>(messages);
        int end = Math.max(0, all.size() - offset);
        return new ArrayList<>(all.subList(Math.max(0, end - limit), end));
    }

    public List<Message> getAllMessage() {
        return new ArrayList<>(messages);
    }

    public String getId() {
        return owner + "_" + type + "_" + targetId;
    }

    public int getUnReadMsgCnt() {
        return unread;
    }

    public Message getLatestMessage() {
        int n = messages.size();
        return n == 0 ? null : messages.get(n - 1);
    }

    public boolean resetUnreadCount() {
        unread = 0;
        return true;
    }

    public Message getMessage(int id) {
        for (Message m : messages) if (m.getId() == id) return m;
        return null;
    }

    public boolean deleteMessage(int id) {
        return messages.remove(getMessage(id));
    }

    /** Takes a sent message back from its recipients, within 3 minutes (855001 after that). */
    public void retractMessage(Message message, BasicCallback callback) {
        if (message.getDirect() != MessageDirect.send) {
            ImServer.done(callback, ImServer.BAD_ARGUMENT);
        } else if (ImServer.now() - message.createTime > RETRACT_WINDOW_MS) {
            ImServer.done(callback, ImServer.TOO_OLD_TO_RETRACT);
        } else {
            ImServer.retract(message);
            ImServer.done(callback, ImServer.OK);
        }
    }

    public Message createSendMessage(MessageContent content) {
        return createSendMessage(content, null, null);
    }

    public Message createSendMessage(MessageContent content, List<UserInfo> atList, String customFromName) {
        List<String> at = null;
        if (atList != null) {
            at = new ArrayList<>();
            for (UserInfo u : atList) at.add(u.getUserName());
        }
        return ImServer.add(this, content, MessageDirect.send, owner, at, false, 0);
    }

    public Message createSendMessageAtAllMember(MessageContent content, String customFromName) {
        return ImServer.add(this, content, MessageDirect.send, owner, null, true, 0);
    }
}
