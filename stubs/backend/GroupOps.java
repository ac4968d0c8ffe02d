// Part of the backend server stand-in: groups (owner, members, members waiting to join, notice,
// level, silence, dissolving), member contributions by period, the group pool and its ledger, the
// lucky and incentive red packets from the pool, the personal red packets between friends, and the
// trade-password check that pays for every red packet (505550 asks for it, 505552 wrong,
// 505553 locked). Each group is also an IM group on the JMessage stand-in.
// Server administration hooks (what the real server does on its own): createGroup, join, await,
// contribute, fundPool.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;
import backend.BackendServer.Handler;
import backend.Store.User;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.EventNotificationContent.EventNotificationType;
import cn.jpush.im.android.api.model.ImServer;

import static backend.BackendServer.*;

public final class GroupOps {
    public static final String NO_GROUP = "506001", NOT_OWNER = "506002", BAD_INPUT = "506003", POOL_LOW = "506004",
            NO_PACKET = "506005", LOW_EXP = "506006", NO_PAY_PWD = "505551", ASK_PAY_PWD = "505550",
            WRONG_PAY_PWD = "505552", PAY_PWD_LOCKED = "505553", PAID = "505554", TAKEN = "500613",
            EMPTY = "500614", EXPIRED = "500615", NOT_MEMBER = "506007", BALANCE_LOW = "506008";
    static final long DAY = 24 * 3600 * 1000L, LOCK = 3 * 3600 * 1000L;
    static final int PAY_TRIES = 5;
    static final int LUCKY = 0, INCENTIVE = 1, FRIEND = 2, POWER = 3;
    static final BigDecimal Z = BigDecimal.ZERO, CENT = new BigDecimal("0.01");

    /** A group: field names follow bean/GroupInfo where it goes out as one. */
    public static class Group {
        public long id, jpChatRoomId;
        public int owner, level, isTotalBan, isChallenge = 1;
        public String name, introduction = "", notice = "", photo = "";
        public BigDecimal balanceLock = Z;
        public final List<Integer> members = new ArrayList<>(), waiting = new ArrayList<>();
        public final Set<String> silenced = new LinkedHashSet<>();
        final List<Object[]> contributions = new ArrayList<>(); // {userId, amount, millis}
        final List<Map<String, Object>> ledger = new ArrayList<>(); // as bean/PowerRecordBean
    }

    static class Packet {
        String orderNo, to, remarks;
        int kind, sender, count;
        Group group;
        BigDecimal money;
        long created, expires;
        boolean paid, closed;
        final List<Object[]> takes = new ArrayList<>(); // {userId, amount, millis}
    }

    /** The groups, packets and the group level steps of one Store. */
    public static class Data {
        public final Map<Long, Group> groups = new LinkedHashMap<>();
        final Map<String, Packet> packets = new LinkedHashMap<>();
        long nextGroup = 1, nextOrder = 1;
    }

    static final Random RANDOM = new Random();

    static void register(Map<String, Handler> t) {
        t.put("getGroupInfo", c -> info(c, byJp(c, c.s("groupId")), c.user()));
        t.put("statisticTransactionDetailsByGidAndUnitAndDate", GroupOps::contributions);
        t.put("getMemberByGid", GroupOps::memberByGid);
        t.put("silence", GroupOps::silence);
        t.put("updateGroupInfoById", GroupOps::update);
        t.put("cancelGroup", GroupOps::dissolve);
        t.put("getWaitInGroupList2", c -> page(users(c.store, owned(c).waiting, null, 0), c.i("pageNum", 1), c.i("pageSize", 20)));
        t.put("getWaitInGroupList", c -> users(c.store, owned(c).waiting, null, 0));
        t.put("getUpLevelConfig", GroupOps::levels);
        t.put("groupUpLevel", GroupOps::upLevel);
        t.put("sendRedPacket", GroupOps::sendLucky);
        t.put("sendGroupJiRedPacket", GroupOps::sendIncentive);
        t.put("generateFriendRedPacket", c -> sendFriend(c, FRIEND));
        t.put("generateBalanceRedPacket", c -> sendFriend(c, POWER));
        t.put("payPwdCheck", GroupOps::payPwdCheck);
        t.put("isopenredpacket", c -> { Packet p = packet(c); return statu(c.store, p, c.user()); });
        t.put("robGroupRedPacket", GroupOps::rob);
        t.put("getRedpacketDetail", GroupOps::detail);
        t.put("groupPersonalRedPacketList", GroupOps::incentivesForMe);
        t.put("getRedpacket", c -> claim(c, INCENTIVE));
        t.put("getFriendRedPacket", c -> claim(c, FRIEND));
        t.put("powerRedPacketReceive", c -> claim(c, POWER));
        t.put("friendRedPacketIsReceive", c -> { Packet p = packet(c); return statu(c.store, p, c.user()); });
        t.put("getGroupTransactionDetails", GroupOps::ledger);
        // the rules under the upgrade page (2), the wallet (5), lucky (6) and incentive (7) red packets
        Store.QA.put(2, Collections.singletonList(new String[]{"如何升级社群？", "<p>直推人数达到要求即可逐级升级，13级起还需社群总动力达标。</p>"}));
        Store.QA.put(5, Collections.singletonList(new String[]{"社群红包池是什么？", "<p>社群奖励存入红包池，群主可用来发拼手气红包和激励红包。</p>"}));
        Store.QA.put(6, Collections.singletonList(new String[]{"拼手气红包规则", "<p>红包金额从红包池扣除，群成员随机领取，24小时未领完将退回红包池。</p>"}));
        Store.QA.put(7, Collections.singletonList(new String[]{"激励红包规则", "<p>激励红包发给指定群成员，24小时未领取将退回红包池。</p>"}));
    }

