// Stand-in for Tencent Bugly's Bugly (not served here): crash reporting is off.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static void init(Context context, String appId, boolean isDebug) {
    }
}
