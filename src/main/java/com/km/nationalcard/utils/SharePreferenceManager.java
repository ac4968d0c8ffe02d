package com.km.nationalcard.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat settings kept between runs. init must run first (JGApplication.onCreate); every other
 * method reads or writes the preference file opened there.
 */
public class SharePreferenceManager {
    private static SharedPreferences sp;

    private static final String KEY_CACHED_APPKEY = "CachedAppKey";
    private static final String KEY_IS_OPEN = "IsOpen";
    private static final String KEY_CACHED_NEW_FRIEND = "CachedNewFriendNum";
    private static final String KEY_CACHED_USERNAME = "cached_username";
    private static final String KEY_CACHED_AVATAR_PATH = "cached_avatar_path";

    public static void init(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** appKey the picture folder was last set up for; "" before any. */
    public static String getCachedAppKey() {
        return sp.getString(KEY_CACHED_APPKEY, "");
    }

    public static void setCachedAppKey(String appKey) {
        sp.edit().putString(KEY_CACHED_APPKEY, appKey).apply();
    }

    /**
     * True after a red packet message was sent from another screen: the group chat reloads its
     * messages on return and clears the flag.
     */
    public static boolean getIsOpen() {
        return sp.getBoolean(KEY_IS_OPEN, false);
    }

    public static void setIsOpen(boolean isOpen) {
        sp.edit().putBoolean(KEY_IS_OPEN, isOpen).apply();
    }

    /** Friend invitations not yet seen; above 0 the conversation list shows the new-friend mark. */
    public static int getCachedNewFriendNum() {
        return sp.getInt(KEY_CACHED_NEW_FRIEND, 0);
    }

    public static void setCachedNewFriendNum(int num) {
        sp.edit().putInt(KEY_CACHED_NEW_FRIEND, num).apply();
    }

    /** IM user name of the last logged-in user. */
    public static void setCachedUsername(String username) {
        sp.edit().putString(KEY_CACHED_USERNAME, username).apply();
    }

    /** Local file of that user's avatar. */
    public static void setCachedAvatarPath(String path) {
        sp.edit().putString(KEY_CACHED_AVATAR_PATH, path).apply();
    }
}
