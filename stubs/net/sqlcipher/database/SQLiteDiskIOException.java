/*
 * Stand-in for SQLCipher's SQLiteDiskIOException (net.sqlcipher): the stand-in database throws it where Android's
 * SQLite throws its own.
 */
package net.sqlcipher.database;

public class SQLiteDiskIOException extends android.database.sqlite.SQLiteDiskIOException {
    public SQLiteDiskIOException(String message) {
        super(message);
    }
}
