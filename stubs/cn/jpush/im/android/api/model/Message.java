// Stand-in for JMessage IM's Message (not served here): one message in one user's conversation on the
// in-memory server (ImServer). Each recipient holds its own copy (its own id); the copies share a
// server id.
package cn.jpush.im.android.api.model;

import java.util.List;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.api.BasicCallback;

public class Message {
    private final int id;
    final long serverId;
    final Conversation conversation;
    private final MessageContent content;
    private final MessageDirect direct;
    final String from;
    final long createTime = ImServer.now();
    final List<String> atUsers;
    private final boolean atAll;
    volatile BasicCallback onSendComplete;

    Message(int id, long serverId, Conversation conversation, MessageContent content, MessageDirect direct,
            String from, List<String> atUsers, boolean atAll) {
        this.id = id;
        this.serverId = serverId;
        this.conversation = conversation;
        this.content = content;
        this.direct = direct;
        this.from = from;
        this.atUsers = atUsers;
        this.atAll = atAll;
    }

    public int getId() {
        return id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public MessageContent getContent() {
        return content;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    /** The conversation's target: the other user (UserInfo), the GroupInfo or the ChatRoomInfo. */
    public Object getTargetInfo() {
        return conversation.getTargetInfo();
    }

    public ConversationType getTargetType() {
        return conversation.getType();
    }

    public boolean isAtMe() {
        return atUsers != null && atUsers.contains(conversation.owner);
    }

    public boolean isAtAll() {
        return atAll;
    }

    /** The sending user. */
    public UserInfo getFromUser() {
        return ImServer.user(from);
    }

    public long getServerMessageId() {
        return serverId;
    }

    /** Called on the main thread once JMessageClient.sendMessage has delivered (or refused) it. */
    public void setOnSendCompleteCallback(BasicCallback callback) {
        onSendComplete = callback;
    }
}
