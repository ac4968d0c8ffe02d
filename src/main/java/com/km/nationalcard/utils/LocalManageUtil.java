package com.km.nationalcard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.km.nationalcard.R;

import java.util.Locale;

/**
 * The app language. The user's choice is saved as a number: 0 (or nothing saved) follows the
 * system, 1 English, 3 Chinese. It lives in its own preference file because it is needed in
 * attachBaseContext, before the application's onCreate has set anything else up.
 */
public class LocalManageUtil {
    private static final String SP_NAME = "language_setting";
    private static final String KEY_SELECT = "language_select";
    private static final String KEY_SYSTEM = "system_language";

    private static final int FOLLOW_SYSTEM = 0;
    private static final int ENGLISH = 1;
    private static final int CHINESE = 3;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static int getSelect(Context context) {
        return prefs(context).getInt(KEY_SELECT, FOLLOW_SYSTEM);
    }

    /**
     * Records the system language; must be given a context that the app locale has not wrapped
     * yet (the application's base context in attachBaseContext).
     */
    public static void saveSystemCurrentLanguage(Context context) {
        Locale locale = currentLocale(context.getResources().getConfiguration());
        prefs(context).edit().putString(KEY_SYSTEM, locale.toLanguageTag()).apply();
    }

    private static Locale getSystemLocale(Context context) {
        String tag = prefs(context).getString(KEY_SYSTEM, null);
        return TextUtils.isEmpty(tag) ? Locale.getDefault() : Locale.forLanguageTag(tag);
    }

    /**
     * Saves the choice (1 English, 3 Chinese, 0 system) and applies it to the application at
     * once; screens already open keep their language until they are recreated.
     */
    public static void saveSelectLanguage(Context context, int select) {
        prefs(context).edit().putInt(KEY_SELECT, select).apply();
        setApplicationLanguage(context);
    }

    /**
     * Name of the chosen language, the same text as the language list's row label (LanguageAct
     * compares it with R.string.chinese), in the language of the given context.
     */
    public static String getSelectLanguage(Context context) {
        switch (getSelect(context)) {
            case ENGLISH:
                return context.getString(R.string.language_english);
            case CHINESE:
                return context.getString(R.string.language_chinese);
            default:
                return context.getString(R.string.language_follow_system);
        }
    }

    private static Locale getSetLanguageLocale(Context context) {
        switch (getSelect(context)) {
            case ENGLISH:
                return Locale.ENGLISH;
            case CHINESE:
                return Locale.SIMPLIFIED_CHINESE;
            default:
                return getSystemLocale(context);
        }
    }

    /**
     * The context wrapped with the chosen language, for attachBaseContext. While the app follows
     * the system the context is returned as it is; null stays null.
     */
    public static Context setLocal(Context context) {
        if (context == null || getSelect(context) == FOLLOW_SYSTEM) {
            return context;
        }
        Locale locale = getSetLanguageLocale(context);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    /** Puts the chosen language into the application's own resources and the default locale. */
    public static void setApplicationLanguage(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = getSetLanguageLocale(context);
        config.setLocale(locale);
        Locale.setDefault(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * A configuration change brings the system language back into the application's resources:
     * when the app follows the system that language is recorded anew, then the choice is applied
     * again.
     */
    public static void onConfigurationChanged(Context context) {
        if (getSelect(context) == FOLLOW_SYSTEM) {
            saveSystemCurrentLanguage(context);
        }
        setApplicationLanguage(context);
    }

    private static Locale currentLocale(Configuration config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        }
        return config.locale;
    }
}
