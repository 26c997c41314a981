/*
 * Stores string values in table_framework_kv_0000, addressed by a key plus an integer type that
 * every query filters or writes on. put, putAll and delete are @Synchronized on the companion, so
 * writes run one at a time, while getValue reads without that lock. All methods catch and log
 * exceptions rather than throw them, so a failure shows up only as a lost write or a null read.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppDBApi
import com.welderex.log.api.WelderexLogApi
import org.sqlite.database.sqlite.SQLiteDatabase

class KvStore {
    companion object KvStoreCompanion {
        private val logTag = lazy { KvStore::class.java.simpleName }
        @Synchronized
        fun putAll(dataMap: Map<String, String>,type:Int) {
            var db: SQLiteDatabase? = null
            try {
                // An empty map returns before any database work; finally still runs and passes a
                // null db to endTransactionSafely.
                if (dataMap.isEmpty()) {
                    return
                }
                db = DatabaseHelper.getDatabase(true)

                // One transaction covers all entries: if any insert throws,
                // setTransactionSuccessful is skipped and the transaction ends without a commit,
                // so none of the entries are kept.
                db?.beginTransaction()
                dataMap.entries.forEach { e ->
                    db?.execSQL("replace into table_framework_kv_0000(key,value,type) values (?,?,?);", arrayOf(e.key, e.value,type))
                }
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                WelderexLogApi.exception(getTag(), e)
            } finally {
                DatabaseHelper.endTransactionSafely(db)
            }
        }

        @Synchronized
        fun delete(key: String, type: Int) {
            try {
                val db = DatabaseHelper.getDatabase(true)
                db?.execSQL("delete from table_framework_kv_0000 where key=? and type=?;", arrayOf(key,type))
            } catch (e: Exception) {
                WelderexLogApi.exception(getTag(), e)
            }
        }

        fun getValue(key: String, type: Int): String? {
            var value: String? = null
            try {
                val db = DatabaseHelper.getDatabase(false)
                // rawQuery binds only string arguments, hence type.toString().
                val cursor = db?.rawQuery("select value from table_framework_kv_0000 where key=? and type=?;",arrayOf(key,type.toString()))
                WelderexAppDBApi.safeQuery(cursor) { autoCloseCursor ->
                    autoCloseCursor.moveToFirst()
                    value = autoCloseCursor.getString(0)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(getTag(), e)
                // Any read error is logged and the method returns null.
                value = null
            }
            return value
        }

        private fun getTag(): String {
            return logTag.value
        }

        @Synchronized
        fun put(key: String, value: String, type: Int) {
            try {
                val db = DatabaseHelper.getDatabase(true)

                db?.execSQL("replace into table_framework_kv_0000(key,value,type) values (?,?,?);", arrayOf(key, value,type))
            } catch (e: Exception) {
                WelderexLogApi.exception(getTag(), e)
            }
        }
    }
}