    // ---- server administration hooks

    /** The server makes a group owned by the account with this phone (IM group too). */
    public static synchronized Group createGroup(String ownerPhone, String name) {
        Store s = store();
        User owner = s.find(ownerPhone, null);
        Group g = new Group();
        g.id = s.grp.nextGroup++;
        g.jpChatRoomId = 30000 + g.id;
        g.owner = owner.userId;
        g.name = name;
        g.members.add(owner.userId);
        s.grp.groups.put(g.id, g);
        JMessageClient.adminGroup(g.jpChatRoomId, name, owner.jpushName, owner.jpushName);
        return g;
    }

    /** The account with this phone joins the group (IM members get the join event). */
    public static synchronized void join(Group g, String phone) {
        User u = store().find(phone, null);
        g.waiting.remove(u.userId);
        if (!g.members.contains(u.userId)) g.members.add(u.userId);
        if (g.isTotalBan == 1) JMessageClient.adminSilence(g.jpChatRoomId, u.jpushName, true);
        JMessageClient.adminGroupEvent(g.jpChatRoomId, EventNotificationType.group_member_added, u.jpushName);
    }

    /** The account with this phone is waiting to join (not yet a member). */
    public static synchronized void await(Group g, String phone) {
        User u = store().find(phone, null);
        if (!g.waiting.contains(u.userId)) g.waiting.add(u.userId);
    }

    /** A member's contribution (power put in) at a time. */
    public static synchronized void contribute(Group g, String phone, String amount, long millis) {
        g.contributions.add(new Object[]{store().find(phone, null).userId, new BigDecimal(amount), millis});
    }

    /** The group's share of the platform's community bonus goes into its pool. */
    public static synchronized void fundPool(Group g, String amount) {
        g.balanceLock = g.balanceLock.add(new BigDecimal(amount));
        entry(g, 150, new BigDecimal(amount), "社群奖励", "");
    }

    static Store store() { return BackendServer.store(); }

    /** The IM server shows the account's nickname, as the real server keeps it in step. */
    static void nick(User u) { ImServer.user(u.jpushName).setNickname(u.nickname); }

    // ---- groups

    static Group byJp(Call c, String jp) throws ApiError {
        for (Group g : c.store.grp.groups.values()) if (String.valueOf(g.jpChatRoomId).equals(jp)) return g;
        throw new ApiError(NO_GROUP, "群组不存在");
    }

    /** The group the caller owns (the app names none: one group per owner). */
    static Group owned(Call c) throws ApiError {
        User u = c.user();
        for (Group g : c.store.grp.groups.values()) if (g.owner == u.userId) return g;
        throw new ApiError(NOT_OWNER, "您还不是群主");
    }

    static Group mine(Store s, User u) {
        for (Group g : s.grp.groups.values()) if (g.members.contains(u.userId)) return g;
        return null;
    }

