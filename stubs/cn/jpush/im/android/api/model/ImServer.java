// Part of the JMessage IM stand-in (cn.jpush.im, not served here); the SDK has no such class. It is
// the in-memory IM server and this device's session: registered users and passwords, groups, each
// user's conversations and messages, the logged-in user and the registered event receivers.
// Callbacks and events are posted to the main looper. Receivers get events by their public
// onEvent(X) / onEventMainThread(X) methods whose parameter is exactly the event's class; both kinds
// run on the main thread here.
package cn.jpush.im.android.api.model;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.MessageRetractEvent;
import cn.jpush.im.api.BasicCallback;

public final class ImServer {
    public static final int OK = 0, LOGIN_NO_SUCH_USER = 801003, WRONG_PASSWORD = 801004,
            TOO_OLD_TO_RETRACT = 855001, NOT_LOGGED_IN = 871300, BAD_ARGUMENT = 871102,
            USER_EXISTS = 898001, NO_SUCH_USER = 898002, NO_SUCH_GROUP = 898009, NOT_A_MEMBER = 899003,
            NO_AVATAR = 871104;

    /** This app's IM app key (JMessageClient.init reads it from the manifest's JPUSH_APPKEY). */
    public static volatile String appKey = "";

    private static final Map<String, UserInfo> users = new LinkedHashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<Long, GroupInfo> groups = new HashMap<>();
    private static final Map<String, Map<String, Conversation>> conversations = new HashMap<>();
    private static final List<Object> receivers = new CopyOnWriteArrayList<>();
    private static volatile UserInfo me;
    private static long nextUserId = 10001;
    private static long nextServerId = 1;
    private static Handler main;
    private static volatile long clockOffset;

    private ImServer() {
    }

    public static String text(int code) {
        switch (code) {
            case OK: return "Success";
            case LOGIN_NO_SUCH_USER: return "user not registered";
            case WRONG_PASSWORD: return "invalid password";
            case TOO_OLD_TO_RETRACT: return "message too old to retract";
            case NOT_LOGGED_IN: return "user not logged in";
            case USER_EXISTS: return "user exists";
            case NO_SUCH_USER: return "user not exist";
            case NO_SUCH_GROUP: return "group not exist";
            case NOT_A_MEMBER: return "user not in group";
            case NO_AVATAR: return "no avatar";
            default: return "invalid argument";
        }
    }

    // ---- session and users

    public static UserInfo me() {
        return me;
    }

    public static synchronized UserInfo user(String name) {
        UserInfo u = users.get(name);
        if (u == null) users.put(name, u = new UserInfo(name, nextUserId++));
        return u;
    }

    public static synchronized boolean registered(String name) {
        return passwords.containsKey(name);
    }

    public static synchronized int register(String name, String password) {
        if (name == null || name.isEmpty() || password == null) return BAD_ARGUMENT;
        if (passwords.containsKey(name)) return USER_EXISTS;
        passwords.put(name, password);
        user(name);
        return OK;
    }

    public static synchronized int login(String name, String password) {
        if (!passwords.containsKey(name)) return LOGIN_NO_SUCH_USER;
        if (!passwords.get(name).equals(password)) return WRONG_PASSWORD;
        me = user(name);
        return OK;
    }

    public static void logout() {
        me = null;
    }

    // ---- groups

    public static synchronized GroupInfo group(long id) {
        return groups.get(id);
    }

    /** The group, or an empty unregistered one with that id (what a fresh conversation shows). */
    static synchronized GroupInfo groupOrBlank(long id) {
        GroupInfo g = groups.get(id);
        return g != null ? g : new GroupInfo(id);
    }

    /** Creates or replaces a group as the server's administration would; sends no notification. */
    public static synchronized GroupInfo putGroup(long id, String name, String owner, List<String> members) {
        GroupInfo g = groups.get(id);
        if (g == null) groups.put(id, g = new GroupInfo(id));
        g.groupName = name == null ? "" : name;
        g.owner = owner;
        g.members.clear();
        for (String m : members) if (!g.members.contains(m)) g.members.add(m);
        return g;
    }

