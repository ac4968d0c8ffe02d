package com.km.nationalcard.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app shows and sends them: millis to text by a pattern, and the server's
 * "yyyy-MM-dd HH:mm:ss" text back to millis.
 */
public class DateUtil {
    public static final String DEFAULT = "yyyy-MM-dd HH:mm:ss";

    /** Millis as text in the pattern; null gives "". */
    public static String DateToString(Long millis, String pattern) {
        return millis == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** Server time text ("yyyy-MM-dd HH:mm:ss") to millis; 0 when blank or unreadable. */
    public static long StringTolong(String value) {
        return StringTolong(DEFAULT, value);
    }

    public static long StringTolong(String pattern, String value) {
        if (value == null || value.trim().isEmpty()) return 0;
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(value.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Whether a "yyyy-MM-dd" day is today. */
    public static boolean IsToday(String day) {
        return DateToString(System.currentTimeMillis(), "yyyy-MM-dd").equals(day);
    }

    /** How long ago: 刚刚, N分钟前, N小时前, N天前, then the date. */
    public static String getTimeFormatText(long millis) {
        long ago = System.currentTimeMillis() - millis;
        if (millis <= 0) return "";
        if (ago < 60000L) return "刚刚";
        if (ago < 3600000L) return ago / 60000L + "分钟前";
        if (ago < 86400000L) return ago / 3600000L + "小时前";
        if (ago < 30 * 86400000L) return ago / 86400000L + "天前";
        return DateToString(millis, "yyyy-MM-dd");
    }
}