    /** As bean/GroupInfo, seen by viewer. */
    static Map<String, Object> info(Call c, Group g, User viewer) throws ApiError {
        if (viewer != null && !g.members.contains(viewer.userId) && !g.waiting.contains(viewer.userId))
            throw new ApiError(NOT_MEMBER, "您不是该群成员");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", g.id);
        m.put("jpChatRoomId", g.jpChatRoomId);
        m.put("userId", g.owner);
        m.put("isOwn", viewer != null && viewer.userId == g.owner);
        m.put("name", g.name);
        m.put("introduction", g.introduction);
        m.put("notice", g.notice);
        m.put("photo", g.photo);
        m.put("level", g.level);
        m.put("isTotalBan", g.isTotalBan);
        m.put("isChallenge", g.isChallenge);
        m.put("number", g.members.size() + g.waiting.size());
        m.put("notJoinNum", g.waiting.size());
        m.put("recommendNum", recommended(c.store, g));
        m.put("balanceLock", g.balanceLock);
        m.put("cost", total(g, 0));
        return m;
    }

    /** Members the owner invited directly (the owner's "close group friends"). */
    static int recommended(Store s, Group g) {
        int n = 0;
        for (int id : g.members) if (s.users.get(id).originUserId == g.owner) n++;
        return n;
    }

    /** Accounts as bean/UserInfo without their secrets; totalCost = contribution in the period when g is given. */
    static List<JsonObject> users(Store s, List<Integer> ids, Group g, int period) {
        List<JsonObject> out = new ArrayList<>();
        for (int id : ids) {
            JsonObject o = GSON.toJsonTree(s.users.get(id)).getAsJsonObject();
            o.remove("token");
            o.remove("jpushPwd");
            if (g != null) o.add("totalCost", GSON.toJsonTree(contribution(g, id, period)));
            out.add(o);
        }
        return out;
    }

    static Map<String, Object> page(List<?> all, int pageNum, int pageSize) {
        Map<String, Object> m = new LinkedHashMap<>();
        int from = Math.max(0, (pageNum - 1) * Math.max(1, pageSize));
        m.put("list", from >= all.size() ? new ArrayList<>() : all.subList(from, (int) Math.min(all.size(), (long) from + pageSize)));
        m.put("total", all.size());
        return m;
    }

    static JsonObject t(Call c) {
        JsonElement e = c.p.get("t");
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The owner's members (direct 1: only those the owner invited) by contribution in a period (type 0-6). */
    static Object contributions(Call c) throws ApiError {
        JsonObject t = t(c);
        Group g = owned(c);
        int period = Store.parse(text(t, "type"));
        if (period < 0 || period > 6) period = 0;
        List<Integer> ids = new ArrayList<>();
        for (int id : g.members) if (!"1".equals(text(t, "direct")) || c.store.users.get(id).originUserId == g.owner) ids.add(id);
        final int p = period;
        List<Integer> sorted = new ArrayList<>(ids);
        Collections.sort(sorted, (a, b) -> contribution(g, b, p).compareTo(contribution(g, a, p)));
        return page(users(c.store, sorted, g, period), c.i("pageNum", 1), c.i("pageSize", 20));
    }

    static Object memberByGid(Call c) throws ApiError {
        User u = c.user();
        Group g = c.store.grp.groups.get((long) Store.parse(text(t(c), "gid")));
        if (g == null) throw new ApiError(NO_GROUP, "群组不存在");
        if (!g.members.contains(u.userId)) throw new ApiError(NOT_MEMBER, "您不是该群成员");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultMemberByGids", page(users(c.store, g.members, null, 0), c.i("pageNum", 1), c.i("pageSize", 20)));
        return m;
    }

    /** [from, to) of a period at the server's clock: 1 today, 2 yesterday, 3/4 this/last week, 5/6 this/last month; 0 all. */
    static long[] period(int type) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(Store.dayStart(now()));
        int unit = type <= 2 ? Calendar.DAY_OF_MONTH : type <= 4 ? Calendar.WEEK_OF_YEAR : Calendar.MONTH;
        if (type == 3 || type == 4) {
            a.setFirstDayOfWeek(Calendar.MONDAY);
            a.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        }
        if (type == 5 || type == 6) a.set(Calendar.DAY_OF_MONTH, 1);
        if (type == 2 || type == 4 || type == 6) a.add(unit, -1);
        Calendar b = (Calendar) a.clone();
        b.add(unit, 1);
        return type == 0 ? new long[]{Long.MIN_VALUE, Long.MAX_VALUE} : new long[]{a.getTimeInMillis(), b.getTimeInMillis()};
    }

