// Part of the backend server stand-in: the server's in-memory data (accounts, wallets, codes,
// tokens) and its seeded lists (countries, transaction types, the invite-code owner).
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import static backend.BackendServer.*;

public class Store {
    /** The seeded account that owns an invite code, so registration can start. */
    public static final String SEED_PHONE = "13800000000", SEED_COUNTRY = "86", SEED_PWD = "abc123456", SEED_INVITE = "100000";
    /** The IM user name of the customer service. */
    public static final String CUSTOMER = "nc_service";
    static final long CODE_LIFE = 5 * 60 * 1000L;
    static final BigDecimal Z = BigDecimal.ZERO;

    /** An account. Field names follow bean/UserInfo so Gson writes it as the app's UserInfo; transient fields stay here. */
    public static class User {
        public Integer userId;
        public String token, name, realName = "", email, mobilePhone, addTime, lastFailTime, nickname, regionSource,
                country, photo = "", jpushName, jpushPwd, autograph = "", customer = "";
        public String alipayAccount;
        public int userType, loginFailCounts, authentication, originUserId;
        public long invitationCode;
        public BigDecimal totalCost = Z;
        public transient String pwd, payPwd;
        public transient int exp, expMax = 100, groupLevel;
        public final transient Wallet wallet = new Wallet();
        /** Room for later operations' per-account data. */
        public final transient Map<String, Object> more = new HashMap<>();
    }

    /** Field names follow bean/UserWallet. */
    public static class Wallet {
        public int id, userId;
        public BigDecimal userCandy = Z, balance = Z, balanceLock = Z, bonus = Z, inspire = Z, fan = Z, fanLock = Z,
                currency = Z, mallBalance = Z, mallBalanceLock = Z;
    }

    /** A verification code sent for one purpose to one phone or e-mail; p holds the request that asked for it. */
    public static class Code {
        public final String code;
        public final long expires;
        public final JsonObject p;
        Code(String code, long expires, JsonObject p) { this.code = code; this.expires = expires; this.p = p; }
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>(), replaced = new HashMap<>();
    public final Map<String, Code> codes = new HashMap<>();
    public final Map<String, String> lastCode = new HashMap<>();
    /** Friend requests, friends and blacklists (ContactOps). */
    public final ContactOps.Data con = new ContactOps.Data();
    /** Groups, their pools and red packets (GroupOps). */
    public final GroupOps.Data grp = new GroupOps.Data();
    /** The sleep, nap and morning-up challenges (ChallengeOps). */
    public final ChallengeOps.Data chal = new ChallengeOps.Data();
    public final TreeMap<Integer, String> countries = new TreeMap<>(), transactionTypes = new TreeMap<>();
    /** The main screen's configuration (MainOps.seed): the challenges & apps tab's columns and banners, the articles. */
    public final java.util.List<Map<String, Object>> columns = new java.util.ArrayList<>(), banners = new java.util.ArrayList<>(),
            news = new java.util.ArrayList<>();
    final SecureRandom random = new SecureRandom();
    int nextUserId = 10000;
    long nextInvite = Long.parseLong(SEED_INVITE);

