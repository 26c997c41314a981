package welderex.hub

import android.database.sqlite.SQLiteDatabase
import com.welderex.framework.base.AppBaseApplication

/**
 * The framework's log database ([LogDatabaseHelper]): its connection stays open for the app's
 * life.
 */
object LogDbManager {
    /**
     * Built on first use. Kotlin's default lazy is synchronized, so threads racing here share one
     * helper.
     */
    private val helper: LogDatabaseHelper by lazy {
        LogDatabaseHelper(AppBaseApplication.getContext(), LogDatabaseHelper.logDbName, LogDatabaseHelper.versionTwo)
    }

    fun getHelper(): LogDbManager = this

    /** The database to write to ([write] true) or to read from. */
    fun getDatabase(write: Boolean): SQLiteDatabase? =
        if (write) helper.writableDatabase else helper.readableDatabase

    val instance: LogDbManager
        get() = this

    fun openDatabase(write: Boolean): SQLiteDatabase? = getDatabase(write)

    /** A time or a span of [ms] as a log batch writes it: its milliseconds. */
    fun formatTime(ms: Long): String = ms.toString()
}
