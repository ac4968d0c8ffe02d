package com.km.nationalcard.config;

/**
 * App keys of the outside services and the H5 pages of each environment.
 * The environment is the text of R.string.Environment: "1" development, "4" SIT, "5" production,
 * "6" trial (the same switch as the challenge page in KeepowerFragment). Any other value gives the
 * development pages.
 */
public class Config {

    /** 极光(IM 与推送)的 appKey, also the app key of every IM user and single conversation. */
    public static final String CONFIG_JPUSH_APPKEY = "5d3f0c2b8a7e41f6b9c04e12";
    /** 滑动验证码的 appid, sent to the captcha screen under Constants.TCAPTCHA_APPID. */
    public static final String CONFIG_CAPTCHA_APPID = "2031504823";
    /** 崩溃上报的 appid, used only in production. */
    public static final String CONFIG_BUGLY_APPID = "7c1e5a9d20";

    private static final String H5_DEV = "http://192.168.0.3:3001/#/";
    private static final String H5_PRODUCTION = "https://h5.app-one.example:3000/#/";
    private static final String H5_TRIAL = "http://h5.app-two.example:3001/#/";

    /**
     * Base of every H5 page for the environment; it ends with "/", so a page name follows directly.
     */
    private static String h5Host(String environment) {
        if ("5".equals(environment)) {
            return H5_PRODUCTION;
        }
        if ("6".equals(environment)) {
            return H5_TRIAL;
        }
        // "1" and "4" share the development server.
        return H5_DEV;
    }

    /** 常见问题 */
    public static String getQaUrl(String environment) {
        return h5Host(environment) + "qa";
    }

    /** 成长值说明; the caller appends the user token. */
    public static String getGrowthValue(String environment) {
        return h5Host(environment) + "growthValue?token=";
    }

    /** 商务合作 */
    public static String business(String environment) {
        return h5Host(environment) + "business";
    }

    /** FAN 转 USDT; the caller appends the user token. */
    public static String changePower(String environment) {
        return h5Host(environment) + "changePower?token=";
    }

    /** FAN 账户; the caller appends the user token. CommomH5Act recognises the page by this prefix. */
    public static String fanAccount(String environment) {
        return h5Host(environment) + "fanAccount?token=";
    }

    /** USDT 账户; the caller appends the user token. */
    public static String usdtAccount(String environment) {
        return h5Host(environment) + "usdtAccount?token=";
    }

    /** 邀请落地页 carried by the invitation QR code; the caller appends the invitation code. */
    public static String getLandUrl(String environment) {
        return h5Host(environment) + "register?invitationCode=";
    }

    /** 提现详情; the caller appends the transfer number, then "?token=" and the token. */
    public static String getWithdrawDetail(String environment) {
        return h5Host(environment) + "withdrawDetail/";
    }

    /** H5 支付; the caller appends the order id, then "?token=" and the token. */
    public static String payment(String environment) {
        return h5Host(environment) + "payment/";
    }

    /** 社群升级; the caller appends "?token=" and the token. */
    public static String webUpgrade(String environment) {
        return h5Host(environment) + "groupUpgrade";
    }
}
