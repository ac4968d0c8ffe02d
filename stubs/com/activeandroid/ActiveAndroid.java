// Stand-in for ActiveAndroid (com.activeandroid, not served here): the tables live in memory
// (see Model); dispose() closes the database, which here forgets its rows.
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
    }

    public static void dispose() {
        Model.clearAll();
    }
}