    /**
     * Applies a membership change (added, removed, exit, dissolved) and sends its event notification
     * to everyone in the group before or after the change.
     */
    public static synchronized void groupEvent(long id, EventNotificationContent.EventNotificationType type, List<String> names) {
        GroupInfo g = groups.get(id);
        if (g == null) throw new IllegalArgumentException("no group " + id);
        if (type == EventNotificationContent.EventNotificationType.group_member_added) {
            for (String n : names) if (!g.members.contains(n)) g.members.add(n);
        }
        for (String m : g.members) {
            deliver(m, ConversationType.group, String.valueOf(id), null, new EventNotificationContent(type, names), null, false, nextServerId++);
        }
        if (type == EventNotificationContent.EventNotificationType.group_dissolved) {
            g.members.clear();
            g.silenced.clear();
        } else if (type != EventNotificationContent.EventNotificationType.group_member_added) {
            g.members.removeAll(names);
            synchronized (g.silenced) {
                g.silenced.removeAll(names);
            }
        }
    }

    public static void silence(long id, String name, boolean silenced) {
        GroupInfo g = group(id);
        if (g == null) throw new IllegalArgumentException("no group " + id);
        synchronized (g.silenced) {
            if (silenced) g.silenced.add(name);
            else g.silenced.remove(name);
        }
    }

    // ---- conversations and messages

    private static String key(ConversationType type, String target) {
        return type + ":" + target;
    }

    static synchronized Conversation conversation(String owner, ConversationType type, String target, String targetAppKey, boolean create) {
        Map<String, Conversation> mine = conversations.get(owner);
        if (mine == null) {
            if (!create) return null;
            conversations.put(owner, mine = new LinkedHashMap<>());
        }
        Conversation c = mine.get(key(type, target));
        if (c == null && create) {
            String k = targetAppKey == null || targetAppKey.isEmpty() ? appKey : targetAppKey;
            mine.put(key(type, target), c = new Conversation(owner, type, target, k));
        }
        return c;
    }

    /** The logged-in user's conversation (made when create is set); null when logged out. */
    public static Conversation myConversation(ConversationType type, String target, String targetAppKey, boolean create) {
        UserInfo m = me;
        return m == null || target == null ? null : conversation(m.getUserName(), type, target, targetAppKey, create);
    }

    /** user's conversation with target as the server holds it (also for users not logged in here); null when none. */
    public static Conversation conversationOf(String user, ConversationType type, String target) {
        return conversation(user, type, target, null, false);
    }

    /** The logged-in user's conversations, latest message first (a new list the caller may change). */
    public static synchronized List<Conversation> myConversations() {
        UserInfo m = me;
        List<Conversation> list = new ArrayList<>();
        if (m != null && conversations.containsKey(m.getUserName())) list.addAll(conversations.get(m.getUserName()).values());
        Collections.sort(list, (a, b) -> Long.compare(latestId(b), latestId(a)));
        return list;
    }

    /** The server id of the latest message: server ids rise across all conversations, message ids only within one. */
    private static long latestId(Conversation c) {
        Message l = c.getLatestMessage();
        return l == null ? 0 : l.serverId;
    }

    public static synchronized boolean deleteMyConversation(ConversationType type, String target) {
        UserInfo m = me;
        Map<String, Conversation> mine = m == null ? null : conversations.get(m.getUserName());
        return mine != null && mine.remove(key(type, target)) != null;
    }

    public static synchronized int allUnread() {
        int n = 0;
        for (Conversation c : myConversations()) n += c.unread;
        return n;
    }

    static synchronized Message add(Conversation c, MessageContent content, MessageDirect direct, String from,
                                    List<String> at, boolean atAll, long serverId) {
        Message m = new Message(++c.lastMessageId, serverId != 0 ? serverId : nextServerId++, c, content, direct, from, at, atAll);
        c.messages.add(m);
        return m;
    }

    /** Puts a received copy into owner's conversation, counts it unread, and tells receivers if owner is logged in here. */
    static synchronized Message deliver(String owner, ConversationType type, String target, String from,
                                        MessageContent content, List<String> at, boolean atAll, long serverId) {
        Conversation c = conversation(owner, type, target, null, true);
        Message m = add(c, content, MessageDirect.receive, from, at, atAll, serverId);
        c.unread++;
        UserInfo here = me;
        if (here != null && here.getUserName().equals(owner)) postEvent(new MessageEvent(m));
        return m;
    }

    /** Sends a message created in the logged-in user's conversation; the result goes to its send callback. */
    public static void send(Message m) {
        int code = sendNow(m);
        post(() -> {
            BasicCallback cb = m.onSendComplete;
            if (cb != null) cb.gotResult(code, text(code));
        });
    }

