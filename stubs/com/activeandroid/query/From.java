// Stand-in for ActiveAndroid's From (not served here): where/and clauses of the form
// "Column = ?" (joined by AND, values from the arguments or quoted literals) over the in-memory rows.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class From {
    private final Class<? extends Model> table;
    private final List<String[]> conditions = new ArrayList<>();

    From(Class<? extends Model> table) {
        this.table = table;
    }

    public From where(String clause, Object... args) {
        int next = 0;
        for (String part : clause.split("(?i)\\s+and\\s+")) {
            String[] side = part.replaceAll("[()]", "").split("=", 2);
            String raw = side[1].trim();
            String value;
            if (raw.equals("?")) {
                Object arg = args[next++];
                value = arg == null ? null : String.valueOf(arg);
            } else {
                value = raw.replaceAll("^'|'$", "");
            }
            conditions.add(new String[]{side[0].trim(), value});
        }
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> found = new ArrayList<>();
        for (Model row : Model.rowsOf(table)) if (matches(row)) found.add((T) row);
        return found;
    }

    public <T extends Model> T executeSingle() {
        List<T> found = execute();
        return found.isEmpty() ? null : found.get(0);
    }

    private boolean matches(Model row) {
        for (String[] c : conditions) {
            Object v = column(row, c[0]);
            if (!Objects.equals(v == null ? null : String.valueOf(v), c[1])) return false;
        }
        return true;
    }

    private static Object column(Model row, String name) {
        for (Class<?> k = row.getClass(); k != null; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                Column col = f.getAnnotation(Column.class);
                String n = col == null ? null : col.name().isEmpty() ? f.getName() : col.name();
                if (name.equalsIgnoreCase(n)) {
                    try {
                        f.setAccessible(true);
                        return f.get(row);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no column " + name + " in " + row.getClass().getName());
    }
}
