/*
 * Opens a platform SQLite database that holds two tables. The first stores timestamped label rows
 * tagged with a domain and is indexed by ts. The second stores key/value pairs scoped by domain.
 * The schema is built only in onCreate, and upgrade and downgrade just log, so a version change
 * leaves existing tables as they are. On corruption the helper closes and deletes the database
 * file. close() only logs, so this helper never closes the connection itself.
 */
package welderex.hub

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.log.api.WelderexLogApi

class FrameworkAusDbHelper(context: Context, name: String, version: Int) :
  SQLiteOpenHelper(
    context, name, null, version,
    { dbObj -> onCorruption(dbObj) }
  ) {
  // Computed on first read by FrameworkDbTagProvider.
  private val TAG: String by lazy(FrameworkDbTagProvider)
  override fun onConfigure(db: SQLiteDatabase?) {
    WelderexLogApi.nLog("[open database][onConfigure][path=" + db?.getPath() + "]")
  }

  override fun onCreate(db: SQLiteDatabase?) {
    WelderexLogApi.nLog("[open database][onCreate][path=" + db?.getPath() + "]")
    // sid is assigned by SQLite. A LONG type name gets numeric affinity in SQLite, so ts values
    // are stored as integers.
    val createTableTemplate =
      "CREATE TABLE IF NOT EXISTS table_framework_aus_0000(" + "sid INTEGER PRIMARY KEY AUTOINCREMENT," + "domain TEXT," + "label TEXT NOT NULL," + "ts LONG NOT NULL" + ");"
    // IF NOT EXISTS makes this statement and the table statements no-ops when they run against an
    // existing schema.
    val index = "CREATE INDEX IF NOT EXISTS " + "table_framework_aus_0000" + "_index on " + "table_framework_aus_0000" + "(ts);"
    TableSchemaHelper.execute(db, createTableTemplate, index)
    // The composite primary key allows each key once per domain. Inserting the same (domain, key)
    // pair again conflicts unless the insert replaces the row.
    val createTableApRecord =
      "CREATE TABLE IF NOT EXISTS table_framework_aus_0001(key TEXT,value TEXT,domain TEXT,PRIMARY KEY (domain,key) );"
    TableSchemaHelper.execute(db, createTableApRecord)
  }

  // No migration runs here, so a higher version only changes the stored version number.
  override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    WelderexLogApi.nLog("[open database][onUpgrade][path=" + db?.getPath() + "][oldVersion=" + oldVersion + " newVersion=" + newVersion + "]")
  }

  override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    WelderexLogApi.nLog("[open database][onDowngrade][path=" + db?.getPath() + "][oldVersion=" + oldVersion + " newVersion=" + newVersion + "]")
  }

  override fun onOpen(db: SQLiteDatabase?) {
    WelderexLogApi.nLog("[open database][onOpen][path=" + db?.getPath() + "]")
  }

  // super.close() is not called, so the open connection stays open.
  override fun close() {
    WelderexLogApi.nLog("[open database][close]")
  }

  companion object {
    private fun onCorruption(dbObj: SQLiteDatabase) {
      WelderexLogApi.eLog("[open database][onCorruption][path=" + dbObj.getPath() + "]")
      // The connection is closed before its file is removed. The path is still readable afterwards
      // for the log line below.
      dbObj.close()
      // After the delete, a later open starts from a new file and runs onCreate again.
      WelderexAppFileApi.deleteFileOrDir(dbObj.getPath())
      WelderexLogApi.eLog("[open database][onCorruption][close and delete db path=" + dbObj.getPath() + "]")
    }
  }
}
