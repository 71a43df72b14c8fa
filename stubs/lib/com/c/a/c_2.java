/*
 * Reflection maps each entity class to one cached Table, and prepare runs CREATE TABLE IF NOT
 * EXISTS once per table name per instance before any read, write or delete. Queries bind their
 * arguments in the cursor factory; Table.read builds each row with the no-arg constructor and
 * converts every non-NULL column that names a field back to that field's type. Writes pass values
 * through toSqlValue; saveOrUpdate omits a generated id that is null or zero, inserts with REPLACE
 * on conflict and writes the new row id back. Instances are cached by database name and replaced
 * when another application context asks.
 */
package com.c.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.c.a.c.a.b;
import com.c.a.c.a.e;
import com.c.a.c.a.h;
import com.c.a.c.c.f;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the ORM database (DbUtils, top-level class c of the obfuscated utility library
 * spelled com.c.a) over android.database.sqlite. One instance per database name and application.
 * <ul>
 * <li>The table of an entity class is created on its first use: name from @h (else the class
 * name with '.' as '_'); the id is the @e field (else a field named "id" or "_id"), an INTEGER (or
 * TEXT) PRIMARY KEY, generated unless the field has @f; the other columns are the non-static
 * fields of the class and its superclasses, subclass first, in declaration order, except @i and
 * transient ones, named by @b(column) or the field name.</li>
 * <li>Types: int, long, short, byte, boolean and their boxes: INTEGER; float, double: REAL;
 * String: TEXT; Calendar: INTEGER millis. Fields of other types are not persisted.</li>
 * <li>A column is read through the getter getXxx (isXxx for boolean) and written through the
 * setter setXxx named after its field when the class has them, else through the field. A NULL
 * column leaves the field as the constructor made it.</li>
 * <li>saveOrUpdate replaces the row with the same id; every value is bound as a parameter.</li>
 * </ul>
 */
public class c_2 {

    private static final Map<String, c_2> databases = new HashMap<String, c_2>();
    private static final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

    private final Context context;
    private final SQLiteDatabase db;
    private final Set<String> createdTables = new HashSet<String>();

    private c_2(Context context, SQLiteDatabase db) {
        this.context = context;
        this.db = db;
    }

