// Part of the backend server stand-in: the sleep challenge (a bedtime chosen by the user, a
// bedtime window and a wake window each night, profit per night paid out with the stake at the
// end), and the nap and morning-up challenges (a daily clock-in window set by the server; each day
// clocked in returns a share of the stake plus a dividend, 20% to usable and 80% to locked power;
// a missed day loses its share). Windows are judged by the server's clock (BackendServer.now()).
// Power is taken from the account (locked power first) and must cover the stake; every move of power
// is written to the power logs (Store.power).
// Server administration hooks (what the real server's admin does): defaults, window, days, grant.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;
import backend.BackendServer.Handler;
import backend.Store.User;

import static backend.BackendServer.*;

public final class ChallengeOps {
    public static final String NO_POWER = "507001", NO_PLAN = "507002", TOO_EARLY = "507003", SLEEPING = "507004",
            BAD_COPIES = "507005";
    static final long MIN = 60000L, DAY = 1440 * MIN;
    static final BigDecimal Z = BigDecimal.ZERO;

    /** The three challenges. */
    public enum Kind { SLEEP, NAP, MU }

    /** One challenge's settings. For SLEEP start is unused (the user picks the bedtime). */
    public static class Config {
        int start, length = 90, lead = 5, scale = 100, copies = 30, days = 10;
        long range = 30 * MIN, duration = 480 * MIN;
        BigDecimal net = new BigDecimal("0.01");
    }

    /** A period (field names follow bean/PowerSleep, PowerSleepTwo, PowerSleepThree). */
    public static class Period {
        public int id, userId, periods, state, doneDay, totalDay, profitDay, capitalDay;
        public BigDecimal cost = Z, profit = Z, principal = Z, netProfit = Z, profitProportion = Z, netProfitProportion = Z,
                principalProportion = Z, yieldRate = Z, sleepDuration = Z;
        public String displayScale, startTime = "", endTime = "", createTime = "", orderId = "";
        transient Kind kind;
        transient BigDecimal pending = Z, lost = Z;
        transient Plan plan;
        final transient List<Plan> records = new ArrayList<>();
    }

    /** A night or day plan, or a record of one (field names follow the ExecutePowerSleepPlan beans). */
    public static class Plan {
        public int id, psId, userId, executeDay, totalDay, state, sound, shock;
        public long sleepTime, upTime, sleepTimeActual, upTimeActual, clockInTime;
        public BigDecimal cost = Z, costLock = Z, profit = Z, profitProportion = Z, principal = Z, netProfit = Z,
                principalProportion = Z, netProfitProportion = Z, sleepDuration = Z, shareCapital = Z, shareProfit = Z;
        public String displayScale, orderNo;
    }

    /** The challenges' settings and every account's periods. */
    public static class Data {
        final Map<Kind, Config> config = new HashMap<>();
        final List<Period> periods = new ArrayList<>();
        int nextId = 1;

        public Data() {
            defaults();
        }

        void defaults() {
            for (Kind k : Kind.values()) config.put(k, new Config());
            config.get(Kind.SLEEP).scale = 3000;
            config.get(Kind.SLEEP).net = new BigDecimal("0.02");
            config.get(Kind.NAP).start = 12 * 60 + 30;
            config.get(Kind.MU).start = 6 * 60 + 30;
        }
    }

    static void register(Map<String, Handler> t) {
        t.put("getSleepConfig", c -> sleepConfig(c.store.chal.config.get(Kind.SLEEP)));
        t.put("getToTalSleepPeriods", c -> list(c, Kind.SLEEP));
        t.put("getSleepPeriods", c -> sleepDetail(period(c, Kind.SLEEP, c.i("periods", -1))));
        t.put("createSleep", ChallengeOps::createSleep);
        t.put("updateSleepTime", ChallengeOps::updateSleepTime);
        t.put("sleepOrUp", ChallengeOps::sleepOrUp);
        t.put("getSleepConfigTwo", c -> dayConfig(c, Kind.NAP));
        t.put("getSleepConfigThree", c -> dayConfig(c, Kind.MU));
        t.put("getToTalSleepPeriodsTwo", c -> list(c, Kind.NAP));
        t.put("getToTalSleepPeriodsThree", c -> list(c, Kind.MU));
        t.put("getSleepDetailTwo", c -> dayDetail(c, period(c, Kind.NAP, c.i("periods", -1)), "Two"));
        t.put("getSleepDetailThree", c -> dayDetail(c, period(c, Kind.MU, c.i("periods", -1)), "Three"));
        t.put("inputPower", c -> input(c, Kind.NAP));
        t.put("inputPowerThree", c -> input(c, Kind.MU));
        t.put("clock", c -> clock(c, Kind.NAP));
        t.put("clockThree", c -> clock(c, Kind.MU));
        // the Q&A of the sleep (1), nap (9) and morning-up (11) sign-up screens, which findQAList serves
        Store.QA.put(1, Arrays.asList(new String[]{"睡眠挑战怎么玩？", "设置入睡时间并投入动力，每晚入睡时间后30分钟内开始睡眠，8小时后30分钟内确认起床，即得当晚收益。"},
                new String[]{"挑战失败会怎样？", "未按时入睡或起床，当晚没有收益，可重新开始或再次充电。"}));
        Store.QA.put(9, Collections.singletonList(new String[]{"午睡挑战怎么玩？", "报名后每天在午睡打卡时间内打卡，返还1/天数的报名费并获得分红。"}));
        Store.QA.put(11, Collections.singletonList(new String[]{"早起挑战怎么玩？", "报名后每天在早起打卡时间内打卡，返还1/天数的报名费并获得分红。"}));
    }

