// Stand-in for ActiveAndroid's Model (not served here): save() puts the row into an in-memory table
// per class, which query.Select reads back.
package com.activeandroid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Model {
    private static final Map<Class<?>, List<Model>> tables = new HashMap<>();
    private static long nextId = 1;
    private Long id;

    public final Long getId() {
        return id;
    }

    public final Long save() {
        synchronized (tables) {
            if (id == null) {
                id = nextId++;
                List<Model> rows = tables.get(getClass());
                if (rows == null) tables.put(getClass(), rows = new ArrayList<>());
                rows.add(this);
            }
        }
        return id;
    }

    /** The saved rows of a table (a copy); for query.From. */
    public static List<Model> rowsOf(Class<?> table) {
        synchronized (tables) {
            List<Model> rows = tables.get(table);
            return rows == null ? new ArrayList<>() : new ArrayList<>(rows);
        }
    }

    static void clearAll() {
        synchronized (tables) {
            tables.clear();
        }
    }
}
