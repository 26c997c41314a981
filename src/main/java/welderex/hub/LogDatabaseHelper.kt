/*
 * Opens the app's SQLite log database through SQLiteOpenHelper. On first create it makes a log
 * table indexed by ts and a stat table; upgrading an existing version 1 database to version 2 adds
 * only the stat table. A corruption handler given to the superclass closes and deletes the damaged
 * file. Most callbacks only log through WelderexLogApi, and each schema step catches and reports
 * its own exceptions instead of throwing.
 */
package welderex.hub

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.welderex.log.api.WelderexLogApi

import java.io.File

class LogDatabaseHelper(context: Context, name : String, version: Int) : SQLiteOpenHelper(context, name, null, version, { sqLiteDatabase ->
    try {
        sqLiteDatabase?.let { db ->
            db.close()
            // The logged delete result is true only if the file was removed; catching Throwable
            // keeps the corruption handler itself from throwing.
            WelderexLogApi.fLog("[log database][onCorruption][path=${db.path}][close and delete db=${File(db.path).delete()}]")
        }
    } catch (e : Throwable) {
        WelderexLogApi.exception(exception = e)
    }
}) {

    // Resolved on first use to the simple class name, and used as the tag when exceptions are
    // reported.
    private val tag : String by lazy(SimpleNameSupplier)

    companion object {

        // The two literals join at compile time into "welderex_hub_log.db".
        const val logDbName : String= "welderex_hub_log." + "db"
        const val versionOne : Int = 1
        const val versionTwo : Int = 2
        const val logTableName : String = "table_framework_aus_0002"
        const val statTableName : String = "table_framework_aus_0004"
        const val createLogTableSql : String = "CREATE TABLE IF NOT EXISTS $logTableName(lid INTEGER PRIMARY KEY AUTOINCREMENT,logData TEXT NOT NULL,level TEXT NOT NULL,ts LONG NOT NULL);"
        const val createLogIndexSql : String = "CREATE INDEX IF NOT EXISTS ${logTableName}_index on $logTableName(ts);"
        // The composite key means a second row with the same api, domain, ip and public_ip
        // conflicts with the first.
        const val createStatTableSql : String = "CREATE TABLE IF NOT EXISTS $statTableName(api TEXT,domain TEXT,host TEXT,ip TEXT,is_ipv6 INTEGER DEFAULT 0,public_ip TEXT,is_local INTEGER DEFAULT 0,priority INTEGER,lat LONG DEFAULT 0,PRIMARY KEY (api,domain,ip,public_ip));"

    }

    private fun createStatTable(db : SQLiteDatabase?) {
        try {
            WelderexLogApi.nLog("[log database][onCreate][path=${db?.path}]")
            db?.execSQL(createStatTableSql)
        } catch( e : Throwable) {
            WelderexLogApi.exception(tag, e)
        }
    }

    override fun onCreate(db: SQLiteDatabase?) {
        try {
            WelderexLogApi.nLog("[log database][onCreate][path=${db?.path}]")
            db?.execSQL(createLogTableSql)
            db?.execSQL(createLogIndexSql)
            // CREATE IF NOT EXISTS makes each statement harmless to repeat; if one throws, the
            // later ones are skipped and the error is only reported, not rethrown.
            db?.execSQL(createStatTableSql)
        } catch( e : Throwable) {
            WelderexLogApi.exception(tag, e)
        }
    }

    // Overriding this keeps SQLiteOpenHelper from throwing when the requested version is lower;
    // the existing tables are left as they are.
    override fun onDowngrade(
        db: SQLiteDatabase?,
        oldVersion: Int,
        newVersion: Int
    ) {
        WelderexLogApi.nLog("[log database][onDowngrade][path=${db?.path}][oldVersion=$oldVersion newVersion=$newVersion]")
    }

    override fun onUpgrade(
        db: SQLiteDatabase?,
        oldVersion: Int,
        newVersion: Int
    ) {
        WelderexLogApi.nLog("[log database][onUpgrade][path=${db?.path}][oldVersion=$oldVersion newVersion=$newVersion]")
        // Only the 1 to 2 step changes the schema, so upgrading 1 to 2 adds the stat table while
        // any other pair of versions only logs.
        if(oldVersion == versionOne && newVersion == versionTwo) {
            createStatTable(db)
        }
    }

    override fun onConfigure(db: SQLiteDatabase?) {
        WelderexLogApi.nLog("[log database][onConfigure][path=${db?.path}]")
    }

    override fun onOpen(db: SQLiteDatabase?) {
        WelderexLogApi.nLog("[log database][onOpen][path=${db?.path}]")
    }

    override fun close() {
        WelderexLogApi.nLog("[log database][close]")
    }

    private object SimpleNameSupplier : () -> String {
        override fun invoke() : String {
            return LogDatabaseHelper::class.java.simpleName
        }
    }
}
