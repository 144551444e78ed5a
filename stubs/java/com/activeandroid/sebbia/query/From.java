// Stands in for the ActiveAndroid ORM library (Sebbia fork): the table part of a SELECT or
// DELETE, with its where / orderBy / limit clauses. The where and order clauses are the
// caller's SQL; the values go as parameters.
package com.activeandroid.sebbia.query;

import android.database.Cursor;

import com.activeandroid.sebbia.ActiveAndroid;
import com.activeandroid.sebbia.Model;

import java.util.List;

public final class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private String where;
    private Object[] whereArgs;
    private String orderBy;
    private Integer limit;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        where = clause;
        whereArgs = args;
        return this;
    }

    public From orderBy(String order) {
        orderBy = order;
        return this;
    }

    public From limit(int count) {
        limit = count;
        return this;
    }

    /** Runs the query and returns the rows; a DELETE returns null. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (delete) {
            ActiveAndroid.execute("DELETE FROM " + table() + whereSql(), whereArgs);
            return null;
        }
        return ActiveAndroid.loadRows((Class<T>) type, ActiveAndroid.query(selectSql("*"), whereArgs));
    }

    /** The first row of the query, or null. */
    public <T extends Model> T executeSingle() {
        limit = 1;
        List<T> rows = execute();
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    /** Number of rows the query matches. */
    public int count() {
        try (Cursor cursor = ActiveAndroid.query(selectSql("COUNT(*)"), whereArgs)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private String table() {
        return "\"" + ActiveAndroid.getTableInfo(type).name + "\"";
    }

    private String whereSql() {
        return where != null ? " WHERE " + where : "";
    }

    private String selectSql(String columns) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ").append(table()).append(whereSql());
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }
}
