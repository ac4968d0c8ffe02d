// Part of the backend server stand-in: the account operations (dictionaries, codes, register,
// log in, nickname, password recovery, user info), keyed by the Service-Name the app sends.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;
import backend.BackendServer.Handler;
import backend.Store.User;

import static backend.BackendServer.*;

final class AccountOps {
    static void register(Map<String, Handler> t) {
        // getRecordTypes travels under either name (FirstAct sends it as getCountry); codes picks the lists.
        t.put("getCountry", AccountOps::dictionary);
        t.put("getRecordTypes", AccountOps::dictionary);
        t.put("registerGetCode", AccountOps::registerGetCode);
        t.put("registerUser", AccountOps::registerUser);
        t.put("loginUser", AccountOps::loginUser);
        t.put("updateNickName", AccountOps::updateNickName);
        t.put("recoverPwGetCode", AccountOps::recoverPwGetCode);
        t.put("recoverPwOne", c -> { recoverCheck(c); c.msg = "验证成功"; return null; });
        t.put("recoverPwTwo", AccountOps::recoverPwTwo);
        t.put("getUserInfo", c -> c.store.entity(c.user()));
    }

    /** {"country": {86: "中国_+86", ...}, "transaction_type": {...}} for the codes asked (all when none). */
    static Object dictionary(Call c) {
        Map<String, Object> m = new LinkedHashMap<>();
        boolean all = c.list("codes").isEmpty();
        if (all || c.list("codes").contains("country")) m.put("country", c.store.countries);
        if (all || c.list("codes").contains("transaction_type")) m.put("transaction_type", c.store.transactionTypes);
        return m;
    }

    /** The phone number or e-mail address in "name", checked for form. */
    static String name(Call c) throws ApiError {
        String n = Store.key(c.s("name"));
        if (n.isEmpty()) throw new ApiError(BAD_ACCOUNT, "请输入手机号或邮箱");
        if (n.contains("@") ? !n.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !n.matches("\\d{5,15}"))
            throw new ApiError(BAD_ACCOUNT, n.contains("@") ? "邮箱格式不正确" : "手机号格式不正确");
        return n;
    }

    /** The slider captcha's ticket must come with every code request. */
    static void captcha(Call c) throws ApiError {
        if (c.s("ticket").isEmpty() || c.s("randstr").isEmpty()) throw new ApiError(NO_CAPTCHA, "请先完成滑动验证");
    }

    static String pwd(Call c) throws ApiError {
        String p = c.s("pwd");
        if (!p.matches("[A-Za-z0-9]{6,20}")) throw new ApiError(BAD_PWD, "密码须为6-20位字母或数字");
        return p;
    }

    static User account(Call c, String name) throws ApiError {
        User u = c.store.find(name, c.s("country"));
        if (u == null) throw new ApiError(NO_ACCOUNT, "该账号未注册");
        return u;
    }

    static Object registerGetCode(Call c) throws ApiError {
        String name = name(c);
        captcha(c);
        if (c.store.find(name, null) != null) throw new ApiError(REGISTERED, "该账号已注册，请直接登录");
        c.store.inviter(c.s("invitationCode"));
        c.store.sendCode("register", name, c.p);
        c.msg = "验证码已发送";
        return null;
    }

    /** The country and invite code may come again here or only with the code request (the app sends country "0"). */
    static Object registerUser(Call c) throws ApiError {
        String name = name(c);
        Store.Code code = c.store.checkCode("register", name, c.s("code"), false);
        if (c.store.find(name, null) != null) throw new ApiError(REGISTERED, "该账号已注册，请直接登录");
        User inviter = c.store.inviter(c.s("invitationCode").isEmpty() ? text(code.p, "invitationCode") : c.s("invitationCode"));
        String pwd = pwd(c);
        String country = c.store.countries.containsKey(Store.parse(c.s("country"))) ? c.s("country") : text(code.p, "country");
        User u = c.store.create(name, country, pwd, inviter, c.s("regionSource"));
        c.store.checkCode("register", name, c.s("code"), true);
        c.store.login(u);
        c.msg = "注册成功";
        return u;
    }

    static Object loginUser(Call c) throws ApiError {
        if (c.s("name").isEmpty()) throw new ApiError(BAD_ACCOUNT, "请输入手机号或邮箱");
        User u = account(c, c.s("name"));
        if (!u.pwd.equals(c.s("pwd"))) {
            u.loginFailCounts++;
            u.lastFailTime = Store.time(now());
            throw new ApiError(WRONG_PWD, "密码错误");
        }
        u.loginFailCounts = 0;
        c.store.login(u);
        c.msg = "登录成功";
        return c.store.entity(u);
    }

    /** Answers bean/UserInfoResult. */
    static Object updateNickName(Call c) throws ApiError {
        User u = c.user();
        String n = c.s("nickname");
        if (n.isEmpty()) throw new ApiError(BAD_NICKNAME, "昵称不能为空");
        if (n.length() > 16) throw new ApiError(BAD_NICKNAME, "昵称不能超过16个字");
        u.nickname = n;
        GroupOps.nick(u);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("photo", u.photo);
        m.put("profilePhoto", u.photo);
        m.put("experienceUsername", "");
        m.put("loginExp", "");
        c.msg = "修改成功";
        return m;
    }

    static Object recoverPwGetCode(Call c) throws ApiError {
        String name = name(c);
        captcha(c);
        account(c, name);
        c.store.sendCode("password", name, c.p);
        c.msg = "验证码已发送";
        return null;
    }

    static User recoverCheck(Call c) throws ApiError {
        String name = name(c);
        User u = account(c, name);
        c.store.checkCode("password", name, c.s("code"), false);
        return u;
    }

    /** Without pwd it only checks the code; with pwd it sets the password and uses the code up. */
    static Object recoverPwTwo(Call c) throws ApiError {
        User u = recoverCheck(c);
        c.msg = "验证成功";
        if (c.s("pwd").isEmpty()) return null;
        u.pwd = pwd(c);
        c.store.checkCode("password", name(c), c.s("code"), true);
        c.msg = "密码重置成功";
        return null;
    }
}
