// Part of the backend server stand-in: the fan (meal) ticket operations (my tickets, meal clock-in
// and its red packets, the share packet, buying tickets paid from the account or left unpaid for the
// web payment, history, moving FAN to the FAN account), plus the wallet log and Q&A lists the app
// reads by type.
package backend;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;
import backend.BackendServer.Handler;
import backend.Store.User;

import static backend.BackendServer.*;

public final class FanOps {
    /** Sale terms: power per ticket, holding cap, days a ticket earns, FAN per ticket and meal, share bonus, FAN price, daily rate, product code. */
    static final int PRICE = 100, CAP = 100, VALID_DAYS = 30, STOCK = 50;
    static final BigDecimal PER_MEAL = new BigDecimal("0.1"), SHARE = new BigDecimal("0.5"), FAN_CNY = new BigDecimal("0.5"),
            RATE = new BigDecimal("0.01");
    static final String CODE = "FANP01";
    /** The transaction type of a ticket purchase (Store.transactionTypes). */
    static final int BUY = 31;
    /** Meal windows in minutes of the server's day: breakfast, lunch, dinner (whichTime 1, 2, 3). */
    static final int[][] MEALS = {{7 * 60, 9 * 60}, {11 * 60, 13 * 60}, {17 * 60, 19 * 60}};
    static final long DAY = 24 * 3600 * 1000L;

    /** Server-wide: ticket stock, and each account's orders and clock-ins. */
    public static class Data {
        int stock = STOCK, nextOrder = 1;
        final Map<Integer, Mine> users = new HashMap<>();
    }

    static class Mine {
        final List<Order> orders = new ArrayList<>();
        /** Clock-ins by "dayStart:meal". */
        final Map<String, Clock> clocks = new HashMap<>();
        /** FAN earned and not yet moved to the FAN account; all FAN ever earned. */
        BigDecimal profit = BigDecimal.ZERO, earned = BigDecimal.ZERO;
    }

    static class Order {
        String orderNo;
        int ticketNum, paymentMethod;
        long paidAt = -1;
    }

    static class Clock {
        BigDecimal base, share;
        boolean shared;
    }

    static void register(Map<String, Handler> t) {
        t.put("myFanTicket", FanOps::info);
        t.put("fanTicketClockIn", FanOps::clockIn);
        t.put("fanTicketShare", FanOps::share);
        t.put("sharingMealTicketData", FanOps::shareData);
        t.put("findPaymentMethodFAN", c -> Arrays.asList(way(4, "动力支付"), way(1, "余额支付"), way(3, "支付宝")));
        t.put("createFANPOrder", FanOps::createOrder);
        t.put("payInfo", FanOps::payInfo);
        t.put("fanTicketHistory", FanOps::history);
        t.put("transferToFan", FanOps::transfer);
        t.putIfAbsent("findUUserWalletLog", FanOps::walletLog);
        Handler other = t.get("findQAList"); // lists that an operation group registered before answers itself
        t.put("findQAList", c -> {
            List<Object> out = new ArrayList<>(qa(c));
            if (other != null) out.addAll((List<?>) other.handle(c));
            return out;
        });
        Store.QA.put(107, Arrays.asList(new String[]{"饭票怎么赚FAN？", "持有饭票，在早、中、晚餐时段内打卡，每餐可得打卡收益红包。"},
                new String[]{"分享收益红包怎么领？", "打卡成功后分享海报，即可领取本餐的分享收益红包。"}));
        Store.QA.put(108, Arrays.asList(new String[]{"饭票有效期多久？", "饭票自支付成功起" + VALID_DAYS + "天内产生收益。"},
                new String[]{"每人可以买多少张？", "每人最多可持有" + CAP + "张饭票。"}));
    }

    /** Marks an order paid on the web, as the payment provider's notice does; the tickets then count. Only a test calls this. */
    public static void paid(String orderNo) throws ApiError {
        synchronized (BackendServer.class) {
            Data d = store().fan;
            for (Mine m : d.users.values()) for (Order o : m.orders) {
                if (!o.orderNo.equals(orderNo) || o.paidAt >= 0) continue;
                settle(d, o);
                return;
            }
            throw new ApiError("800120", "订单不存在或已支付");
        }
    }

    static void checkStock(Data d, Order o) throws ApiError {
        if (o.ticketNum > d.stock) throw new ApiError("800111", "库存不足");
    }

    /** A paid order: the stock goes down and its tickets count from now. */
    static void settle(Data d, Order o) throws ApiError {
        checkStock(d, o);
        d.stock -= o.ticketNum;
        o.paidAt = now();
    }

    static Mine mine(Call c, User u) {
        return c.store.fan.users.computeIfAbsent(u.userId, k -> new Mine());
    }

    /** Tickets of paid orders still earning. */
    static int held(Mine m, long now) {
        int n = 0;
        for (Order o : m.orders) if (o.paidAt >= 0 && now < o.paidAt + VALID_DAYS * DAY) n += o.ticketNum;
        return n;
    }

