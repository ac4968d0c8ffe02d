// Part of the backend server stand-in: the account settings and wallet operations (profile,
// re-binding phone or e-mail, trade password, Alipay binding, the power price, exchange, withdrawal,
// power records, the wallet Q&A), keyed by the Service-Name the app sends; and two outside events a
// test stands in for: the power mall's paid power card and the server's dividend run.
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;
import backend.BackendServer.Handler;
import backend.Store.User;

import static backend.BackendServer.*;

public final class MeOps {
    static final String NOT_BOUND = "500120", LOW_BALANCE = "500121", BAD_AMOUNT = "500122", TAKEN = "500123";
    /** userType bits: 0x08 joined a challenge or bought a power card (may invite), 0x80 trade password set. */
    static final int MAY_INVITE = 0x08, PAY_PWD_SET = 0x80;
    /** Transaction types (Store.transactionTypes): 1 top-up, 2 withdrawal, 12 community dividend, 22 power to cash. */
    static final int TOP_UP = 1, WITHDRAW = 2, DIVIDEND = 12, TO_CASH = 22;
    static final long DAY = 24 * 3600 * 1000L;
    /** The day power trading opened; the price history starts here. */
    static final long OPENED = java.time.LocalDate.of(2019, 1, 1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();

    static void register(Map<String, Handler> t) {
        t.put("updateAutograph", MeOps::updateAutograph);
        t.put("updatePhoto", MeOps::updatePhoto);
        t.put("sendCodeToOld", c -> send(c, "bindOld", own(c, c.s("name"))));
        t.put("updateBindingOLdCodeCommit", c -> { c.store.checkCode("bindOld", own(c, c.s("name")), c.s("code"), false); return new LinkedHashMap<>(); });
        t.put("sendCodeToNew", MeOps::sendCodeToNew);
        t.put("updateBinding", MeOps::updateBinding);
        t.put("payPwdSendCodeToPayPwd", c -> send(c, "payPwd", contact(c.user(), null)));
        t.put("payPwdCodeToPayPwdCommit", c -> { c.store.checkCode("payPwd", contact(c.user(), null), c.s("code"), false); c.msg = "验证成功"; return null; });
        t.put("payPwdRecoverPayPwdByPhoneOrEmail", MeOps::setPayPwd);
        t.put("getBindAlipayAccountVerifyCode", c -> send(c, "bind_alipay_account", contact(c.user(), c.s("where"))));
        t.put("getBindWechatAccountVerifyCode", c -> send(c, "bind_wechat_account", contact(c.user(), c.s("where"))));
        t.put("checkVerifyCode", c -> { checkBindCode(c, c.s("name"), c.s("code"), false); c.msg = "验证成功"; return null; });
        t.put("bindAlipay", c -> bind(c, "bind_alipay_account", "支付宝"));
        t.put("bindWx", c -> bind(c, "bind_wechat_account", "微信"));
        t.put("findBalanceToCurrency", c -> rate(now()));
        t.put("balanceToCurrency", MeOps::toCash);
        t.put("withdraw", MeOps::withdraw);
        t.put("findPersonalTransferList", MeOps::transfers);
        t.put("getRange", MeOps::range);
        t.put("findLogRateLine", c -> { List<Object> l = new ArrayList<>(); for (int d = 3; d >= 0; d--) l.add(rate(now() - d * DAY)); return l; });
        // the power and locked-power logs by classification (0, 1); candy and incentives keep no log here
        t.put("getTransactionDetails", c -> details(c, new int[]{3, 5, -1}[Math.max(0, Math.min(2, inner(c).i("classification", 0)))]));
        t.put("getInspireTransactionDetails", c -> details(c, -1));
        t.put("getBonusTransactionDetails", MeOps::bonus);
        Store.QA.put(4, Arrays.asList(new String[]{"提现多久到账？", "<p>提现申请提交后1-3个工作日内到账至绑定的支付宝账号。</p>"},
                new String[]{"动力值是什么？", "<p>动力值可用于参加挑战，也可按当日价格兑换现金。</p>"}));
        Store.QA.put(101, Arrays.asList(new String[]{"什么是动力价格？", "<p>动力价格每日变动，动力价值=动力数×今日动力价格。</p>"},
                new String[]{"现金可以做什么？", "<p>现金可提现到绑定的支付宝账号。</p>"}));
    }

    // ---- profile

    static Object updateAutograph(Call c) throws ApiError {
        User u = c.user();
        String n = c.s("nickname"), a = c.s("autograph");
        if (c.s("isDefault").equals("1") && n.isEmpty()) throw new ApiError(BAD_NICKNAME, "昵称不能为空");
        if (n.length() > 16) throw new ApiError(BAD_NICKNAME, "昵称不能超过16个字");
        if (a.length() > 48) throw new ApiError(BAD_PARAM, "签名不能超过48个字");
        if (n.isEmpty() && a.isEmpty()) throw new ApiError(BAD_PARAM, "没有要修改的内容");
        if (!n.isEmpty()) {
            u.nickname = n;
            GroupOps.nick(u);
        }
        if (!a.isEmpty()) u.autograph = a;
        c.msg = "修改成功";
        return result(u);
    }

    /** The picture comes as "data:image/...;base64,..."; it is kept and served under a new address. */
    static Object updatePhoto(Call c) throws ApiError {
        User u = c.user();
        String b = c.s("base64");
        int comma = b.indexOf(',');
        byte[] img;
        try {
            img = b.startsWith("data:image/") && comma > 0 ? Base64.getDecoder().decode(b.substring(comma + 1)) : new byte[0];
        } catch (IllegalArgumentException e) {
            img = new byte[0];
        }
        if (img.length == 0) throw new ApiError(BAD_PARAM, "图片格式错误");
        if (img.length > 2 * 1024 * 1024) throw new ApiError(BAD_PARAM, "图片不能超过2M");
        u.more.put("photo", img);
        u.photo = "http://127.0.0.1:" + port() + "/photo/" + u.userId + "_" + now() + ".jpg";
        c.msg = "修改成功";
        return result(u);
    }

    /** bean/UserInfoResult; profilePhoto and experienceUsername carry experience notes, none here. */
    static Map<String, Object> result(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("photo", u.photo);
        m.put("profilePhoto", "");
        m.put("experienceUsername", "");
        m.put("loginExp", "");
        return m;
    }

    // ---- codes and bindings

    /** The caller's own phone or e-mail given in a request. */
    static String own(Call c, String name) throws ApiError {
        User u = c.user();
        String k = Store.key(name);
        if (k.isEmpty() || !(k.equals(u.mobilePhone) || k.equals(u.email))) throw new ApiError(BAD_ACCOUNT, "账号与当前绑定不符");
        return k;
    }

    /** Where the account's codes go: the phone or the e-mail ("phone"/"email"), else the phone when bound. */
    static String contact(User u, String where) throws ApiError {
        String v = "email".equals(where) ? u.email : "phone".equals(where) || u.mobilePhone != null ? u.mobilePhone : u.email;
        if (v == null || v.isEmpty()) throw new ApiError(NOT_BOUND, "email".equals(where) ? "未绑定邮箱" : "未绑定手机号");
        return v;
    }

    static Object send(Call c, String purpose, String name) throws ApiError {
        if (c.s("ticket").isEmpty() || c.s("randstr").isEmpty() && c.s("randStr").isEmpty())
            throw new ApiError(NO_CAPTCHA, "请先完成滑动验证");
        c.store.sendCode(purpose, name, c.p);
        c.msg = "验证码已发送";
        return null;
    }

    static Object sendCodeToNew(Call c) throws ApiError {
        String name = AccountOps.name(c);
        if (c.store.find(name, null) != null) throw new ApiError(TAKEN, name.contains("@") ? "该邮箱已被绑定" : "该手机号已被绑定");
        return send(c, "bindNew", name);
    }

    /** The old phone or e-mail proves the owner (its code), the new one is reached (its code), then it is bound. */
    static Object updateBinding(Call c) throws ApiError {
        User u = c.user();
        String old = own(c, c.s("oldName"));
        c.p.addProperty("name", c.s("newName"));
        String name = AccountOps.name(c);
        if (c.store.find(name, null) != null) throw new ApiError(TAKEN, name.contains("@") ? "该邮箱已被绑定" : "该手机号已被绑定");
        c.store.checkCode("bindOld", old, c.s("oldCode"), false);
        c.store.checkCode("bindNew", name, c.s("newCode"), true);
        c.store.checkCode("bindOld", old, c.s("oldCode"), true);
        if (u.name.equals(name.contains("@") ? u.email : u.mobilePhone)) u.name = name;
        if (name.contains("@")) u.email = name;
        else {
            u.mobilePhone = name;
            if (c.store.countries.containsKey(Store.parse(c.s("country")))) u.country = c.s("country");
        }
        c.msg = "绑定成功";
        return new LinkedHashMap<>();
    }

    /** A six-digit trade password, set with a code sent to the account's phone (or e-mail). */
    static Object setPayPwd(Call c) throws ApiError {
        User u = c.user();
        if (!c.s("pwd").matches("\\d{6}")) throw new ApiError(BAD_PWD, "交易密码须为6位数字");
        c.store.checkCode("payPwd", contact(u, null), c.s("code"), true);
        u.payPwd = c.s("pwd");
        boolean had = (u.userType & PAY_PWD_SET) != 0;
        u.userType |= PAY_PWD_SET;
        c.msg = had ? "交易密码修改成功" : "交易密码设置成功";
        return null;
    }

    static String checkBindCode(Call c, String purpose, String code, boolean consume) throws ApiError {
        User u = c.user();
        ApiError last = new ApiError(WRONG_CODE, "验证码错误");
        for (String name : new String[]{u.mobilePhone, u.email}) {
            if (name == null) continue;
            try {
                c.store.checkCode(purpose, name, code, consume);
                return name;
            } catch (ApiError e) {
                if (!e.code.equals(WRONG_CODE)) last = e;
            }
        }
        throw last;
    }

    static Object bind(Call c, String purpose, String what) throws ApiError {
        User u = c.user();
        String account = c.s("account");
        if (account.isEmpty()) throw new ApiError(BAD_PARAM, "请输入" + what + "账号");
        checkBindCode(c, purpose, c.s("verifyCode"), true);
        if (purpose.equals("bind_alipay_account")) {
            u.alipayAccount = account;
            if (!c.s("account1").isEmpty()) u.realName = c.s("account1");
        } else u.more.put("wechatAccount", account);
        c.msg = what + "绑定成功";
        return null;
    }

    // ---- power price

    /** The day's closing price of power in yuan: it moves from day to day. */
    static BigDecimal close(long day) {
        double p = 0.05 + 0.01 * Math.sin(day / 9.0) + 0.004 * Math.sin(day * 1.7) + day * 0.00002;
        return BigDecimal.valueOf(p).setScale(6, RoundingMode.HALF_UP);
    }

    static long day(long millis) {
        return Math.floorDiv(millis - OPENED, DAY);
    }

    /** The price at a moment: from yesterday's close toward today's over the day, with a small swing every 5 s. */
    public static BigDecimal price(long millis) {
        long d = day(millis);
        double y = close(d - 1).doubleValue(), t = close(d).doubleValue(), f = (millis - OPENED - d * DAY) / (double) DAY;
        return BigDecimal.valueOf(y + (t - y) * f + 0.0002 * Math.sin(millis / 5000)).setScale(6, RoundingMode.HALF_UP);
    }

    /** bean/BalanceToCurrencyRate and bean/RateRangeBean for a moment (a past day: its close). */
    static Map<String, Object> rate(long millis) {
        long d = day(millis);
        BigDecimal p = day(now()) == d ? price(millis) : close(d);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d + 1);
        m.put("balanceToCurrency", p);
        m.put("gain", p.divide(close(d - 1), 6, RoundingMode.HALF_UP).subtract(BigDecimal.ONE));
        m.put("cumulativeGain", p.divide(close(0), 6, RoundingMode.HALF_UP).subtract(BigDecimal.ONE));
        m.put("addTime", Store.time(day(now()) == d ? millis : OPENED + d * DAY + DAY - 1000));
        return m;
    }