    // ---- server administration hooks

    /** The challenges' settings as the server ships them. */
    public static void defaults() {
        synchronized (BackendServer.class) {
            store().chal.defaults();
        }
    }

    /** The daily clock-in window of the nap or morning-up challenge: from start (minutes after midnight) for length minutes. */
    public static void window(Kind k, int start, int length) {
        synchronized (BackendServer.class) {
            Config cf = store().chal.config.get(k);
            cf.start = start;
            cf.length = length;
        }
    }

    /** How many days (nights for SLEEP) a period of the challenge lasts. */
    public static void days(Kind k, int days) {
        synchronized (BackendServer.class) {
            store().chal.config.get(k).days = days;
        }
    }

    /** The server credits usable power to the account with this phone (a recharge). */
    public static void grant(String phone, BigDecimal power) {
        synchronized (BackendServer.class) {
            store().power(store().find(phone, null), false, power, MeOps.TOP_UP, "充值", "");
        }
    }

    // ---- common

    static List<Map<String, Object>> list(Call c, Kind k) throws ApiError {
        User u = c.user();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Period p : c.store.chal.periods) {
            if (p.kind != k || p.userId != u.userId) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("periods", p.periods);
            m.put("state", p.state);
            out.add(0, m);
        }
        return out;
    }

    static Period period(Call c, Kind k, int number) throws ApiError {
        User u = c.user();
        for (Period p : c.store.chal.periods) if (p.kind == k && p.userId == u.userId && p.periods == number) return p;
        throw new ApiError(NO_PLAN, "该期挑战不存在");
    }

    /** The account's running period of the challenge, or null. */
    static Period running(Call c, Kind k, User u) {
        for (Period p : c.store.chal.periods) if (p.kind == k && p.userId == u.userId && p.state == 0) return p;
        return null;
    }

    static Period open(Call c, Kind k, User u, Config cf) {
        Period p = new Period();
        p.id = c.store.chal.nextId++;
        p.kind = k;
        p.userId = u.userId;
        p.totalDay = p.profitDay = p.capitalDay = cf.days;
        for (Period q : c.store.chal.periods) if (q.kind == k && q.userId == u.userId) p.periods++;
        p.periods++;
        p.startTime = p.createTime = Store.time(now());
        p.orderId = "CH" + p.id;
        c.store.chal.periods.add(p);
        return p;
    }

    /** Takes the stake from the account: first extra (the period's profit to be paid), then locked, then usable power (logged as logType). */
    static BigDecimal spend(Store s, User u, BigDecimal cost, BigDecimal extra, int logType, String remark) throws ApiError {
        BigDecimal have = u.wallet.balance.add(u.wallet.balanceLock).add(extra);
        if (cost.compareTo(have) > 0) throw new ApiError(NO_POWER, "动力不足");
        BigDecimal fromExtra = cost.min(extra), rest = cost.subtract(fromExtra);
        BigDecimal lock = rest.min(u.wallet.balanceLock);
        s.power(u, true, lock.negate(), logType, remark, "");
        s.power(u, false, lock.subtract(rest), logType, remark, "");
        return fromExtra;
    }

    static Plan record(Period p, int state, BigDecimal cost) {
        Plan r = new Plan();
        r.id = -(1000 * p.id + p.records.size());
        r.psId = p.id;
        r.userId = p.userId;
        r.state = state;
        r.cost = cost;
        r.totalDay = p.totalDay;
        r.executeDay = p.doneDay;
        r.sleepTime = r.upTime = now();
        r.orderNo = p.orderId;
        p.records.add(0, r);
        return r;
    }

    static Plan newPlan(Call c, Period p, int day, long sleepTime, long upTime) {
        Plan n = new Plan();
        n.id = c.store.chal.nextId++;
        n.psId = p.id;
        n.userId = p.userId;
        n.executeDay = day;
        n.totalDay = p.totalDay;
        n.sleepTime = sleepTime;
        n.upTime = upTime;
        n.cost = p.cost;
        n.orderNo = p.orderId;
        p.plan = n;
        return n;
    }

    static void end(Period p, int state) {
        p.state = 1;
        p.plan = null;
        p.endTime = Store.time(now());
        record(p, state, p.cost).executeDay = p.doneDay;
    }

    static BigDecimal rate(Period p) {
        return p.cost.signum() == 0 ? Z : p.profit.divide(p.cost, 4, RoundingMode.HALF_UP);
    }

    static BigDecimal money(BigDecimal v) {
        return v.setScale(4, RoundingMode.DOWN);
    }

    // ---- sleep challenge

    static Map<String, Object> sleepConfig(Config cf) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("capitalDay", String.valueOf(cf.days));
        m.put("profitProportion", cf.net.toPlainString());
        m.put("profitDay", String.valueOf(cf.days));
        m.put("sleepRange", String.valueOf(cf.range));
        m.put("sleepCountDown", String.valueOf(cf.range));
        m.put("upRange", String.valueOf(cf.range));
        m.put("sleep_scale", cf.scale);
        m.put("sleepDuration", String.valueOf(cf.duration));
        return m;
    }

    /** The occurrence of t's time of day whose bedtime window is the next to close after now. */
    static long bedtime(long t, long range) {
        long now = now();
        while (t - DAY + range >= now) t -= DAY;
        while (t + range < now) t += DAY;
        return t;
    }

    /** The next night, with the alarm (sound, shock) of the last one. */
    static void schedule(Call c, Period p, long sleepTime, Config cf, Plan last) {
        long t = bedtime(sleepTime, cf.range);
        Plan n = newPlan(c, p, p.doneDay + 1, t, t + cf.duration);
        if (last != null) {
            n.sound = last.sound;
            n.shock = last.shock;
        }
        n.profitProportion = cf.net;
        n.displayScale = p.displayScale;
        n.profit = money(p.cost.multiply(cf.net));
    }

    static Map<String, Object> sleepDetail(Period p) {
        p.yieldRate = rate(p);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("profit", p.pending);
        m.put("executePowerSleepPlan", p.plan);
        m.put("powerSleep", p);
        m.put("powerSleepPlan", p.records);
        return m;
    }

    static Object createSleep(Call c) throws ApiError {
        User u = c.user();
        Config cf = c.store.chal.config.get(Kind.SLEEP);
        BigDecimal cost;
        try { cost = new BigDecimal(c.s("cost")); } catch (NumberFormatException e) { cost = Z; }
        if (cost.signum() <= 0 || cost.remainder(new BigDecimal(cf.scale)).signum() != 0) throw new ApiError(BAD_COPIES, "请投入动力");
        long start = Long.parseLong(c.s("startTime").isEmpty() ? "0" : c.s("startTime"));
        Period p = running(c, Kind.SLEEP, u);
        boolean first = true;
        for (Period q : c.store.chal.periods) first &= q.kind != Kind.SLEEP || q.userId != u.userId;
        BigDecimal fromProfit = spend(c.store, u, cost, p == null ? Z : p.pending, 15, "睡眠挑战报名");
        if (p == null) {
            p = open(c, Kind.SLEEP, u, cf);
            p.profitProportion = cf.net;
            p.displayScale = cf.net.movePointRight(2).stripTrailingZeros().toPlainString() + "%";
        }
        p.pending = p.pending.subtract(fromProfit);
        p.cost = p.cost.add(cost);
        record(p, 5, cost);
        Plan n = p.plan;
        if (n == null || n.state == 0 && now() > n.sleepTime + cf.range || n.state == 3 && now() > n.upTime + cf.range) {
            if (n != null) failNight(p, n);
            schedule(c, p, start == 0 && n != null ? n.sleepTime : start, cf, n);
        }
        p.plan.sound = c.i("sound", 0);
        p.plan.shock = c.i("shock", 0);
        p.plan.cost = p.cost;
        p.plan.profit = money(p.cost.multiply(cf.net));
        c.msg = "投入成功";
        return first ? "true" : "false";
    }

    static Object updateSleepTime(Call c) throws ApiError {
        User u = c.user();
        Config cf = c.store.chal.config.get(Kind.SLEEP);
        Period p = running(c, Kind.SLEEP, u);
        if (p == null || p.id != c.i("psId", -1) || p.plan == null) throw new ApiError(NO_PLAN, "挑战不存在");
        if (p.plan.state != 0) throw new ApiError(SLEEPING, "已开始睡眠，不能修改时间");
        long t = bedtime(Long.parseLong(c.need("updateSleepTime")), cf.range);
        p.plan.sleepTime = t;
        p.plan.upTime = t + cf.duration;
        p.plan.sound = c.i("sound", 0);
        p.plan.shock = c.i("shock", 0);
        c.msg = "修改成功";
        return "true";
    }

    static void failNight(Period p, Plan n) {
        n.state = n.state == 3 ? 2 : 1;
        n.profit = Z;
        p.records.add(0, n);
        p.plan = null;
    }

    /** Start sleeping in the bedtime window, wake up in the wake window; after a window has closed, the night fails and the next is planned. "true" when the period has ended. */
    static Object sleepOrUp(Call c) throws ApiError {
        User u = c.user();
        Config cf = c.store.chal.config.get(Kind.SLEEP);
        Period p = running(c, Kind.SLEEP, u);
        Plan n = p == null ? null : p.plan;
        if (n == null || n.id != c.i("pspId", -1)) throw new ApiError(NO_PLAN, "挑战计划不存在");
        long now = now();
        if (n.state == 0 && now < n.sleepTime) throw new ApiError(TOO_EARLY, "还未到入睡时间");
        if (n.state == 3 && now < n.upTime) throw new ApiError(TOO_EARLY, "还未到起床时间");
        if (n.state == 0 && now <= n.sleepTime + cf.range) {
            n.state = 3;
            n.sleepTimeActual = now;
            c.msg = "开始睡眠";
            return "false";
        }
        if (n.state == 3 && now <= n.upTime + cf.range) {
            n.state = 4;
            n.upTimeActual = now;
            n.sleepDuration = new BigDecimal((now - n.sleepTimeActual) / MIN);
            // the day poster's figures: the night's share of the stake, and its profit
            n.shareCapital = money(n.cost.divide(new BigDecimal(p.totalDay), 8, RoundingMode.DOWN));
            n.shareProfit = n.profit;
            p.records.add(0, n);
            p.plan = null;
            p.doneDay++;
            p.profit = p.profit.add(n.profit);
            p.pending = p.pending.add(n.profit);
            p.sleepDuration = p.sleepDuration.add(n.sleepDuration.divide(new BigDecimal(60), 1, RoundingMode.DOWN));
            c.msg = "起床打卡成功";
            if (p.doneDay >= p.totalDay) {
                c.store.power(u, false, p.cost, 33, "睡眠挑战退还", p.orderId);
                c.store.power(u, false, p.pending, 32, "睡眠挑战奖励", p.orderId);
                p.pending = Z;
                end(p, 6);
                return "true";
            }
            schedule(c, p, n.sleepTime + DAY, cf, n);
            return "false";
        }
        failNight(p, n);
        schedule(c, p, n.sleepTime + DAY, cf, n);
        c.msg = "重新开始挑战";
        return "false";
    }

    // ---- nap and morning-up challenges

    static Map<String, Object> dayConfig(Call c, Kind k) {
        Config cf = c.store.chal.config.get(k);
        String x = k == Kind.MU ? "_three" : "";
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("number_of_inputs" + x, String.valueOf(cf.copies));
        m.put(k == Kind.MU ? "sleep_space_three" : "sleep_scale", String.valueOf(cf.scale));
        m.put("net_profit_proportion" + x, cf.net.toPlainString());
        m.put("principal_proportion" + x, BigDecimal.ONE.divide(new BigDecimal(cf.days), 4, RoundingMode.DOWN).toPlainString());
        m.put("profitDay", cf.days);
        m.put("sleep_section", hhmm(cf.start) + "-" + hhmm(cf.start + cf.length));
        m.put("power_card", "http://127.0.0.1:" + port() + "/h5/#/shopping?token=");
        return m;
    }

    static String hhmm(int minutes) {
        int m = ((minutes % 1440) + 1440) % 1440;
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    /** The start of the first window whose sign-up (lead minutes before it) is still open. */
    static long firstWindow(Config cf) {
        long t = Store.dayStart(now()) + cf.start * MIN, cut = cf.lead * MIN;
        while (t - DAY - cut > now()) t -= DAY;
        while (t - cut <= now()) t += DAY;
        return t;
    }

    static Object input(Call c, Kind k) throws ApiError {
        User u = c.user();
        Config cf = c.store.chal.config.get(k);
        int copies = c.i("copies", 0);
        if (copies < 1) throw new ApiError(BAD_COPIES, "开启挑战需最少投入1份动力");
        if (copies > cf.copies) throw new ApiError(BAD_COPIES, "每次最多投入" + cf.copies + "份动力");
        BigDecimal cost = new BigDecimal(copies * cf.scale);
        if (c.i("cost", -1) != copies * cf.scale) throw new ApiError(BAD_PARAM, "投入动力与份数不符");
        Period p = running(c, k, u);
        boolean first = true;
        for (Period q : c.store.chal.periods) first &= q.kind != k || q.userId != u.userId;
        spend(c.store, u, cost, Z, k == Kind.MU ? 7 : 62, k == Kind.MU ? "早起挑战报名" : "午睡挑战报名");
        if (p == null) {
            p = open(c, k, u, cf);
            p.netProfitProportion = cf.net;
            p.principalProportion = BigDecimal.ONE.divide(new BigDecimal(cf.days), 4, RoundingMode.DOWN);
            long t = firstWindow(cf);
            newPlan(c, p, 1, t, t + cf.length * MIN);
        }
        p.cost = p.cost.add(cost);
        record(p, 0, cost);
        price(p);
        c.msg = "投入成功";
        return first ? "true" : "false";
    }

    /** The pending day's share of the stake still due, and its dividend. */
    static void price(Period p) {
        Plan n = p.plan;
        n.cost = p.cost;
        n.netProfitProportion = p.netProfitProportion;
        n.principalProportion = p.principalProportion;
        n.principal = money(p.cost.subtract(p.principal).subtract(p.lost).divide(new BigDecimal(p.totalDay - n.executeDay + 1), 8, RoundingMode.DOWN));
        n.netProfit = money(p.cost.multiply(p.netProfitProportion));
        n.profit = n.principal.add(n.netProfit);
    }

    static Map<String, Object> dayDetail(Call c, Period p, String x) {
        Plan today = null;
        for (Plan r : p.records) if ((r.state == 4 || r.state == 5) && sameDay(r.sleepTime, now())) { today = r; break; }
        p.yieldRate = rate(p);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("profit", p.profit);
        m.put("executePowerSleepPlan" + x, p.plan);
        m.put("successPowerSleepPlan" + x, today);
        m.put("powerSleep" + x, p);
        m.put("powerSleepPlan" + x, p.records);
        return m;
    }

    static boolean sameDay(long a, long b) {
        return Store.time(a).substring(0, 10).equals(Store.time(b).substring(0, 10));
    }

    /** Clock in inside today's window (success), or settle a day whose window has closed (missed). */
    static Object clock(Call c, Kind k) throws ApiError {
        User u = c.user();
        Period p = running(c, k, u);
        Plan n = p == null ? null : p.plan;
        if (n == null || n.id != c.i("pspId", -1)) throw new ApiError(NO_PLAN, "打卡计划不存在");
        long now = now();
        if (now < n.sleepTime) throw new ApiError(TOO_EARLY, "还未到打卡时间");
        boolean ok = now <= n.upTime;
        p.records.add(0, n);
        if (ok) {
            n.state = 4;
            n.clockInTime = now;
            p.doneDay++;
            p.principal = p.principal.add(n.principal);
            p.netProfit = p.netProfit.add(n.netProfit);
            p.profit = p.profit.add(n.profit);
            BigDecimal usable = money(n.profit.multiply(new BigDecimal("0.2")));
            String remark = k == Kind.MU ? "早起挑战奖励" : "午睡打卡奖励";
            c.store.power(u, false, usable, k == Kind.MU ? 9 : 46, remark, p.orderId);
            c.store.power(u, true, n.profit.subtract(usable), k == Kind.MU ? 9 : 46, remark, p.orderId);
            c.msg = "打卡成功";
        } else {
            n.state = 5;
            p.lost = p.lost.add(n.principal);
            n.profit = n.principal = n.netProfit = Z;
            c.msg = "未按时打卡";
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", String.valueOf(ok));
        if (n.executeDay >= p.totalDay) {
            end(p, 6);
            m.put("end", "true");
        } else {
            newPlan(c, p, n.executeDay + 1, n.sleepTime + DAY, n.upTime + DAY);
            price(p);
            m.put("end", "false");
        }
        return m;
    }
}
