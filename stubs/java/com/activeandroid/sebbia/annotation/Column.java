// Stands in for the ActiveAndroid ORM library (Sebbia fork): marks a model field as a column.
package com.activeandroid.sebbia.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    // What SQLite does when a UNIQUE constraint is broken.
    enum ConflictAction {
        ABORT, REPLACE
    }

    // What happens to this row when the row it references is deleted.
    enum ForeignKeyAction {
        NO_ACTION, CASCADE
    }

    String name();

    // Creates an index on this column.
    boolean index() default false;

    // The column alone must be unique.
    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.ABORT;

    // Only for columns that hold another model (a foreign key to its row id).
    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;

    // Named groups of columns that must be unique together.
    String[] uniqueGroups() default {};

    // Conflict action for each group in uniqueGroups, in the same order.
    ConflictAction[] onUniqueConflicts() default {};
}