    private static synchronized int sendNow(Message m) {
        Conversation c = m.conversation;
        UserInfo here = me;
        if (here == null || !here.getUserName().equals(c.owner)) return NOT_LOGGED_IN;
        switch (c.getType()) {
            case single:
                if (!registered(c.getTargetId())) return NO_SUCH_USER;
                deliver(c.getTargetId(), ConversationType.single, c.owner, c.owner, m.getContent(), null, false, m.serverId);
                return OK;
            case group:
                GroupInfo g = groups.get(Long.parseLong(c.getTargetId()));
                if (g == null) return NO_SUCH_GROUP;
                if (!g.members.contains(c.owner)) return NOT_A_MEMBER;
                for (String member : g.members) {
                    if (!member.equals(c.owner)) {
                        deliver(member, ConversationType.group, c.getTargetId(), c.owner, m.getContent(),
                                m.atUsers, m.isAtAll(), m.serverId);
                    }
                }
                return OK;
            default:
                return OK;
        }
    }

    /**
     * A message that user from (on another device) sends to user target or group target; returns the
     * logged-in user's copy, or null when that user is not a recipient.
     */
    public static synchronized Message incoming(String from, ConversationType type, String target, MessageContent content,
                                                List<String> at, boolean atAll) {
        List<String> to = new ArrayList<>();
        if (type == ConversationType.single) {
            to.add(target);
        } else {
            GroupInfo g = groups.get(Long.parseLong(target));
            if (g == null) throw new IllegalArgumentException("no group " + target);
            for (String member : g.members) if (!member.equals(from)) to.add(member);
        }
        Message sent = add(conversation(from, type, target, null, true), content, MessageDirect.send, from, at, atAll, 0);
        UserInfo here = me;
        Message mine = null;
        for (String r : to) {
            Message m = deliver(r, type, type == ConversationType.single ? from : target, from, content, at, atAll, sent.serverId);
            if (here != null && here.getUserName().equals(r)) mine = m;
        }
        return mine;
    }

    /** Removes the recipients' copies of a sent message; a logged-in recipient gets a MessageRetractEvent. */
    static synchronized void retract(Message sent) {
        UserInfo here = me;
        for (Map<String, Conversation> mine : conversations.values()) {
            for (Conversation c : mine.values()) {
                for (Message copy : c.messages) {
                    if (copy != sent && copy.serverId == sent.serverId) {
                        c.messages.remove(copy);
                        if (c.unread > 0) c.unread--;
                        if (here != null && here.getUserName().equals(c.owner)) postEvent(new MessageRetractEvent(c, copy));
                    }
                }
            }
        }
    }

    /** The server's time: real time unless a test set the clock (setClock). */
    public static long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public static void setClock(long millis) {
        clockOffset = millis - System.currentTimeMillis();
    }

    // ---- events, callbacks, threads

    public static void addReceiver(Object receiver) {
        if (receiver != null && !receivers.contains(receiver)) receivers.add(receiver);
    }

    public static void removeReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    /** Hands the event to every registered receiver's onEvent / onEventMainThread for its class. */
    public static void postEvent(Object event) {
        for (Object r : receivers) post(() -> dispatch(r, event));
    }

    private static void dispatch(Object receiver, Object event) {
        if (!receivers.contains(receiver)) return;
        for (Method m : receiver.getClass().getMethods()) {
            String n = m.getName();
            if ((n.equals("onEvent") || n.equals("onEventMainThread"))
                    && m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == event.getClass()) {
                try {
                    m.setAccessible(true);
                    m.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    Throwable t = e.getCause();
                    if (t instanceof RuntimeException) throw (RuntimeException) t;
                    if (t instanceof Error) throw (Error) t;
                    throw new IllegalStateException(t);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static void done(BasicCallback callback, int code) {
        if (callback != null) post(() -> callback.gotResult(code, text(code)));
    }

    /** Runs r on the main looper, later (or at once where there is no Android main looper). */
    public static void post(Runnable r) {
        Looper l = Looper.getMainLooper();
        if (l == null) {
            r.run();
            return;
        }
        Handler h;
        synchronized (ImServer.class) {
            if (main == null || main.getLooper() != l) main = new Handler(l);
            h = main;
        }
        h.post(r);
    }

    /** Forgets every user, group, conversation, receiver and the session. */
    public static synchronized void reset() {
        users.clear();
        passwords.clear();
        groups.clear();
        conversations.clear();
        receivers.clear();
        me = null;
        clockOffset = 0;
    }
}
