package welderex.hub

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.welderex.framework.base.AppBaseApplication

/**
 * The framework's databases. [openDatabase] gives the framework's own records
 * ([FrameworkAusDbHelper]: labels and key-values); the one connection stays open for the app's
 * life.
 */
object DatabaseHelper {
    private const val AUS_DB_NAME = "framework_aus.db"
    private const val AUS_DB_VERSION = 1

    private val ausHelper: FrameworkAusDbHelper by lazy {
        FrameworkAusDbHelper(AppBaseApplication.getContext(), AUS_DB_NAME, AUS_DB_VERSION)
    }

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

    /** Runs [block] on the cursor, if there is one, and closes it. */
    fun readCursor(cursor: Cursor?, block: (Cursor) -> Unit) {
        cursor?.use(block)
    }
}