    /** The price of every day since trading opened, today first. */
    static Object range(Call c) {
        long today = day(now());
        int size = Math.max(1, c.i("pageSize", 10)), from = (Math.max(1, c.i("pageNum", 1)) - 1) * size;
        List<Object> l = new ArrayList<>();
        for (long d = today - from; d >= 0 && d > today - from - size; d--) l.add(rate(d == today ? now() : OPENED + d * DAY));
        return page(today + 1, l);
    }

    // ---- exchange and withdrawal (every move is written to the wallet logs, Store.log)

    static BigDecimal amount(String s, String what, int scale) throws ApiError {
        try {
            BigDecimal a = new BigDecimal(s.trim());
            if (a.signum() > 0 && a.scale() <= scale) return a;
        } catch (NumberFormatException ignored) {
        }
        throw new ApiError(BAD_AMOUNT, "请输入正确的" + what);
    }

    /** Power for cash at the price of the moment; transferCount is the power given, as "-amount". */
    static Object toCash(Call c) throws ApiError {
        User u = c.user();
        String s = c.s("transferCount");
        BigDecimal power = amount(s.startsWith("-") ? s.substring(1) : "", "动力数", 6);
        if (power.compareTo(u.wallet.balance) > 0) throw new ApiError(LOW_BALANCE, "可用动力不足");
        BigDecimal cash = power.multiply(price(now())).setScale(2, RoundingMode.DOWN);
        if (cash.signum() <= 0) throw new ApiError(BAD_AMOUNT, "兑换金额不足0.01元");
        u.wallet.currency = u.wallet.currency.add(cash);
        Map<String, Object> b = bill(c, u, TO_CASH, cash, "", 2);
        String remark = "动力兑换现金 " + power.toPlainString() + " 动力", no = (String) b.get("transferNo");
        c.store.power(u, false, power.negate(), TO_CASH, remark, no);
        c.store.log(u, 1, TO_CASH, cash, remark, no);
        c.store.log(u, 4, TO_CASH, cash, remark, no);
        c.msg = "兑换成功";
        return b;
    }

