package welderex.hub

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.welderex.framework.base.AppBaseApplication

/**
 * The framework's databases. [getDatabase] gives the app's data ([WelderexDbHelper]: accounts,
 * orders, key-values, …), [openDatabase] the framework's own records ([FrameworkAusDbHelper]:
 * labels and key-values). Each connection stays open for the app's life.
 */
object DatabaseHelper {
    private const val DB_NAME = "welderex_framework.db"
    private const val DB_VERSION = 1
    private const val AUS_DB_NAME = "framework_aus.db"
    private const val AUS_DB_VERSION = 1

    /**
     * Lazy, so the database file is not opened until first use, and the application context must
     * be available by then.
     */
    private val helper: WelderexDbHelper by lazy {
        WelderexDbHelper(AppBaseApplication.getContext(), DB_NAME, DB_VERSION)
    }

    private val ausHelper: FrameworkAusDbHelper by lazy {
        FrameworkAusDbHelper(AppBaseApplication.getContext(), AUS_DB_NAME, AUS_DB_VERSION)
    }

    /** The app's database, to write to ([write] true) or to read from. */
    fun getDatabase(write: Boolean): org.sqlite.database.sqlite.SQLiteDatabase? =
        if (write) helper.writableDatabase else helper.readableDatabase

    /** Ends a transaction that the caller began, if one is open; a null database is skipped. */
    fun endTransactionSafely(db: org.sqlite.database.sqlite.SQLiteDatabase?) {
        // inTransaction is checked first because ending a transaction when none is open throws
        // IllegalStateException.
        if (db != null && db.inTransaction()) {
            db.endTransaction()
        }
    }

    /** Frees the space that deleted rows of [table] left in the app's database. */
    fun vacuumTable(table: String) {
        getDatabase(true)?.execSQL("VACUUM")
    }

    /** The keys as an SQL list of quoted strings: "('a','b')". */
    fun toSqlInList(keys: List<String>): String? =
        keys.joinToString(",", "(", ")") { "'" + it.replace("'", "''") + "'" }

    /** The database to write to ([auto] true) or to read from. */
    fun openDatabase(auto: Boolean): SQLiteDatabase? =
        if (auto) ausHelper.writableDatabase else ausHelper.readableDatabase

    /** Ends what the caller left open on [db]; the shared connection itself stays open. */
    fun closeDatabase(db: SQLiteDatabase?) {
        if (db != null && db.inTransaction()) {
            db.endTransaction()
        }
    }

    /** The ids as an SQL list: "(1,2,3)". */
    fun idList(ids: ArrayList<String>): String = ids.joinToString(",", "(", ")")

    /** The numbers as an SQL IN list, e.g. "(1,2)". */
    fun toIntSqlInList(vararg values: Int): String = values.joinToString(",", "(", ")")

    /** Runs [block] on the cursor, if there is one, and closes it. */
    fun useCursor(cursor: Cursor?, block: (Cursor) -> Unit) {
        // A null cursor is skipped and block never runs.
        cursor ?: return
        try {
            block(cursor)
        } finally {
            // Closed even when block throws.
            cursor.close()
        }
    }

    /** Whether [db] has the table [table]; false without a database. */
    fun isTableExist2(db: org.sqlite.database.sqlite.SQLiteDatabase?, table: String): Boolean {
        db ?: return false
        var exists = false
        // The name is bound as an argument, so quotes in it need no escaping. Only tables match;
        // views and indexes do not.
        useCursor(db.rawQuery("select name from sqlite_master where type='table' and name=?", arrayOf(table))) { exists = it.count > 0 }
        return exists
    }
}
