/*
 * Stand-in for the SQLite Android bindings (org.sqlite.database), which no registry serves: the
 * handler told of a corrupt database.
 */
package org.sqlite.database;

import org.sqlite.database.sqlite.SQLiteDatabase;

public interface DatabaseErrorHandler {
    void onCorruption(SQLiteDatabase db);
}
