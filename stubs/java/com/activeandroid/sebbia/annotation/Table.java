// Stands in for the ActiveAndroid ORM library (Sebbia fork): marks a model class as a table.
package com.activeandroid.sebbia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    // Table name in the database.
    String name();

    // Name of the row id column (INTEGER PRIMARY KEY).
    String id();
}