    static BigDecimal contribution(Group g, int userId, int type) {
        long[] r = period(type);
        BigDecimal sum = Z;
        for (Object[] x : g.contributions) {
            long at = (Long) x[2];
            if ((int) x[0] == userId && at >= r[0] && at < r[1]) sum = sum.add((BigDecimal) x[1]);
        }
        return sum;
    }

    static BigDecimal total(Group g, int type) {
        BigDecimal sum = Z;
        for (int id : g.members) sum = sum.add(contribution(g, id, type));
        return sum;
    }

    /** isTotalBan 1: the whole group (status 1 on, 0 off); else the named members. Owner only. */
    static Object silence(Call c) throws ApiError {
        Group g = owned(c);
        boolean on = c.i("status", -1) == 1;
        if (c.i("status", -1) != 0 && c.i("status", -1) != 1) throw new ApiError(BAD_INPUT, "参数错误");
        User owner = c.user();
        if (c.i("isTotalBan", 0) == 1) {
            g.isTotalBan = on ? 1 : 0;
            for (int id : g.members) {
                String n = c.store.users.get(id).jpushName;
                if (id != owner.userId) JMessageClient.adminSilence(g.jpChatRoomId, n, on || g.silenced.contains(n));
            }
        } else {
            List<String> names = c.list("jpushNames");
            if (names.isEmpty()) throw new ApiError(BAD_INPUT, "请选择成员");
            for (String n : names) {
                User u = c.store.imUser(n);
                if (u == null || u.userId.equals(owner.userId) || !g.members.contains(u.userId))
                    throw new ApiError(NOT_MEMBER, "该用户不是本群成员");
                if (on) g.silenced.add(n); else g.silenced.remove(n);
                JMessageClient.adminSilence(g.jpChatRoomId, n, on || g.isTotalBan == 1);
            }
        }
        c.msg = "操作成功";
        return null;
    }

    /** Name, introduction (80 characters at most), notice, photo (a base64 data URL); fields left out stay. */
    static Object update(Call c) throws ApiError {
        Group g = byJp(c, c.s("jPChatRoomId"));
        if (g.owner != c.user().userId) throw new ApiError(NOT_OWNER, "只有群主可以修改群资料");
        if (c.p.has("name")) {
            if (c.s("name").isEmpty() || c.s("name").length() > 20) throw new ApiError(BAD_INPUT, "群名称须为1-20个字");
            g.name = c.s("name");
            List<String> names = new ArrayList<>();
            for (int id : g.members) names.add(c.store.users.get(id).jpushName);
            JMessageClient.adminGroup(g.jpChatRoomId, g.name, c.user().jpushName, names.toArray(new String[0]));
        }
        if (c.p.has("introduction")) {
            if (c.s("introduction").length() > 80) throw new ApiError(BAD_INPUT, "群介绍不能超过80个字");
            g.introduction = c.s("introduction");
        }
        if (c.p.has("notice")) {
            if (c.s("notice").isEmpty()) throw new ApiError(BAD_INPUT, "请输入群公告");
            g.notice = c.s("notice");
        }
        if (c.p.has("photo")) {
            if (!c.s("photo").startsWith("data:image/")) throw new ApiError(BAD_INPUT, "图片格式错误");
            g.photo = "http://127.0.0.1:" + port() + "/group/" + g.id + "/photo-" + now() + ".jpg";
        }
        c.msg = "修改成功";
        return null;
    }

    /** The owner dissolves the group: the pool goes back to the owner's locked balance; the IM group is dissolved. */
    static Object dissolve(Call c) throws ApiError {
        if (c.i("cancelGroup", 0) != 1) throw new ApiError(BAD_INPUT, "参数错误");
        Group g = owned(c);
        User owner = c.user();
        c.store.power(owner, true, g.balanceLock, 54, "解散社群，红包池退回", "");
        g.balanceLock = Z;
        c.store.grp.groups.remove(g.id);
        JMessageClient.adminGroupEvent(g.jpChatRoomId, EventNotificationType.group_dissolved);
        c.msg = "解散成功";
        return null;
    }

