// Stands in for the ActiveAndroid ORM library (Sebbia fork): base of the generated
// *$$ActiveAndroidModelFiller classes that copy a model's columns in and out of the database.
package com.activeandroid.sebbia.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.Model;

import java.util.Map;

public abstract class ModelFiller {
    // Filler of the nearest model superclass that has one; its columns are handled first.
    public ModelFiller superModelFiller;

    // Binds the columns into an insert statement; columnsMap gives each column's parameter index.
    public abstract void bindStatement(Model entity, SQLiteStatement statement, Map<String, Integer> columnsMap);

    // Puts every column value into values, for an insert or update.
    public abstract void fillContentValues(Model entity, ContentValues values);

    // Sets the fields from the current row of cursor.
    public abstract void loadFromCursor(Model entity, Cursor cursor);
}