    static long at(long day, int meal, int edge) { return day + MEALS[meal - 1][edge] * 60000L; }

    /** The meal whose window has not ended yet today (dinner once the day's windows are over). */
    static int which(long now) {
        long day = Store.dayStart(now);
        for (int meal = 1; meal <= 3; meal++) if (now < at(day, meal, 1)) return meal;
        return 3;
    }

    static Clock clockOf(Mine m, long now) { return m.clocks.get(Store.dayStart(now) + ":" + which(now)); }

    static Object info(Call c) throws ApiError {
        Mine m = mine(c, c.user());
        long now = now(), day = Store.dayStart(now);
        int held = held(m, now), meal = which(now);
        Clock k = clockOf(m, now);
        BigDecimal base = k != null ? k.base : PER_MEAL.multiply(BigDecimal.valueOf(held));
        Map<String, Object> r = new LinkedHashMap<>();
        String[] names = {"morning", "noon", "night"};
        for (int i = 1; i <= 3; i++) {
            r.put(names[i - 1] + "StartTime", at(day, i, 0));
            r.put(names[i - 1] + "EndTime", at(day, i, 1));
        }
        r.put("whichTime", meal);
        r.put("clockInStatus", k != null ? 5 : now >= at(day, meal, 1) ? 4 : 0);
        r.put("baseProfit", base);
        r.put("baseRedPackageStatus", k != null ? 2 : 0);
        r.put("shareProfit", k != null ? k.share : base.multiply(SHARE));
        r.put("shareRedPackageStatus", k == null ? 0 : k.shared ? 2 : 1);
        r.put("fan", m.profit);
        r.put("fanToCny", m.profit.multiply(FAN_CNY));
        r.put("fanTicketNum", held);
        r.put("fanTicket", PER_MEAL.multiply(BigDecimal.valueOf(3L * held)));
        r.put("fanTicketToPower", PRICE);
        r.put("profitRateDaily", RATE);
        r.put("fanTicketStock", c.store.fan.stock);
        r.put("buyMinNum", 1);
        r.put("buyMaxNum", CAP);
        r.put("fanticketCode", CODE);
        r.put("availableBuyNum", CAP - held);
        return r;
    }

    /** One clock-in per meal, inside its window, with tickets in hand: the base red packet goes to the FAN profit. */
    static Object clockIn(Call c) throws ApiError {
        User u = c.user();
        Mine m = mine(c, u);
        long now = now(), day = Store.dayStart(now);
        int held = held(m, now), meal = which(now);
        if (held == 0) throw new ApiError("800101", "购买饭票才能参加挑战哦~");
        if (now <= at(day, meal, 0) || now >= at(day, meal, 1)) throw new ApiError("800102", "不在用餐打卡时间内");
        if (clockOf(m, now) != null) throw new ApiError("800103", "本餐已打卡");
        Clock k = new Clock();
        k.base = PER_MEAL.multiply(BigDecimal.valueOf(held));
        k.share = k.base.multiply(SHARE);
        m.clocks.put(day + ":" + meal, k);
        credit(c, u, m, k.base, 46, "打卡收益红包");
        c.msg = "打卡成功";
        return null;
    }

    /** The share red packet of this meal's clock-in, once. */
    static Object share(Call c) throws ApiError {
        User u = c.user();
        Mine m = mine(c, u);
        Clock k = clockOf(m, now());
        if (k == null) throw new ApiError("800105", "打卡成功后才能领取分享收益");
        if (k.shared) throw new ApiError("800104", "分享收益红包已领取");
        k.shared = true;
        credit(c, u, m, k.share, 43, "分享收益红包");
        c.msg = "领取成功";
        return null;
    }

    static void credit(Call c, User u, Mine m, BigDecimal fan, int logType, String remark) {
        m.profit = m.profit.add(fan);
        m.earned = m.earned.add(fan);
        c.store.log(u, 12, logType, fan, remark, "");
    }

