// Stand-in for Fresco's initializer (com.facebook.drawee, native, not used here): nothing to set up.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    public static void initialize(Context context) {
    }
}
