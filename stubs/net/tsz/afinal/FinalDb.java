// Stand-in for afinal's FinalDb (net.tsz.afinal, not served here): one in-memory database object per
// name; the app only opens it.
package net.tsz.afinal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class FinalDb {
    private static final Map<String, FinalDb> databases = new HashMap<>();

    private FinalDb() {
    }

    public static synchronized FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion, DbUpdateListener listener) {
        FinalDb db = databases.get(dbName);
        if (db == null) databases.put(dbName, db = new FinalDb());
        return db;
    }

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
