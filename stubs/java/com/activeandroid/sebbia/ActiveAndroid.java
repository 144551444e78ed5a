// Stands in for the ActiveAndroid ORM library (Sebbia fork): opens the SQLite database, creates
// the tables from the @Table/@Column annotations on first use, and runs the SQL of the models
// and queries.
package com.activeandroid.sebbia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.app.Application;
import com.activeandroid.sebbia.internal.ModelFiller;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ActiveAndroid {

    private static final String DATABASE_NAME = "Application.db";

    private static SQLiteDatabase database;
    private static final Map<Class<?>, TableInfo> tables = new HashMap<>();

    private ActiveAndroid() {
    }

    /**
     * Opens (or creates) the database with foreign keys on, then marks the database ready for
     * the application's wait loops. Tables are created when a model class is first used.
     */
    public static synchronized void initialize(Context context) {
        if (database == null) {
            // Opened directly here, with no version or migration step; ActiveAndroid opens the
            // database through an SQLiteOpenHelper, with the version set in the manifest, and runs
            // its upgrade scripts.
            database = context.getApplicationContext().openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            database.setForeignKeyConstraintsEnabled(true);
        }
        Application.dbIsInitializedFirstStep = true;
        Application.dbIsInitialized = true;
    }

    public static synchronized void dispose() {
        if (database != null) {
            database.close();
            database = null;
        }
        tables.clear();
        Application.dbIsInitialized = false;
        Application.dbIsInitializedFirstStep = false;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            throw new IllegalStateException("ActiveAndroid.initialize() has not been called");
        }
        return database;
    }

    /** Table of a model class; the table is created the first time it is asked for. */
    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = tables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            // Tables are made lazily here, one model at a time; ActiveAndroid creates every
            // model's table when the database file is first created.
            createTable(info);
            tables.put(type, info);
        }
        return info;
    }

    /** Runs a query; args are bound as typed parameters. */
    public static Cursor query(String sql, Object[] args) {
        // Arguments keep their types here; ActiveAndroid's queries pass them to rawQuery as
        // strings.
        return getDatabase().rawQueryWithFactory((db, driver, editTable, query) -> {
            bindArgs(query, args);
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    /** Runs a statement that returns no rows; args are bound as typed parameters. */
    public static int execute(String sql, Object[] args) {
        SQLiteStatement statement = getDatabase().compileStatement(sql);
        try {
            bindArgs(statement, args);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /** Builds one model for each row of the cursor and closes it. */
    public static <T extends Model> List<T> loadRows(Class<T> type, Cursor cursor) {
        TableInfo info = getTableInfo(type);
        List<T> rows = new ArrayList<>();
        try {
            int idIndex = cursor.getColumnIndexOrThrow(info.idName);
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                entity.setId(cursor.getLong(idIndex));
                info.filler.loadFromCursor(entity, cursor);
                rows.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static void bindArgs(SQLiteProgram program, Object[] args) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof Model) {
                arg = ((Model) arg).getId();
            }
            int index = i + 1;
            if (arg == null) {
                program.bindNull(index);
            } else if (arg instanceof Boolean) {
                program.bindLong(index, (Boolean) arg ? 1 : 0);
            } else if (arg instanceof Float || arg instanceof Double) {
                program.bindDouble(index, ((Number) arg).doubleValue());
            } else if (arg instanceof Number) {
                program.bindLong(index, ((Number) arg).longValue());
            } else if (arg instanceof byte[]) {
                program.bindBlob(index, (byte[]) arg);
            } else {
                program.bindString(index, arg.toString());
            }
        }
    }

    private static void createTable(TableInfo info) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(quote(info.name)).append(" (")
                .append(quote(info.idName)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> groups = new LinkedHashMap<>();
        Map<String, Column.ConflictAction> groupActions = new HashMap<>();
        List<String> indexed = new ArrayList<>();
        for (Field field : info.fields) {
            Column column = field.getAnnotation(Column.class);
            Class<?> fieldType = field.getType();
            sql.append(", ").append(quote(column.name())).append(' ').append(sqlType(fieldType));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
            if (Model.class.isAssignableFrom(fieldType)) {
                // The referenced table must exist for the foreign key to be checked.
                @SuppressWarnings("unchecked")
                TableInfo target = getTableInfo((Class<? extends Model>) fieldType);
                sql.append(" REFERENCES ").append(quote(target.name))
                        .append(" (").append(quote(target.idName)).append(") ON DELETE ")
                        .append(column.onDelete().name().replace('_', ' '));
            }
            String[] names = column.uniqueGroups();
            Column.ConflictAction[] actions = column.onUniqueConflicts();
            for (int i = 0; i < names.length; i++) {
                List<String> group = groups.get(names[i]);
                if (group == null) {
                    group = new ArrayList<>();
                    groups.put(names[i], group);
                }
                group.add(quote(column.name()));
                if (i < actions.length && !groupActions.containsKey(names[i])) {
                    groupActions.put(names[i], actions[i]);
                }
            }
            if (column.index()) {
                indexed.add(column.name());
            }
        }
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            Column.ConflictAction action = groupActions.get(group.getKey());
            sql.append(", UNIQUE (").append(String.join(", ", group.getValue())).append(')');
            if (action != null) {
                sql.append(" ON CONFLICT ").append(action.name());
            }
        }
        sql.append(')');
        SQLiteDatabase db = getDatabase();
        db.execSQL(sql.toString());
        for (String name : indexed) {
            db.execSQL("CREATE INDEX IF NOT EXISTS " + quote("index_" + info.name + "_" + name)
                    + " ON " + quote(info.name) + " (" + quote(name) + ")");
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class
                || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        // Any other type, enums included, gets BLOB here; ActiveAndroid declares enums as TEXT and
        // gives types that have a serializer the type the serializer stores.
        return "BLOB";
    }

    static String quote(String name) {
        return "\"" + name + "\"";
    }

    /** What the ORM knows about one model class and its table. */
    public static final class TableInfo {
        public final String name;
        public final String idName;
        final List<Field> fields = new ArrayList<>();
        // Column name -> parameter index in insertSql.
        final Map<String, Integer> columnsMap = new HashMap<>();
        final String insertSql;
        final ModelFiller filler;

        TableInfo(Class<? extends Model> type) {
            Table table = type.getAnnotation(Table.class);
            if (table == null) {
                throw new IllegalArgumentException(type.getName() + " has no @Table");
            }
            name = table.name();
            idName = table.id();
            // Superclass columns come first.
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
                chain.add(c);
            }
            Collections.reverse(chain);
            for (Class<?> c : chain) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Column.class)) {
                        fields.add(field);
                    }
                }
            }
            StringBuilder columns = new StringBuilder();
            StringBuilder params = new StringBuilder();
            for (Field field : fields) {
                String column = field.getAnnotation(Column.class).name();
                if (columnsMap.isEmpty()) {
                    columns.append(quote(column));
                    params.append('?');
                } else {
                    columns.append(", ").append(quote(column));
                    params.append(", ?");
                }
                columnsMap.put(column, columnsMap.size() + 1);
            }
            insertSql = "INSERT INTO " + quote(name) + " (" + columns + ") VALUES (" + params + ")";
            filler = fillerFor(type);
            if (filler == null) {
                throw new IllegalArgumentException(type.getName() + " has no model filler");
            }
        }

        // The generated filler of the class, chained to that of its nearest superclass.
        private static ModelFiller fillerFor(Class<?> type) {
            for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
                try {
                    Class<?> fillerClass = Class.forName(c.getName() + "$$ActiveAndroidModelFiller", true, c.getClassLoader());
                    ModelFiller filler = (ModelFiller) fillerClass.getDeclaredConstructor().newInstance();
                    filler.superModelFiller = fillerFor(c.getSuperclass());
                    return filler;
                } catch (ClassNotFoundException e) {
                    // No filler for this class; try its superclass.
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create the filler of " + c.getName(), e);
                }
            }
            return null;
        }
    }
}