    /** bean/BillDetailBean and bean/WithdrawalBean. */
    static Map<String, Object> bill(Call c, User u, int type, BigDecimal money, String account, int status) {
        Map<String, Object> m = new LinkedHashMap<>();
        String time = Store.time(now());
        int id = c.store.walletLog.size() + 1;
        m.put("id", id);
        m.put("userId", u.userId);
        m.put("type", type);
        m.put("transferNo", "T" + time.replaceAll("\\D", "") + id);
        m.put("transferMoney", money);
        m.put("arrivalMoney", money);
        m.put("serviceCharge", BigDecimal.ZERO);
        m.put("transferAccount", account);
        m.put("transferMethod", 1);
        m.put("transferStatus", status);
        m.put("createTime", time);
        m.put("updateTime", time);
        return m;
    }

    /** Cash to the bound Alipay account, at most the cash balance; it waits for the payout (status 0). */
    @SuppressWarnings("unchecked")
    static Object withdraw(Call c) throws ApiError {
        User u = c.user();
        if (c.i("transferMethod", 1) != 1) throw new ApiError(BAD_PARAM, "暂只支持提现到支付宝");
        String account = c.s("transferAccount").isEmpty() ? u.alipayAccount : c.s("transferAccount");
        if (account == null || account.isEmpty()) throw new ApiError(NOT_BOUND, "请先绑定支付宝账号");
        BigDecimal money = amount(c.s("transferMoney"), "提现金额", 2);
        if (money.compareTo(u.wallet.currency) > 0) throw new ApiError(LOW_BALANCE, "现金余额不足");
        u.wallet.currency = u.wallet.currency.subtract(money);
        u.totalCost = u.totalCost.add(money);
        Map<String, Object> b = bill(c, u, WITHDRAW, money.negate(), account, 0);
        c.store.log(u, 1, WITHDRAW, money.negate(), "提现到支付宝 " + account, (String) b.get("transferNo"));
        ((List<Object>) u.more.computeIfAbsent("transfers", k -> new ArrayList<>())).add(0, b);
        c.msg = "提现申请成功";
        return b;
    }

