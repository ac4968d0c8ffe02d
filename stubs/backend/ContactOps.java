// Part of the backend server stand-in: contacts. Search for an account, friend requests (apply,
// the list of requests to me, agree), friends (list, profile, delete) and the blacklist. A
// blacklisted user cannot send me a request; deleting ends the friendship on both sides.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;
import backend.BackendServer.Handler;
import backend.Store.User;

import static backend.BackendServer.*;

public final class ContactOps {
    public static final String NOT_FOUND = "507001", SELF = "507002", ALREADY = "507003", REFUSED = "507004",
            NO_REQUEST = "507005", NOT_FRIEND = "507006";
    static final int PENDING = 1, AGREED = 2, BLOCKED = 3;

    /** A friend request; agree: 1 waiting, 2 agreed, 3 the receiver blacklisted the sender. */
    static class Apply {
        int from, to, agree = PENDING;
        String remarks;
    }

    /** Per store: requests (latest last), friendships (each side's set), blacklists. */
    public static class Data {
        final List<Apply> applies = new ArrayList<>();
        final Map<Integer, Set<Integer>> friends = new LinkedHashMap<>(), black = new LinkedHashMap<>();
    }

    static void register(Map<String, Handler> t) {
        t.put("search", ContactOps::search);
        t.put("getFriendInfo", ContactOps::friendInfo);
        t.put("addFriend", ContactOps::apply);
        t.put("applyList", ContactOps::applyList);
        t.put("agree", ContactOps::agree);
        t.put("addBlackList", c -> blacklist(c, true));
        t.put("RemoveBlackList", c -> blacklist(c, false));
        t.put("delFriend", ContactOps::delete);
        t.put("friendList", ContactOps::friendList);
        // the app's power (balance) red packet travels under this name
        t.putIfAbsent("generateBalanceRedPacket", c -> GroupOps.sendFriend(c, GroupOps.POWER));
    }

    static Set<Integer> set(Map<Integer, Set<Integer>> m, int id) {
        Set<Integer> s = m.get(id);
        if (s == null) m.put(id, s = new LinkedHashSet<>());
        return s;
    }

    static boolean friends(Store s, User a, User b) {
        return set(s.con.friends, a.userId).contains(b.userId);
    }

    static User byJp(Call c, String jpushName) throws ApiError {
        User u = c.store.imUser(jpushName);
        if (u == null) throw new ApiError(NOT_FOUND, "用户不存在");
        return u;
    }

    /** An account as bean/UserInfo seen by viewer: friend, black and online flags. */
    static JsonObject profile(Store s, User viewer, User u) {
        JsonObject o = GroupOps.users(s, Collections.singletonList(u.userId), null, 0).get(0);
        o.addProperty("friend", friends(s, viewer, u) ? 1 : 0);
        o.addProperty("black", set(s.con.black, viewer.userId).contains(u.userId) ? 1 : 0);
        o.addProperty("online", u.token != null ? 1 : 0);
        return o;
    }

    /** One account by its phone, e-mail or nickname. */
    static Object search(Call c) throws ApiError {
        User me = c.user();
        String q = c.need("name");
        for (User u : c.store.users.values()) {
            if (u != me && (q.equals(u.mobilePhone) || Store.key(q).equals(u.email) || q.equals(u.nickname))) return profile(c.store, me, u);
        }
        throw new ApiError(NOT_FOUND, "未找到该用户");
    }

    /** The profile with the group the user is in (an empty group when none). */
    static Object friendInfo(Call c) throws ApiError {
        User me = c.user(), u = byJp(c, c.s("jpushName"));
        JsonObject o = profile(c.store, me, u);
        GroupOps.Group g = GroupOps.mine(c.store, u);
        o.add("friendGroup", g != null ? GSON.toJsonTree(GroupOps.info(c, g, null)) : new JsonObject());
        return o;
    }

    static Object apply(Call c) throws ApiError {
        User me = c.user(), to = byJp(c, c.s("jpushName"));
        if (to == me) throw new ApiError(SELF, "不能添加自己为好友");
        if (friends(c.store, me, to)) throw new ApiError(ALREADY, "对方已是你的好友");
        if (set(c.store.con.black, to.userId).contains(me.userId)) throw new ApiError(REFUSED, "对方拒绝了你的好友申请");
        Apply a = null;
        for (Apply x : c.store.con.applies) if (x.from == me.userId && x.to == to.userId && x.agree == PENDING) a = x;
        if (a == null) c.store.con.applies.add(a = new Apply());
        a.from = me.userId;
        a.to = to.userId;
        a.remarks = c.s("remarks");
        c.msg = "申请已发送";
        return profile(c.store, me, to);
    }

    /** Requests to me, latest first, each as its sender (remarks, agree). */
    static Object applyList(Call c) throws ApiError {
        User me = c.user();
        List<JsonObject> out = new ArrayList<>();
        for (Apply a : c.store.con.applies) {
            if (a.to != me.userId) continue;
            JsonObject o = profile(c.store, me, c.store.users.get(a.from));
            o.addProperty("remarks", a.remarks);
            o.addProperty("agree", set(c.store.con.black, me.userId).contains(a.from) ? BLOCKED : a.agree);
            out.add(0, o);
        }
        return out;
    }

    static Object agree(Call c) throws ApiError {
        User me = c.user();
        Apply a = null;
        for (Apply x : c.store.con.applies) if (x.to == me.userId && String.valueOf(x.from).equals(c.s("friendId")) && x.agree == PENDING) a = x;
        if (a == null) throw new ApiError(NO_REQUEST, "该申请不存在或已处理");
        a.agree = AGREED;
        set(c.store.con.friends, me.userId).add(a.from);
        set(c.store.con.friends, a.from).add(me.userId);
        c.msg = "已添加为好友";
        return null;
    }

    static Object blacklist(Call c, boolean add) throws ApiError {
        User me = c.user();
        for (String jp : c.list("name")) {
            User u = byJp(c, jp);
            if (add) set(c.store.con.black, me.userId).add(u.userId);
            else set(c.store.con.black, me.userId).remove(u.userId);
        }
        c.msg = add ? "已加入黑名单" : "已移出黑名单";
        return null;
    }

    static Object delete(Call c) throws ApiError {
        User me = c.user();
        for (String jp : c.list("name")) {
            User u = byJp(c, jp);
            if (!friends(c.store, me, u)) throw new ApiError(NOT_FRIEND, "对方不是你的好友");
            set(c.store.con.friends, me.userId).remove(u.userId);
            set(c.store.con.friends, u.userId).remove(me.userId);
        }
        c.msg = "删除好友成功";
        return null;
    }

    /** My friends as bean/Friend. */
    static Object friendList(Call c) throws ApiError {
        User me = c.user();
        List<Map<String, Object>> out = new ArrayList<>();
        for (int id : set(c.store.con.friends, me.userId)) {
            User u = c.store.users.get(id);
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("userId", u.userId);
            f.put("jpushName", u.jpushName);
            f.put("nickname", u.nickname);
            f.put("photo", u.photo);
            out.add(f);
        }
        return out;
    }
}
