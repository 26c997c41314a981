/*
 * Stand-in for the SQLite Android bindings (org.sqlite.database), which no registry serves and
 * whose native SQLite build can't be had here: a database of the bindings' kind that stores for
 * real through Android's own SQLite.
 */
package org.sqlite.database.sqlite;

import android.database.Cursor;

public class SQLiteDatabase {

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public String getPath() {
        return db.getPath();
    }

    public void close() {
        db.close();
    }
}
