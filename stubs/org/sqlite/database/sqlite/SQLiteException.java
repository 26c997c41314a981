/*
 * Stand-in for the SQLite Android bindings (org.sqlite.database), which no registry serves: the
 * bindings' SQL error.
 */
package org.sqlite.database.sqlite;

public class SQLiteException extends RuntimeException {
    public SQLiteException(String message) {
        super(message);
    }
}
