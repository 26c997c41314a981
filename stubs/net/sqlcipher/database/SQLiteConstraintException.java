/*
 * Stand-in for SQLCipher's SQLiteConstraintException (net.sqlcipher): the stand-in database throws it where Android's
 * SQLite throws its own.
 */
package net.sqlcipher.database;

public class SQLiteConstraintException extends android.database.sqlite.SQLiteConstraintException {
    public SQLiteConstraintException(String message) {
        super(message);
    }
}