    /**
     * The database of this name for the application of context (reopened when that changes).
     */
    public static synchronized c_2 create(Context context, String dbName) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        c_2 instance = databases.get(dbName);
        if (instance == null || instance.context != appContext) {
            instance = new c_2(appContext, appContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            databases.put(dbName, instance);
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(f selector) {
        Table table = prepare(selector.getEntityType());
        List<Object> args = new ArrayList<Object>();
        String sql = selector.toSql(table.name, args);
        return (List<T>) query(table, sql, args);
    }

    @SuppressWarnings("unchecked")
    public <T> T findById(Class<T> type, Object id) {
        Table table = prepare(type);
        List<Object> args = new ArrayList<Object>();
        args.add(id);
        List<Object> found = query(table, "SELECT * FROM \"" + table.name + "\" WHERE \"" + table.id.name
                + "\" = ? LIMIT 1", args);
        return found.isEmpty() ? null : (T) found.get(0);
    }

    public void saveOrUpdate(Object entity) {
        Table table = prepare(entity.getClass());
        ContentValues values = new ContentValues();
        Object idValue = table.id.get(entity);
        boolean generate = table.autoIncrement
                && (idValue == null || (idValue instanceof Number && ((Number) idValue).longValue() == 0));
        if (!generate) {
            table.id.put(values, idValue);
        }
        for (Column column : table.columns.values()) {
            column.put(values, column.get(entity));
        }
        long rowId = db.insertWithOnConflict(table.name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (generate && rowId != -1) {
            table.id.setLong(entity, rowId);
        }
    }

    /**
     * where null deletes every row.
     */
    public void delete(Class<?> type, com.c.a.c.c.i where) {
        Table table = prepare(type);
        String sql = "DELETE FROM \"" + table.name + "\"";
        List<Object> args = new ArrayList<Object>();
        if (where != null) {
            sql += " WHERE " + where.getSql();
            args.addAll(where.getArgs());
        }
        execute(sql, args);
    }

    public void deleteById(Class<?> type, Object id) {
        Table table = prepare(type);
        execute("DELETE FROM \"" + table.name + "\" WHERE \"" + table.id.name + "\" = ?",
                Collections.singletonList(id));
    }

    private void execute(String sql, List<Object> args) {
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            bind(statement, args);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private List<Object> query(Table table, String sql, final List<Object> args) {
        Cursor cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable,
                                    SQLiteQuery query) {
                bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
        List<Object> result = new ArrayList<Object>();
        try {
            while (cursor.moveToNext()) {
                result.add(table.read(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static void bind(SQLiteProgram program, List<Object> args) {
        for (int k = 0; k < args.size(); k++) {
            Object value = toSqlValue(args.get(k));
            if (value == null) {
                program.bindNull(k + 1);
            } else if (value instanceof Long) {
                program.bindLong(k + 1, (Long) value);
            } else if (value instanceof Double) {
                program.bindDouble(k + 1, (Double) value);
            } else {
                program.bindString(k + 1, value.toString());
            }
        }
    }

    /**
     * A value as SQLite stores it: Long, Double, String or null.
     */
    private static Object toSqlValue(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof Calendar) {
            return ((Calendar) value).getTimeInMillis();
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        } else if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value.toString();
    }

    private synchronized Table prepare(Class<?> type) {
        Table table = tableOf(type);
        if (!createdTables.contains(table.name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" (\"")
                    .append(table.id.name).append("\" ").append(table.id.sqlType()).append(" PRIMARY KEY");
            if (table.autoIncrement) {
                sql.append(" AUTOINCREMENT");
            }
            for (Column column : table.columns.values()) {
                sql.append(", \"").append(column.name).append("\" ").append(column.sqlType());
            }
            sql.append(')');
            db.execSQL(sql.toString());
            createdTables.add(table.name);
        }
        return table;
    }

    private static Table tableOf(Class<?> type) {
        synchronized (tables) {
            Table table = tables.get(type);
            if (table == null) {
                table = new Table(type);
                tables.put(type, table);
            }
            return table;
        }
    }

    private static final class Table {
        final String name;
        final Column id;
        final boolean autoIncrement;
        final Map<String, Column> columns = new LinkedHashMap<String, Column>();
        final Constructor<?> constructor;

        Table(Class<?> type) {
            h table = type.getAnnotation(h.class);
            name = table != null ? table.name() : type.getName().replace('.', '_');

            Field idField = null;
            for (Class<?> c = type; c != null && c != Object.class && idField == null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.getAnnotation(e.class) != null) {
                        idField = field;
                        break;
                    }
                }
            }
            for (Class<?> c = type; c != null && c != Object.class && idField == null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.getName().equals("id") || field.getName().equals("_id")) {
                        idField = field;
                        break;
                    }
                }
            }
            if (idField == null) {
                throw new IllegalArgumentException("No id field in " + type.getName());
            }
            e idAnnotation = idField.getAnnotation(e.class);
            String idName = idAnnotation != null && idAnnotation.column().length() > 0
                    ? idAnnotation.column() : idField.getName();
            id = new Column(type, idField, idName);
            autoIncrement = idField.getAnnotation(com.c.a.c.a.f.class) == null && id.kind == Column.INTEGER;

            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (field.equals(idField) || Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isSynthetic() || field.getAnnotation(com.c.a.c.a.i.class) != null
                            || Column.kindOf(field.getType()) == Column.NONE) {
                        continue;
                    }
                    b column = field.getAnnotation(b.class);
                    String columnName = column != null && column.column().length() > 0 ? column.column() : field.getName();
                    if (!columnName.equals(idName) && !columns.containsKey(columnName)) {
                        columns.put(columnName, new Column(type, field, columnName));
                    }
                }
            }

            try {
                constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException ex) {
                throw new IllegalArgumentException("No no-arg constructor in " + type.getName(), ex);
            }
        }

        Object read(Cursor cursor) {
            Object entity;
            try {
                entity = constructor.newInstance();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
            for (int k = 0; k < cursor.getColumnCount(); k++) {
                if (cursor.isNull(k)) {
                    continue;
                }
                String columnName = cursor.getColumnName(k);
                Column column = columnName.equals(id.name) ? id : columns.get(columnName);
                if (column != null) {
                    column.set(entity, column.read(cursor, k));
                }
            }
            return entity;
        }
    }

    private static final class Column {
        static final int NONE = 0;
        static final int INTEGER = 1;
        static final int BOOLEAN = 2;
        static final int REAL = 3;
        static final int TEXT = 4;
        static final int CALENDAR = 5;

        final String name;
        final Field field;
        final int kind;
        final Method getter;
        final Method setter;

        Column(Class<?> type, Field field, String name) {
            this.name = name;
            this.field = field;
            this.kind = kindOf(field.getType());
            field.setAccessible(true);
            String cap = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
            Method g = findMethod(type, "get" + cap);
            if (g == null && kind == BOOLEAN) {
                g = findMethod(type, "is" + cap);
            }
            getter = g != null && g.getReturnType() == field.getType() ? g : null;
            setter = findMethod(type, "set" + cap, field.getType());
        }

        static int kindOf(Class<?> t) {
            if (t == int.class || t == long.class || t == short.class || t == byte.class || t == Integer.class
                    || t == Long.class || t == Short.class || t == Byte.class) {
                return INTEGER;
            } else if (t == boolean.class || t == Boolean.class) {
                return BOOLEAN;
            } else if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
                return REAL;
            } else if (t == String.class) {
                return TEXT;
            } else if (Calendar.class.isAssignableFrom(t)) {
                return CALENDAR;
            }
            return NONE;
        }

        private static Method findMethod(Class<?> type, String methodName, Class<?>... params) {
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    Method method = c.getDeclaredMethod(methodName, params);
                    if (!Modifier.isStatic(method.getModifiers())) {
                        method.setAccessible(true);
                        return method;
                    }
                } catch (NoSuchMethodException ignored) {
                }
            }
            return null;
        }

        String sqlType() {
            switch (kind) {
                case REAL:
                    return "REAL";
                case TEXT:
                    return "TEXT";
                default:
                    return "INTEGER";
            }
        }

        Object get(Object entity) {
            try {
                return getter != null ? getter.invoke(entity) : field.get(entity);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        void set(Object entity, Object value) {
            try {
                if (setter != null) {
                    setter.invoke(entity, value);
                } else {
                    field.set(entity, value);
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }

        void setLong(Object entity, long value) {
            set(entity, convert(value));
        }

        void put(ContentValues values, Object value) {
            Object sqlValue = toSqlValue(value);
            if (sqlValue == null) {
                values.putNull(name);
            } else if (sqlValue instanceof Long) {
                values.put(name, (Long) sqlValue);
            } else if (sqlValue instanceof Double) {
                values.put(name, (Double) sqlValue);
            } else {
                values.put(name, sqlValue.toString());
            }
        }

        /**
         * The column value at index, as the field's type.
         */
        Object read(Cursor cursor, int index) {
            switch (kind) {
                case INTEGER:
                    return convert(cursor.getLong(index));
                case BOOLEAN:
                    return cursor.getLong(index) != 0;
                case REAL: {
                    double d = cursor.getDouble(index);
                    Class<?> t = field.getType();
                    return t == float.class || t == Float.class ? (Object) (float) d : (Object) d;
                }
                case CALENDAR: {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(cursor.getLong(index));
                    return calendar;
                }
                default:
                    return cursor.getString(index);
            }
        }

        private Object convert(long v) {
            Class<?> t = field.getType();
            if (t == int.class || t == Integer.class) {
                return (int) v;
            } else if (t == short.class || t == Short.class) {
                return (short) v;
            } else if (t == byte.class || t == Byte.class) {
                return (byte) v;
            }
            return v;
        }
    }
}