    @SuppressWarnings("unchecked")
    static Object transfers(Call c) throws ApiError {
        List<Map<String, Object>> all = (List<Map<String, Object>>) c.user().more.getOrDefault("transfers", new ArrayList<>());
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> b : all) if (c.s("type").isEmpty() || String.valueOf(b.get("type")).equals(c.s("type"))) l.add(b);
        return pageOf(c, l);
    }

    // ---- records

    static Object page(long total, List<?> list) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", total);
        m.put("list", list);
        return m;
    }

    static Object pageOf(Call c, List<?> all) {
        int size = Math.max(1, c.i("pageSize", 10)), from = (Math.max(1, c.i("pageNum", 1)) - 1) * size;
        return page(all.size(), all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    /** The request's "t" object. */
    static Call inner(Call c) {
        JsonObject t = c.p.has("t") && c.p.get("t").isJsonObject() ? c.p.getAsJsonObject("t") : new JsonObject();
        return new Call(c.service, c.token, t, c.store);
    }

    /** bean/Transaction: the caller's log rows of one wallet (3 power, 5 locked power) in t.date's month ("yyyy-MM") of t.types, newest first, with the month's totals. */
    static Object details(Call c, int wallet) throws ApiError {
        User u = c.user();
        Call t = inner(c);
        List<String> types = t.list("types");
        BigDecimal in = BigDecimal.ZERO, out = BigDecimal.ZERO;
        List<Object> l = new ArrayList<>();
        for (Store.WalletLog w : c.store.walletLog) {
            if (w.userId != u.userId || w.wallet != wallet || !w.createTime.startsWith(t.s("date"))
                    || !types.isEmpty() && !types.contains(String.valueOf(w.logType))) continue;
            if (w.incWallet1.signum() > 0) in = in.add(w.incWallet1); else out = out.add(w.incWallet1.negate());
            Map<String, Object> m = record(w.id, u, w.logType, w.incWallet1, w.createTime, w.remark);
            m.put(wallet == 3 ? "cost" : "costLock", w.incWallet1);
            l.add(0, m);
        }
        return transaction(c, l, in, out);
    }

    static Object transaction(Call c, List<Object> l, BigDecimal in, BigDecimal out) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("transactionDetails", pageOf(c, l));
        Map<String, Object> sum = new LinkedHashMap<>();
        sum.put("income", in);
        sum.put("expend", out);
        r.put("sumTransactionDetails", sum);
        return r;
    }

    /** bean/PowerRecordBean; remarks is JSON with describeCn, as the list shows it. */
    static Map<String, Object> record(int id, User u, int type, BigDecimal amount, String time, String remark) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("userId", u.userId);
        m.put("type", type);
        m.put("totalCost", amount);
        m.put("createTime", time);
        m.put("transactionDate", time);
        if (remark != null && !remark.isEmpty()) {
            JsonObject r = new JsonObject();
            r.addProperty("describeCn", remark);
            m.put("remarks", r.toString());
        }
        return m;
    }

    /** Locked bonuses of t.date's month by t.status (0 still locked, 1 paid out, 2 all): each unlocks 30 days after it came. */
    @SuppressWarnings("unchecked")
    static Object bonus(Call c) throws ApiError {
        User u = c.user();
        Call t = inner(c);
        int status = t.i("status", 2);
        BigDecimal in = BigDecimal.ZERO;
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> b : (List<Map<String, Object>>) u.more.getOrDefault("bonus", new ArrayList<>())) {
            String time = (String) b.get("time");
            long at = parseTime(time);
            int st = now() >= at + 30 * DAY ? 1 : 0;
            if (!time.startsWith(t.s("date")) || status != 2 && status != st) continue;
            BigDecimal d = (BigDecimal) b.get("amount");
            in = in.add(d);
            Map<String, Object> m = record(l.size() + 1, u, DIVIDEND, d, time, "");
            m.put("name", c.store.transactionTypes.get(DIVIDEND));
            m.put("eachBonus", d);
            m.put("givingTime", Store.time(at + 30 * DAY));
            m.put("status", st);
            l.add(0, m);
        }
        return transaction(c, l, in, BigDecimal.ZERO);
    }

    static long parseTime(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    // ---- outside events a test stands in for

    /**
     * The power mall (an outside web shop) reports a paid power-card order: the power is credited
     * (a top-up) and the account may invite friends from then on.
     */
    public static void powerCardPaid(String name, String power) {
        synchronized (BackendServer.class) {
            User u = store().find(name, null);
            store().power(u, false, new BigDecimal(power), TOP_UP, "购买动力卡", "");
            u.userType |= MAY_INVITE;
        }
    }

    /** The server's dividend run pays a community dividend as a locked bonus (it unlocks 30 days later). */
    @SuppressWarnings("unchecked")
    public static void dividend(String name, String amount) {
        synchronized (BackendServer.class) {
            User u = store().find(name, null);
            u.wallet.bonus = u.wallet.bonus.add(new BigDecimal(amount));
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("time", Store.time(now()));
            b.put("amount", new BigDecimal(amount));
            ((List<Object>) u.more.computeIfAbsent("bonus", k -> new ArrayList<>())).add(b);
        }
    }
}
