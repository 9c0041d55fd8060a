// Stand-in for LitePal (org.litepal), the SQLite object store: a model extends DataSupport and is
// kept in the table named after its class, one column per declared String, int or long field,
// plus the row key "id".
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {
    private static final Set<Class<?>> sTables = new HashSet<>();

    /**
     * Row key once saved; 0 before.
     */
    private long baseObjId;

    /**
     * Inserts the object, or updates its row when it was saved or read before.
     */
    public boolean save() {
        synchronized (DataSupport.class) {
            SQLiteDatabase db = database(getClass());
            String table = getClass().getSimpleName();
            ContentValues values = new ContentValues();
            try {
                for (Field field : columns(getClass())) {
                    Object value = field.get(this);
                    if (value == null) {
                        values.putNull(field.getName());
                    } else if (value instanceof String) {
                        values.put(field.getName(), (String) value);
                    } else {
                        values.put(field.getName(), ((Number) value).longValue());
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (baseObjId > 0) {
                return db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) == 1;
            }
            baseObjId = db.insert(table, null, values);
            return baseObjId != -1;
        }
    }

    public static synchronized int count(Class<?> modelClass) {
        return (int) DatabaseUtils.queryNumEntries(database(modelClass), modelClass.getSimpleName());
    }

    /**
     * All rows, in the order they were saved.
     */
    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        List<T> rows = new ArrayList<>();
        Cursor cursor = database(modelClass).query(modelClass.getSimpleName(), null, null, null, null, null, "id");
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> columns = columns(modelClass);
            while (cursor.moveToNext()) {
                T row = constructor.newInstance();
                for (Field field : columns) {
                    int index = cursor.getColumnIndexOrThrow(field.getName());
                    if (cursor.isNull(index)) {
                        continue;
                    }
                    if (field.getType() == String.class) {
                        field.set(row, cursor.getString(index));
                    } else if (field.getType() == int.class) {
                        field.setInt(row, cursor.getInt(index));
                    } else {
                        field.setLong(row, cursor.getLong(index));
                    }
                }
                ((DataSupport) row).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * conditions: an optional where clause with ? marks, then its values. Returns the rows deleted.
     */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : "1";
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return database(modelClass).delete(modelClass.getSimpleName(), where, args);
    }

    /**
     * Only non-static, non-transient String, int and long fields become columns in this stub.
     * LitePal itself also maps types such as boolean, float, double and Date, so fields of those
     * types are neither saved nor read back here.
     */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> columns = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            Class<?> type = field.getType();
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !field.isSynthetic()
                    && (type == String.class || type == int.class || type == long.class)) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }

    /**
     * The database, with the model's table made on first use.
     */
    private static SQLiteDatabase database(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        // This stub makes each model's table on its first use in the process, with CREATE TABLE IF
        // NOT EXISTS, so a table that already exists keeps its old columns. LitePal itself makes
        // tables from the classes listed in litepal.xml and alters them when that version rises.
        if (sTables.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(modelClass.getSimpleName())
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }
}
