// Stands in for the ActiveAndroid ORM library (Sebbia fork): base class of the persisted models.
package com.activeandroid.sebbia;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.sebbia.query.Select;

import java.util.List;

public abstract class Model {

    // Row id; null until the model is saved or loaded.
    private Long mId;

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /**
     * Inserts the model when it has no row id yet, otherwise updates its row (inserting it again
     * under the same id if the row is gone). Returns the row id.
     */
    public final Long save() {
        ActiveAndroid.TableInfo table = ActiveAndroid.getTableInfo(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null) {
            SQLiteStatement statement = db.compileStatement(table.insertSql);
            try {
                table.filler.bindStatement(this, statement, table.columnsMap);
                mId = statement.executeInsert();
            } finally {
                statement.close();
            }
        } else {
            ContentValues values = new ContentValues();
            table.filler.fillContentValues(this, values);
            int updated = db.update(ActiveAndroid.quote(table.name), values,
                    ActiveAndroid.quote(table.idName) + " = ?", new String[]{mId.toString()});
            if (updated == 0) {
                values.put(table.idName, mId);
                db.insertOrThrow(ActiveAndroid.quote(table.name), null, values);
            }
        }
        return mId;
    }

    public final void delete() {
        ActiveAndroid.TableInfo table = ActiveAndroid.getTableInfo(getClass());
        ActiveAndroid.execute("DELETE FROM " + ActiveAndroid.quote(table.name)
                + " WHERE " + ActiveAndroid.quote(table.idName) + " = ?", new Object[]{mId});
    }

    /** The row of the given id, or null when there is none. */
    public static <T extends Model> T load(Class<T> type, long id) {
        ActiveAndroid.TableInfo table = ActiveAndroid.getTableInfo(type);
        return new Select().from(type).where(ActiveAndroid.quote(table.idName) + " = ?", id).executeSingle();
    }

    /** The rows of the given model type whose foreignKey column points at this model. */
    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(ActiveAndroid.quote(foreignKey) + " = ?", getId()).execute();
    }
}