    /** The level steps (server configuration) with the owner's group, its total power and the node counts. */
    static Object levels(Call c) throws ApiError {
        Group g = owned(c);
        List<Map<String, Object>> steps = new ArrayList<>();
        for (int l = 0; l <= 15; l++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("level", l);
            m.put("num", 50 + 50 * l);
            m.put("Spread_Num", spread(l));
            m.put("Pledge_Keepower", 1000 * l);
            m.put("recommendNum", spread(l));
            m.put("group_coefficient", new BigDecimal("1.00").add(new BigDecimal(l).multiply(new BigDecimal("0.05"))));
            m.put("challenge_total_motivation", new BigDecimal(l >= 13 ? 100000 * (l - 12) : 0));
            m.put("dynamic_nodes", l == 14 ? 3 : 0);
            m.put("super_dynamic_nodes", l == 15 ? 3 : 0);
            steps.add(m);
        }
        int n13 = 0, n14 = 0;
        for (Group x : c.store.grp.groups.values()) {
            if (x.level == 13) n13++;
            if (x.level == 14) n14++;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("config", steps);
        m.put("group", info(c, g, c.user()));
        m.put("groupCost", total(g, 0));
        m.put("level13Num", n13);
        m.put("level14Num", n14);
        return m;
    }

    /** Members the owner must have invited directly for a level (levels 1-12). */
    static int spread(int level) {
        return level == 0 ? 0 : level <= 12 ? level * 2 : 30;
    }

    /** One level up at a time, when the owner's directly invited members reach the step (levels 13+ also need the group's total power). */
    static Object upLevel(Call c) throws ApiError {
        Group g = owned(c);
        int level = c.i("level", -1);
        if (level != g.level + 1 || level > 15) throw new ApiError(BAD_INPUT, "只能逐级升级");
        if (recommended(c.store, g) < spread(level)) throw new ApiError(BAD_INPUT, "直推人数不足" + spread(level) + "人");
        if (level >= 13 && total(g, 0).compareTo(new BigDecimal(100000 * (level - 12))) < 0) throw new ApiError(BAD_INPUT, "社群总动力不足");
        g.level = level;
        c.msg = "升级成功";
        return null;
    }

    // ---- red packets

    static BigDecimal money(Call c) throws ApiError {
        try {
            BigDecimal m = new BigDecimal(c.s("money")).setScale(2, RoundingMode.DOWN);
            if (m.signum() > 0) return m;
        } catch (NumberFormatException ignored) {
        }
        throw new ApiError(BAD_INPUT, "请输入正确的动力数量");
    }

    /** A new unpaid order of the caller; the reply 505550 asks for the trade password to pay it. */
    static Object order(Call c, Packet p) throws ApiError {
        User u = c.user();
        if (u.payPwd == null || (u.userType & 0x80) == 0) throw new ApiError(NO_PAY_PWD, "请先设置交易密码");
        p.sender = u.userId;
        p.created = now();
        p.orderNo = "RP" + Store.time(p.created).replaceAll("\\D", "") + String.format("%04d", c.store.grp.nextOrder++);
        if (p.remarks == null || p.remarks.isEmpty()) p.remarks = "恭喜发财，大吉大利";
        c.store.grp.packets.put(p.orderNo, p);
        throw new ApiError(ASK_PAY_PWD, "请输入交易密码", p.orderNo);
    }

    /** Community red packets need the owner's growth value to have reached its mark. */
    static Group poolFor(Call c, BigDecimal money) throws ApiError {
        User u = c.user();
        Group g = owned(c);
        if (u.exp < u.expMax) throw new ApiError(LOW_EXP, "成长值不足" + u.expMax + ",暂时无法使用社群红包功能");
        if (g.balanceLock.compareTo(money) < 0) throw new ApiError(POOL_LOW, "红包池余额不足");
        return g;
    }

    static Object sendLucky(Call c) throws ApiError {
        Packet p = new Packet();
        p.kind = LUCKY;
        p.money = money(c);
        p.count = c.i("count", 0);
        if (p.count < 1) throw new ApiError(BAD_INPUT, "请输入红包个数");
        if (p.money.compareTo(CENT.multiply(new BigDecimal(p.count))) < 0) throw new ApiError(BAD_INPUT, "单个红包不能少于0.01");
        p.group = poolFor(c, p.money);
        if (p.count > Math.max(1, p.group.members.size() - 1)) throw new ApiError(BAD_INPUT, "红包个数不能超过群成员数");
        p.remarks = c.s("remarks");
        return order(c, p);
    }

    static Object sendIncentive(Call c) throws ApiError {
        Packet p = new Packet();
        p.kind = INCENTIVE;
        p.money = money(c);
        p.count = 1;
        p.group = poolFor(c, p.money);
        User to = c.store.imUser(c.s("jpushName"));
        if (to == null || !p.group.members.contains(to.userId) || to.userId == p.group.owner)
            throw new ApiError(NOT_MEMBER, "请选择激励对象");
        p.to = to.jpushName;
        p.remarks = c.s("remarks");
        return order(c, p);
    }

    /** To a friend from the challenge fund (locked balance, FRIEND) or the power balance (POWER). */
    static Object sendFriend(Call c, int kind) throws ApiError {
        Packet p = new Packet();
        p.kind = kind;
        p.money = money(c);
        p.count = 1;
        User me = c.user(), to = c.store.imUser(c.s("jpushName"));
        if (to == null || to == me) throw new ApiError(BAD_INPUT, "接收人不存在");
        if (source(me, kind).compareTo(p.money) < 0) throw new ApiError(BALANCE_LOW, "钱包余额不足");
        p.to = to.jpushName;
        p.remarks = c.s("remarks");
        return order(c, p);
    }

    static BigDecimal source(User u, int kind) {
        return kind == FRIEND ? u.wallet.balanceLock : u.wallet.balance;
    }

    /** Pays an order with the trade password: 5 wrong tries lock payments for 3 hours. */
    static Object payPwdCheck(Call c) throws ApiError {
        User u = c.user();
        Packet p = c.store.grp.packets.get(c.s("order"));
        if (p == null || p.sender != u.userId) throw new ApiError(NO_PACKET, "订单不存在");
        if (p.paid) throw new ApiError(PAID, "订单已支付");
        Long lockedTill = (Long) u.more.get("payPwdLockedTill");
        if (lockedTill != null && now() < lockedTill) throw new ApiError(PAY_PWD_LOCKED, "交易密码已锁定，请3小时后再试或找回交易密码");
        if (u.payPwd == null || !u.payPwd.equals(c.s("payPwd"))) {
            int fails = (Integer) u.more.getOrDefault("payPwdFails", 0) + 1;
            u.more.put("payPwdFails", fails % PAY_TRIES);
            if (fails >= PAY_TRIES) {
                u.more.put("payPwdLockedTill", now() + LOCK);
                throw new ApiError(PAY_PWD_LOCKED, "交易密码错误次数过多，已锁定3小时");
            }
            throw new ApiError(WRONG_PAY_PWD, "交易密码错误，还可输入" + (PAY_TRIES - fails) + "次");
        }
        u.more.put("payPwdFails", 0);
        if (p.group != null) {
            if (!c.store.grp.groups.containsKey(p.group.id)) throw new ApiError(NO_GROUP, "群组不存在");
            if (p.group.balanceLock.compareTo(p.money) < 0) throw new ApiError(POOL_LOW, "红包池余额不足");
            p.group.balanceLock = p.group.balanceLock.subtract(p.money);
            entry(p.group, p.kind == LUCKY ? 95 : 113, p.money.negate(), p.kind == LUCKY ? "拼手气红包" : "激励红包", p.orderNo);
        } else {
            if (source(u, p.kind).compareTo(p.money) < 0) throw new ApiError(BALANCE_LOW, "钱包余额不足");
            c.store.power(u, p.kind == FRIEND, p.money.negate(), 103, "好友红包-发出", p.orderNo);
        }
        p.paid = true;
        p.expires = now() + DAY;
        c.msg = "支付成功";
        return p.orderNo;
    }

    static Packet packet(Call c) throws ApiError {
        Packet p = c.store.grp.packets.get(c.s("orderNo"));
        if (p == null || !p.paid) throw new ApiError(NO_PACKET, "红包不存在");
        expire(c.store, p);
        return p;
    }

    /** After 24 h what is left goes back to the pool (or the sender's wallet). */
    static void expire(Store s, Packet p) {
        if (p.closed || now() < p.expires) return;
        p.closed = true;
        BigDecimal left = p.money.subtract(taken(p));
        if (left.signum() <= 0) return;
        if (p.group != null) {
            p.group.balanceLock = p.group.balanceLock.add(left);
            entry(p.group, 111, left, "红包过期退回", p.orderNo);
        } else {
            s.power(s.users.get(p.sender), p.kind == FRIEND, left, 111, "红包过期退回", p.orderNo);
        }
    }

    static BigDecimal taken(Packet p) {
        BigDecimal sum = Z;
        for (Object[] t : p.takes) sum = sum.add((BigDecimal) t[1]);
        return sum;
    }

    static BigDecimal takenBy(Packet p, int userId) {
        for (Object[] t : p.takes) if ((int) t[0] == userId) return (BigDecimal) t[1];
        return null;
    }

    /** Grabs a share of a lucky packet: random, at least 0.01, the last share takes the rest; once per member. */
    static Object rob(Call c) throws ApiError {
        User u = c.user();
        Packet p = packet(c);
        if (p.kind != LUCKY) throw new ApiError(NO_PACKET, "红包不存在");
        if (!p.group.members.contains(u.userId)) throw new ApiError(NOT_MEMBER, "您不是该群成员");
        if (u.userId == p.sender) throw new ApiError(NOT_MEMBER, "不能抢自己发的红包");
        if (takenBy(p, u.userId) != null) throw new ApiError(TAKEN, "您已抢过该红包");
        if (p.closed && p.takes.size() < p.count) throw new ApiError(EXPIRED, "红包已过期");
        if (p.takes.size() >= p.count) throw new ApiError(EMPTY, "手慢了，红包已抢完");
        BigDecimal left = p.money.subtract(taken(p));
        int n = p.count - p.takes.size();
        BigDecimal share = left;
        if (n > 1) {
            BigDecimal max = left.subtract(CENT.multiply(new BigDecimal(n - 1))).min(left.multiply(new BigDecimal(2)).divide(new BigDecimal(n), 2, RoundingMode.DOWN));
            share = max.compareTo(CENT) <= 0 ? CENT : CENT.add(max.subtract(CENT).multiply(new BigDecimal(RANDOM.nextDouble())).setScale(2, RoundingMode.DOWN));
        }
        p.takes.add(new Object[]{u.userId, share, now()});
        u.wallet.inspire = u.wallet.inspire.add(share);
        if (p.takes.size() == p.count) p.closed = true;
        return statu(c.store, p, u);
    }

    /** Who took the shares; status 1 when it expired. */
    static Object detail(Call c) throws ApiError {
        User u = c.user();
        Packet p = packet(c);
        if (p.group != null && !p.group.members.contains(u.userId)) throw new ApiError(NOT_MEMBER, "您不是该群成员");
        List<Map<String, Object>> list = new ArrayList<>();
        BigDecimal best = Z;
        for (Object[] t : p.takes) best = best.max((BigDecimal) t[1]);
        for (Object[] t : p.takes) {
            User x = c.store.users.get((int) t[0]);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", x.userId);
            m.put("nickname", x.nickname);
            m.put("photo", x.photo);
            m.put("totalCost", t[1]);
            m.put("transactionDate", Store.time((Long) t[2]));
            m.put("max", p.takes.size() == p.count && best.equals(t[1]));
            list.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("gGroupRedPacket", statu(c.store, p, u));
        m.put("list", list);
        return m;
    }

    /** The incentive packets sent to me that wait to be claimed. */
    static Object incentivesForMe(Call c) throws ApiError {
        User u = c.user();
        List<Object> out = new ArrayList<>();
        for (Packet p : c.store.grp.packets.values()) {
            if (!p.paid || p.kind != INCENTIVE || !u.jpushName.equals(p.to)) continue;
            expire(c.store, p);
            if (!p.closed) out.add(statu(c.store, p, u));
        }
        return out;
    }

    /** The receiver claims an incentive or friend packet (once, before it expires); others only see it. A friend claim takes a power packet too. */
    static Object claim(Call c, int kind) throws ApiError {
        User u = c.user();
        Packet p = packet(c);
        if (p.kind != kind && (kind != FRIEND || p.kind != POWER)) throw new ApiError(NO_PACKET, "红包不存在");
        if (!u.jpushName.equals(p.to)) {
            if (u.userId != p.sender) throw new ApiError(NO_PACKET, "红包不存在");
            return statu(c.store, p, u);
        }
        if (!p.takes.isEmpty()) {
            if (kind == INCENTIVE) throw new ApiError(TAKEN, "红包已领取");
            return statu(c.store, p, u);
        }
        if (p.closed) {
            if (kind == INCENTIVE) throw new ApiError(EXPIRED, "红包已过期");
            return statu(c.store, p, u);
        }
        p.takes.add(new Object[]{u.userId, p.money, now()});
        p.closed = true;
        if (kind == INCENTIVE) {
            u.wallet.inspire = u.wallet.inspire.add(p.money);
        } else {
            c.store.power(u, p.kind == FRIEND, p.money, 104, "好友红包-领取", p.orderNo);
        }
        c.msg = "领取成功";
        return statu(c.store, p, u);
    }

    /**
     * As bean/RedPacketStatu for viewer. status: group packets 0 open, 1 expired, 2 all taken;
     * personal packets 1 waiting to be claimed, 2 received, 3 expired.
     */
    static Map<String, Object> statu(Store s, Packet p, User viewer) {
        User from = s.users.get(p.sender);
        BigDecimal mine = takenBy(p, viewer.userId);
        boolean expired = p.closed && p.takes.size() < p.count;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("orderNo", p.orderNo);
        m.put("userId", p.sender);
        m.put("nickname", from.nickname);
        m.put("photo", from.photo);
        m.put("sendRedpacketName", from.nickname);
        m.put("remarks", p.remarks);
        m.put("money", p.money);
        m.put("num", p.count);
        m.put("isOpen", mine != null);
        m.put("robMoney", mine == null ? Z : mine);
        m.put("addTime", Store.time(p.created));
        m.put("type", p.kind == FRIEND ? 0 : p.kind == POWER ? 1 : p.kind);
        m.put("expirationDescription", expired ? "红包已过期，已退回" : "红包24小时未领取将退回");
        if (p.group != null) m.put("groupName", p.group.name);
        if (p.group != null && p.kind == LUCKY) {
            m.put("status", expired ? 1 : p.closed ? 2 : 0);
            if (p.closed && !expired) m.put("over", p.count + "个红包共" + p.money.toPlainString() + "动力，已被抢完");
        } else {
            User to = s.imUser(p.to);
            m.put("receiveId", to.userId);
            m.put("receiveNickname", to.nickname);
            m.put("receivePhoto", to.photo);
            m.put("status", !p.takes.isEmpty() ? 2 : expired ? 3 : 1);
            if (!p.takes.isEmpty()) m.put("over", "领取时间 " + Store.time((Long) p.takes.get(0)[2]));
        }
        return m;
    }

    // ---- the pool's ledger

    /** A ledger line as bean/PowerRecordBean (remarks is JSON with describeCn, as the list shows it). */
    static void entry(Group g, int type, BigDecimal amount, String what, String orderNo) {
        Map<String, Object> m = new LinkedHashMap<>();
        JsonObject remarks = new JsonObject();
        remarks.addProperty("describeCn", what);
        m.put("id", g.ledger.size() + 1);
        m.put("type", type);
        m.put("totalCost", amount);
        m.put("cost", amount);
        m.put("afterBalance", g.balanceLock);
        m.put("orderNo", orderNo);
        m.put("remarks", remarks.toString());
        m.put("transactionDate", Store.time(now()));
        m.put("gId", g.id);
        g.ledger.add(0, m);
    }

    /** The pool's lines of one month ("yyyy-MM") and types, newest first, with the month's income and expense. */
    static Object ledger(Call c) throws ApiError {
        JsonObject t = t(c);
        Group g = byJp(c, text(t, "gid"));
        if (g.owner != c.user().userId) throw new ApiError(NOT_OWNER, "只有群主可以查看红包池明细");
        for (Packet p : c.store.grp.packets.values()) if (p.group == g && p.paid) expire(c.store, p);
        Set<String> types = new LinkedHashSet<>();
        if (t.has("types") && t.get("types").isJsonArray()) for (JsonElement e : t.getAsJsonArray("types")) types.add(e.getAsString());
        List<Map<String, Object>> lines = new ArrayList<>();
        BigDecimal in = Z, out = Z;
        for (Map<String, Object> m : g.ledger) {
            if (!String.valueOf(m.get("transactionDate")).startsWith(text(t, "date"))) continue;
            BigDecimal v = (BigDecimal) m.get("totalCost");
            if (v.signum() > 0) in = in.add(v); else out = out.add(v.negate());
            if (types.isEmpty() || types.contains(String.valueOf(m.get("type")))) lines.add(m);
        }
        Map<String, Object> sum = new LinkedHashMap<>();
        sum.put("income", in);
        sum.put("expend", out);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("gGroupTransactionDetails", page(lines, c.i("pageNum", 1), c.i("pageSize", 10)));
        m.put("sumTransactionDetails", sum);
        return m;
    }
}