    Store() {
        for (String s : ("1:美国,7:俄罗斯,44:英国,60:马来西亚,63:菲律宾,65:新加坡,81:日本,82:韩国,86:中国,91:印度,"
                + "852:中国香港,853:中国澳门,886:中国台湾").split(",")) {
            String[] kv = s.split(":");
            countries.put(Integer.valueOf(kv[0]), kv[1] + "_+" + kv[0]);
        }
        for (String s : ("-1:超能赠送,-2:注册赠送,-3:推广直推奖,-4:推广间推奖,-5:团队分红,-6:提现,-7:系统赠送-官方赠送,"
                + "-8:超能红包-个人,-9:超能红包-群,1:充值,2:提现,5:社群激励,7:早起挑战报名,9:早起挑战奖励,10:早起挑战退还,"
                + "12:社群分红,15:睡眠挑战报名,18:余额转出,20:余额转入,21:兑换算力,22:兑换现金,23:提现手续费,24:提现退回,"
                + "25:系统赠送,26:系统扣除,27:邀请奖励,31:购买饭票,32:睡眠挑战奖励,33:睡眠挑战退还,35:挑战金转入,36:糖果奖励,"
                + "37:糖果兑换,38:糖果赠送,39:挑战金转出,40:糖果扣除,41:糖果过期,42:激励红包,43:饭票收益,45:折币兑换,"
                + "46:打卡奖励,47:群主奖励,51:发红包,52:收红包,53:挑战失败扣除,54:红包退回,55:USDT兑换,56:余额兑充值,"
                + "60:锁定,61:解锁,62:挑战报名费,64:商城消费,95:群红包-发出,96:群红包-领取,103:好友红包-发出,"
                + "104:好友红包-领取,111:红包过期退回,113:群主红包-发出,114:群主红包-领取,149:超能红包-个人,150:超能红包-群,"
                + "159:激励红包-领取,100014:余额兑充值").split(",")) {
            int i = s.indexOf(':', 1);
            transactionTypes.put(Integer.valueOf(s.substring(0, i)), s.substring(i + 1));
        }
        User seed = create(SEED_PHONE, SEED_COUNTRY, SEED_PWD, null, "Android");
        seed.nickname = "官方推广";
        // the customer service ("平台小秘书") every account chats with from the Me tab
        cn.jpush.im.android.api.JMessageClient.register(CUSTOMER, Long.toHexString(random.nextLong()), null);
        cn.jpush.im.android.api.model.ImServer.user(CUSTOMER).setNickname("平台小秘书");
        MainOps.seed(this);
    }

