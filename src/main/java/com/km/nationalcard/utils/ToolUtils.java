package com.km.nationalcard.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Small helpers of the account screens: masking, input checks, sizes, installed apps.
 */
public class ToolUtils {
    private static final Pattern EMAIL =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern LETTER = Pattern.compile("[A-Za-z]");
    private static final Pattern DIGIT = Pattern.compile("[0-9]");
    private static final Pattern LETTER_DIGIT_ONLY = Pattern.compile("^[A-Za-z0-9]+$");

    /** versionName of the installed app; "" when the manifest has none. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A phone number with its middle hidden: the first 3 and last 4 digits stay, every digit
     * between becomes "*" ("13812345678" gives "138****5678"). Numbers of 7 digits or fewer, and
     * null, come back unchanged ("" for null).
     */
    public static String replacePhone(String phone) {
        if (phone == null) {
            return "";
        }
        if (phone.length() <= 7) {
            return phone;
        }
        StringBuilder sb = new StringBuilder(phone.substring(0, 3));
        for (int i = 3; i < phone.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(phone.substring(phone.length() - 4)).toString();
    }

    /**
     * An e-mail address with its name part hidden: the first 3 characters stay when the name is
     * longer than 3, otherwise only the first one; the rest of the name becomes "*"
     * ("abcdef@mail.com" gives "abc***@mail.com", "abc@mail.com" gives "a**@mail.com"). Text
     * without a name before "@", and null, come back unchanged ("" for null).
     */
    public static String replaceEmail(String email) {
        if (email == null) {
            return "";
        }
        int at = email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        int keep = at > 3 ? 3 : 1;
        StringBuilder sb = new StringBuilder(email.substring(0, keep));
        for (int i = keep; i < at; i++) {
            sb.append('*');
        }
        return sb.append(email.substring(at)).toString();
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email).matches();
    }

    /**
     * True when the text holds only letters and digits and has at least one of each, as passwords
     * must.
     */
    public static boolean isLetterDigit(String str) {
        return !TextUtils.isEmpty(str)
                && LETTER_DIGIT_ONLY.matcher(str).matches()
                && LETTER.matcher(str).find()
                && DIGIT.matcher(str).find();
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Whether the Alipay app is installed, so a payment can be handed to it. */
    public static boolean checkAliPayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