    static Object shareData(Call c) throws ApiError {
        Mine m = mine(c, c.user());
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("mealTicketNum", held(m, now()));
        r.put("mealTicketMoney", m.earned);
        List<Map<String, String>> pictures = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            Map<String, String> p = new HashMap<>();
            p.put("url", "http://127.0.0.1:" + port() + "/poster/fan" + i + ".jpg");
            pictures.add(p);
        }
        r.put("pictures", pictures);
        return r;
    }

    static Map<String, Object> way(int method, String name) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("checked", 0);
        r.put("paymentMethod", method);
        r.put("paymentIcon", "");
        r.put("paymentName", name);
        return r;
    }

    /** An unpaid order for tickets within the holding cap and the stock; its number is the reply. */
    static Object createOrder(Call c) throws ApiError {
        User u = c.user();
        Mine m = mine(c, u);
        if (!CODE.equals(c.s("fanticketCode"))) throw new ApiError("800110", "饭票已更新，请刷新后购买");
        int method = c.i("paymentMethod", 0), n = c.i("ticketNum", 0);
        if (method != 1 && method != 3 && method != 4) throw new ApiError(BAD_PARAM, "请勾选支付方式");
        if (n < 1) throw new ApiError(BAD_PARAM, "请输入饭票数量");
        if (n > CAP - held(m, now())) throw new ApiError("800112", "每人最多可持有" + CAP + "张饭票！");
        if (n > c.store.fan.stock) throw new ApiError("800111", "库存不足");
        Order o = new Order();
        o.orderNo = "FT" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now())) + String.format("%04d", c.store.fan.nextOrder++);
        o.ticketNum = n;
        o.paymentMethod = method;
        m.orders.add(o);
        return o.orderNo;
    }

    /**
     * The payment of one of the caller's orders. An order paid from the account (1 cash at the power
     * price of the moment, 4 power) is paid here; one paid on the web stays unpaid until the payment is made.
     */
    static Object payInfo(Call c) throws ApiError {
        User u = c.user();
        for (Order o : mine(c, u).orders) {
            if (!o.orderNo.equals(c.s("orderNo"))) continue;
            if ((o.paymentMethod == 1 || o.paymentMethod == 4) && o.paidAt < 0) {
                checkStock(c.store.fan, o);
                BigDecimal price = BigDecimal.valueOf((long) o.ticketNum * PRICE);
                if (o.paymentMethod == 4) {
                    ChallengeOps.spend(c.store, u, price, BigDecimal.ZERO, BUY, "购买饭票");
                } else {
                    BigDecimal cash = price.multiply(MeOps.price(now())).setScale(2, RoundingMode.UP);
                    if (cash.compareTo(u.wallet.currency) > 0) throw new ApiError(MeOps.LOW_BALANCE, "现金余额不足");
                    u.wallet.currency = u.wallet.currency.subtract(cash);
                    c.store.log(u, 1, BUY, cash.negate(), "购买饭票", o.orderNo);
                }
                settle(c.store.fan, o);
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("paymentMethod", o.paymentMethod);
            r.put("type", c.i("type", 2));
            r.put("aliPayInfoHtml", "");
            r.put("orderNo", o.orderNo);
            return r;
        }
        throw new ApiError("800120", "订单不存在");
    }

    /** Paid orders, newest first: {total, list} of FANPBean (orderStatus 1 earning, 2 expired). */
    static Object history(Call c) throws ApiError {
        long now = now();
        List<Object> all = new ArrayList<>();
        for (Order o : mine(c, c.user()).orders) {
            if (o.paidAt < 0) continue;
            long end = o.paidAt + VALID_DAYS * DAY;
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("dynamicValue", o.ticketNum * PRICE);
            b.put("startTime", Store.time(o.paidAt));
            b.put("endTime", Store.time(end));
            b.put("termOfValidity", Store.time(o.paidAt).substring(0, 10) + "至" + Store.time(end).substring(0, 10));
            b.put("orderStatus", now < end ? 1 : 2);
            b.put("ticketNum", o.ticketNum);
            all.add(0, b);
        }
        return page(c, all);
    }

    static Map<String, Object> page(Call c, List<?> all) {
        int size = Math.max(1, c.i("pageSize", 10)), from = Math.max(0, (c.i("pageNum", 1) - 1) * size);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("total", all.size());
        r.put("list", all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
        return r;
    }

    /** Moves the FAN profit of the tickets to the account's FAN wallet. */
    static Object transfer(Call c) throws ApiError {
        User u = c.user();
        Mine m = mine(c, u);
        if (m.profit.signum() <= 0) throw new ApiError("800130", "暂无可转入的FAN");
        u.wallet.fan = u.wallet.fan.add(m.profit);
        c.store.log(u, 12, 18, m.profit.negate(), "转入FAN账户", "");
        m.profit = BigDecimal.ZERO;
        c.msg = "已转入FAN账户";
        return null;
    }

    /** The caller's log of the wallet t.type, newest first, paged. */
    static Object walletLog(Call c) throws ApiError {
        User u = c.user();
        JsonElement t = c.p.get("t");
        int type = t != null && t.isJsonObject() ? Store.parse(text(t.getAsJsonObject(), "type")) : 0;
        List<Store.WalletLog> all = new ArrayList<>();
        for (Store.WalletLog l : c.store.walletLog) if (l.userId == u.userId && l.wallet == type) all.add(0, l);
        return page(c, all);
    }

    /** The Store.QA lists of the types asked. */
    static List<Map<String, String>> qa(Call c) {
        List<Map<String, String>> out = new ArrayList<>();
        for (String type : c.list("type")) {
            List<String[]> qa = Store.QA.get(Store.parse(type));
            if (qa != null) for (String[] q : qa) {
                Map<String, String> b = new LinkedHashMap<>();
                b.put("question", q[0]);
                b.put("answer", q[1]);
                b.put("type", type);
                b.put("id", type + "-" + out.size());
                out.add(b);
            }
        }
        return out;
    }
}
