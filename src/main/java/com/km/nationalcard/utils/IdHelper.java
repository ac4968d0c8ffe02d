package com.km.nationalcard.utils;

import android.content.Context;

/** Resource ids looked up by name in the app's package. */
public class IdHelper {
    public static int getStyle(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }
}
