// Stands in for the ActiveAndroid ORM library (Sebbia fork): start of a DELETE statement.
package com.activeandroid.sebbia.query;

import com.activeandroid.sebbia.Model;

public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
