// Stands in for the ActiveAndroid ORM library (Sebbia fork): helpers the generated model fillers
// call for columns that hold another model or a serialized value.
package com.activeandroid.sebbia.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

public final class ModelHelper {

    private ModelHelper() {
    }

    // A type is stored serialized (as a blob) when it is Serializable and not a model;
    // a model is stored as its row id.
    public static boolean isSerializable(Class<?> type) {
        return Serializable.class.isAssignableFrom(type) && !Model.class.isAssignableFrom(type);
    }

    public static void setSerializable(SQLiteStatement statement, Map<String, Integer> columnsMap,
            Class<?> type, Object value, String column) {
        byte[] data = serialize(value);
        if (data != null) {
            statement.bindBlob(columnsMap.get(column), data);
        } else {
            statement.bindNull(columnsMap.get(column));
        }
    }

    public static void setSerializable(ContentValues values, Class<?> type, Object value, String column) {
        byte[] data = serialize(value);
        if (data != null) {
            values.put(column, data);
        } else {
            values.putNull(column);
        }
    }

    public static Object getSerializable(Cursor cursor, Class<?> type, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(index)))) {
            return type.cast(in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read column " + cursor.getColumnName(index), e);
        }
    }

    // Loads the model whose row id is stored in the column, or null when the column is NULL.
    public static <T extends Model> T getModel(Cursor cursor, Class<T> type, int index) {
        if (cursor.isNull(index)) {
            return null;
        }
        return Model.load(type, cursor.getLong(index));
    }

    private static byte[] serialize(Object value) {
        if (value == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot serialize " + value.getClass().getName(), e);
        }
        return bytes.toByteArray();
    }
}