    /** How a phone number or e-mail address is keyed: trimmed, e-mail in lower case. */
    public static String key(String name) { return name == null ? "" : name.trim().toLowerCase(); }
    public static String time(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)); }
    /** Midnight (local time) of the day of millis. */
    public static long dayStart(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** The account with this e-mail, or this phone (in this country unless country is blank or "0"). */
    public User find(String name, String country) {
        String k = key(name);
        boolean anyCountry = country == null || country.isEmpty() || country.equals("0");
        for (User u : users.values()) {
            if (k.contains("@") ? k.equals(u.email) : k.equals(u.mobilePhone) && (anyCountry || country.equals(u.country))) return u;
        }
        return null;
    }

    /** The owner of an invite code; the code is required. */
    public User inviter(String code) throws ApiError {
        if (code.isEmpty()) throw new ApiError(NO_INVITE, "请输入邀请码");
        for (User u : users.values()) if (String.valueOf(u.invitationCode).equals(code)) return u;
        throw new ApiError(NO_INVITE, "邀请码不存在");
    }

    public User create(String name, String country, String pwd, User inviter, String region) {
        User u = new User();
        u.userId = nextUserId++;
        String k = key(name);
        if (k.contains("@")) u.email = k; else u.mobilePhone = k;
        u.name = k;
        u.country = country != null && countries.containsKey(parse(country)) ? country : "86";
        u.pwd = pwd;
        u.originUserId = inviter == null ? 0 : inviter.userId;
        u.invitationCode = nextInvite++;
        u.regionSource = region;
        u.addTime = time(now());
        String local = k.contains("@") ? k.substring(0, k.indexOf('@')) : k;
        u.nickname = "用户" + local.substring(Math.max(0, local.length() - 4));
        u.jpushName = "nc" + u.userId;
        u.customer = CUSTOMER;
        u.jpushPwd = Long.toHexString(random.nextLong());
        u.wallet.id = u.wallet.userId = u.userId;
        users.put(u.userId, u);
        // the real server opens the account's IM user too
        cn.jpush.im.android.api.JMessageClient.register(u.jpushName, u.jpushPwd, null);
        cn.jpush.im.android.api.model.ImServer.user(u.jpushName).setNickname(u.nickname);
        return u;
    }

    /** A new session: a fresh token; the account's former token now answers 500202. */
    public String login(User u) {
        if (u.token != null) { tokens.remove(u.token); replaced.put(u.token, u.userId); }
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(u.token, u.userId);
        return u.token;
    }

    public User byToken(String token) throws ApiError {
        Integer id = token == null ? null : tokens.get(token);
        if (id != null) return users.get(id);
        if (token != null && replaced.containsKey(token)) throw new ApiError(ELSEWHERE, "账号在其他设备上登录，请重新登录");
        throw new ApiError(NOT_LOGGED_IN, "登录已失效，请重新登录");
    }

    /** The account whose IM (JMessage) user name this is, or null. */
    public User imUser(String jpushName) {
        for (User u : users.values()) if (u.jpushName.equals(jpushName)) return u;
        return null;
    }

    /** Sends (logs) a random 6-digit code, as the SMS or e-mail would carry it. */
    public String sendCode(String purpose, String name, JsonObject p) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + key(name), new Code(code, now() + CODE_LIFE, p));
        lastCode.put(key(name), code);
        System.out.println("code for " + key(name) + ": " + code);
        return code;
    }

    /** Checks a code; consume = it can't be used again. */
    public Code checkCode(String purpose, String name, String code, boolean consume) throws ApiError {
        Code c = codes.get(purpose + ":" + key(name));
        if (c == null || !c.code.equals(code)) throw new ApiError(WRONG_CODE, "验证码错误");
        if (now() > c.expires) throw new ApiError(CODE_EXPIRED, "验证码已过期，请重新获取");
        if (consume) codes.remove(purpose + ":" + key(name));
        return c;
    }

    /** The account as bean/UserEntity (every field: it has no no-arg constructor, so Gson leaves absent ones null). */
    public Map<String, Object> entity(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user", u);
        m.put("userWallet", u.wallet);
        m.put("url", "http://127.0.0.1:" + port() + "/invite?code=" + u.invitationCode);
        m.put("exp", u.exp);
        m.put("expMax", u.expMax);
        m.put("token", u.token);
        m.put("groupLevel", u.groupLevel);
        m.put("balanceToCurrency", MeOps.price(now()));
        BigDecimal fan = u.wallet.fan.add(u.wallet.fanLock);
        m.put("totalCnyForFan", fan.multiply(FanOps.FAN_CNY));
        // no operation here credits USDT (wallet.currency is the cash), so the account holds none
        m.put("totalCnyForUsdt", Z);
        m.put("totalFan", fan);
        m.put("totalUsdt", Z);
        return m;
    }

    /** One row of an account's wallet log (fields follow ui/fan/bean/AccountRecordBean); wallet = findUUserWalletLog's t.type (1 cash, 3 power, 4 exchange, 5 locked power, 12 FAN). */
    public static class WalletLog {
        public int id, logType, userId, empty;
        public String createTime, orderNo, remark;
        public BigDecimal incWallet1;
        public transient int wallet;
    }

    public final List<WalletLog> walletLog = new ArrayList<>();

    /** Writes a row to the log of one of an account's wallets. */
    public WalletLog log(User u, int wallet, int logType, BigDecimal amount, String remark, String orderNo) {
        WalletLog l = new WalletLog();
        l.id = walletLog.size() + 1;
        l.userId = u.userId;
        l.wallet = wallet;
        l.logType = logType;
        l.incWallet1 = amount;
        l.remark = remark;
        l.orderNo = orderNo;
        l.createTime = time(now());
        walletLog.add(l);
        return l;
    }

    /** Moves an account's usable (or locked) power by amount and writes the row in the power log, wallet 3 (or the locked-power log, 5). */
    public void power(User u, boolean locked, BigDecimal amount, int logType, String remark, String orderNo) {
        if (amount.signum() == 0) return;
        if (locked) u.wallet.balanceLock = u.wallet.balanceLock.add(amount);
        else u.wallet.balance = u.wallet.balance.add(amount);
        log(u, locked ? 5 : 3, logType, amount, remark, orderNo);
    }

    /** The Q&A lists findQAList answers, by type: {question, answer} pairs, the server's configuration; each operation group adds its types. */
    public static final Map<Integer, List<String[]>> QA = new ConcurrentHashMap<>();
    /** The fan (meal) ticket data: stock, orders, clock-ins (FanOps). */
    public final FanOps.Data fan = new FanOps.Data();

    static int parse(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return Integer.MIN_VALUE; }
    }
}
