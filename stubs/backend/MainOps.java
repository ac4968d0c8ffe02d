// Part of the backend server stand-in: the main screen's operations: the challenges & apps tab's
// banners and columns (findIndexColumn), the daily login experience (isAddExp), the articles
// (listNews) and the caller's groups for the conversation list (findUpGroupByUserId). Columns,
// banners and articles are the server's configuration, seeded into each Store.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;
import backend.BackendServer.Handler;
import backend.Store.User;

import static backend.BackendServer.*;

final class MainOps {
    /** Experience for the first log-in of a day. */
    static final int LOGIN_EXP = 5;

    static void register(Map<String, Handler> t) {
        t.put("findIndexColumn", MainOps::columns);
        t.put("isAddExp", MainOps::isAddExp);
        t.put("listNews", MainOps::news);
        t.put("findUpGroupByUserId", MainOps::groups);
    }

    /** Columns (id opens its screen in the app; stats 0 open, 1 shown but off, 2 hidden) and banners; urls are on this server. */
    static void seed(Store s) {
        column(s, 4, "学会睡觉", "睡眠挑战，早睡有收益", "", 1, 0);
        column(s, 11, "早睡早起", "按时入睡打卡", "/h5/#/sleepClock", 1, 0);
        column(s, 12, "晨起挑战", "早起打卡赢动力", "/h5/#/morningUp", 1, 0);
        column(s, 15, "粉丝官", "饭票打卡", "", 1, 0);
        column(s, 16, "动力学院", "资讯与攻略", "", 1, 0);
        column(s, 20, "动力商城", "用动力换好物", "/h5/#/shopping?token=", 0, 0);
        column(s, 21, "游戏中心", "敬请期待", "/h5/#/games?token=", 1, 1);
        column(s, 22, "旧版活动", "已下线", "/h5/#/old?token=", 1, 2);
        banner(s, 1, "guide", false, "/h5/#/guide");
        banner(s, 2, "invite", true, "/h5/#/inviteGift?token=");
        for (int i = 1; i <= 12; i++) {
            Map<String, Object> n = new LinkedHashMap<>();
            n.put("title", "动力学院第" + i + "课");
            n.put("subtitle", "第" + i + "课：挑战与收益");
            n.put("htmlUrl", "/news/" + i + ".html");
            n.put("bannerUrl", "/img/news_" + i + ".png");
            n.put("startTime", String.format("2026-01-%02d", i));
            s.news.add(0, n);
        }
    }

    private static void column(Store s, int id, String title, String content, String url, int hot, int stats) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", id);
        c.put("title", title);
        c.put("content", content);
        c.put("url", url);
        c.put("photo", "/img/column_" + id + ".png");
        c.put("hot", hot);
        c.put("stats", stats);
        c.put("sort", s.columns.size());
        s.columns.add(c);
    }

    private static void banner(Store s, int id, String code, boolean need, String url) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", id);
        b.put("code", code);
        b.put("isNeed", need);
        b.put("url", url);
        b.put("picUrl", "/img/banner_" + id + ".png");
        s.banners.add(b);
    }

    /** This server's address, before the paths of the seeded urls. */
    static String host() {
        return "http://127.0.0.1:" + port();
    }

    private static List<Map<String, Object>> onHost(List<Map<String, Object>> list, String... keys) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : list) {
            Map<String, Object> copy = new LinkedHashMap<>(m);
            for (String k : keys) if (!String.valueOf(copy.get(k)).isEmpty()) copy.put(k, host() + copy.get(k));
            out.add(copy);
        }
        return out;
    }

    static Object columns(Call c) throws ApiError {
        c.user();
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("banners", onHost(c.store.banners, "picUrl", "url"));
        page.put("columns", onHost(c.store.columns, "photo", "url"));
        return page;
    }

    /** The first call of a (server) day gives the log-in experience and says so; later calls say nothing. */
    static Object isAddExp(Call c) throws ApiError {
        User u = c.user();
        String today = Store.time(now()).substring(0, 10);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("loginExp", "");
        if (!today.equals(u.more.put("loginExpDay", today))) {
            u.exp += LOGIN_EXP;
            r.put("loginExp", "每日登录，成长值+" + LOGIN_EXP);
        }
        return r;
    }

    /** A page (pageNum from 1) of the articles, newest first, with their total. */
    static Object news(Call c) throws ApiError {
        c.user();
        int size = Math.max(1, c.i("pageSize", 10)), from = (Math.max(1, c.i("pageNum", 1)) - 1) * size;
        List<Map<String, Object>> all = onHost(c.store.news, "htmlUrl", "bannerUrl");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("list", all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
        r.put("total", all.size());
        return r;
    }

    /** The caller's groups, as bean/GroupInfo (GroupOps.info). */
    static Object groups(Call c) throws ApiError {
        User u = c.user();
        List<Object> out = new ArrayList<>();
        for (GroupOps.Group g : c.store.grp.groups.values()) if (g.members.contains(u.userId)) out.add(GroupOps.info(c, g, u));
        return out;
    }
}
