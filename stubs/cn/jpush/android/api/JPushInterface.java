// Stand-in for JPush's JPushInterface (cn.jpush.android, not served here): no push service; the
// alias the app sets is kept in memory, and a test reads it with currentAlias().
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static volatile String alias;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** Test hook: the alias last set, or null before any setAlias and after deleteAlias. */
    public static String currentAlias() {
        return alias;
    }
}
