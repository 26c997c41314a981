/*
 * Stand-in for SQLCipher's open hook (net.sqlcipher): called around the key on each open.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
