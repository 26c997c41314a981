/*
 * Keeps encrypted, timestamped labels in one SQLite table and domain-scoped key/value pairs in
 * another, reaching both through DatabaseHelper. uploadLabels decrypts the labels in sid order and
 * passes them to a caller's function, then deletes the sent rows only if that function returns
 * true. The writing methods are @Synchronized on the companion object, but getValue and
 * uploadLabels read without that lock. Each method catches database exceptions and logs them
 * instead of throwing them.
 */
package welderex.hub

import android.database.sqlite.SQLiteDatabase
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.log.api.WelderexLogApi
import org.json.JSONArray

/**
 * Label缓存体系
 */

private val tag by lazy { LabelCache::class.java.simpleName }

class LabelCache {

    companion object Database {

        @Synchronized
        fun insertLabel(label: String?, ts: Long = WelderexAppEnvApi.servertime) {
            label ?: return
            try {
                // Removing every '|' keeps that character free to act as the separator in the
                // "ts|label" strings that uploadLabels builds.
                WelderexLogApi.encrypt(label.replace("[|]".toRegex(), ""))?.let {
                    DatabaseHelper.openDatabase(auto = true)?.execSQL(
                        "insert into table_framework_aus_0000 (ts,label) VALUES(?,?);", arrayOf(ts, it)
                    )
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
        }

        @Synchronized
        fun insertLabels(label: Array<String>, ts: Long = WelderexAppEnvApi.servertime) {
            val data = label
            // Even an empty array calls closeDatabase with null before returning.
            if (data.isEmpty()) {
                DatabaseHelper.closeDatabase(null)
                return
            }
            var db: SQLiteDatabase? = null
            try {
                db = DatabaseHelper.openDatabase(auto = true)
                // All the inserts run in one transaction, which is marked successful only if the
                // loop finishes without throwing. Entries whose encrypted form is null or empty
                // are skipped.
                db?.beginTransaction()
                for (v in data) {
                    val key = WelderexLogApi.encrypt(v.replace("[|]".toRegex(), ""))
                    if (!key.isNullOrEmpty()) {
                        db?.execSQL(
                            "insert into table_framework_aus_0000 (ts,label) VALUES(?,?);",
                            arrayOf(ts, key)
                        )
                    }
                }
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            } finally {
                // The handle opened above is passed to closeDatabase on every path, including
                // after a caught exception.
                DatabaseHelper.closeDatabase(db)
            }
        }

        @Synchronized
        fun deleteValue(key: String, domain: String) {
            try {
                DatabaseHelper.openDatabase(auto = true)?.execSQL(
                    "delete from table_framework_aus_0001 where key=? and domain=?;",
                    arrayOf(key, domain)
                )
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
        }

        @Synchronized
        fun deleteLabels(idList: ArrayList<String>?) {
            // Rows are matched on ts, so every label stored with any of the given timestamps is
            // removed.
            if (idList.isNullOrEmpty()) return
            try {
                DatabaseHelper.openDatabase(auto = true)?.execSQL(
                    "delete from table_framework_aus_0000 where ts in ${DatabaseHelper.idList(idList)};"
                )
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
        }

        @Synchronized
        private fun deleteLabelRows(sidList: ArrayList<String>?) {
            // Rows are matched on sid, the column that uploadLabels collects for the rows it sent.
            if (sidList.isNullOrEmpty()) return
            try {
                DatabaseHelper.openDatabase(auto = true)?.execSQL(
                    "delete from table_framework_aus_0000 where sid in ${DatabaseHelper.idList(sidList)};"
                )
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
        }

        /**
         * When no row matches, reading column 0 after moveToFirst throws, and the catch returns
         * null.
         */
        fun getValue(key: String, domain: String): String? {
            return try {
                var result: String? = null
                DatabaseHelper.useCursor(
                    DatabaseHelper.openDatabase(auto = false)?.rawQuery(
                        "select value from table_framework_aus_0001 where key=? and domain=?;",
                        arrayOf(key, domain)
                    )
                ) {
                    it.moveToFirst()
                    result = it.getString(0)
                }
                result
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
                null
            }
        }

        @Synchronized
        fun putValue(key: String, value: String, domain: String) {
            try {
                // SQLite REPLACE first deletes any row that breaks a uniqueness constraint on the
                // table, then inserts the new row.
                DatabaseHelper.openDatabase(auto = true)?.execSQL(
                    "replace into table_framework_aus_0001(key,value,domain) values (?,?,?);",
                    arrayOf(key, value, domain)
                )
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
        }

        fun uploadLabels(limit: Int, labelUploadTask: (JSONArray) -> Boolean) {
            if (limit <= 0) return
            var ids: ArrayList<String>? = null
            var labels: JSONArray? = null
            try {
                // Reads at most limit rows, in ascending sid order.
                DatabaseHelper.useCursor(
                    DatabaseHelper.openDatabase(auto = false)?.rawQuery(
                        "select ts,label,sid from table_framework_aus_0000 order by sid ASC limit $limit;",
                        arrayOf()
                    )
                ) {
                    cursor ->
                    var id: Long
                    var label: String?
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        id = cursor.getLong(0)
                        label = cursor.getString(1)
                        // A row whose label fails to decrypt, or decrypts to empty, is skipped and
                        // its sid is not collected, so it stays in the table. Example: ts 42 with
                        // label "a" becomes "42|a".
                        WelderexLogApi.decrypt(label)?.takeIf { it.isNotEmpty() }?.let {
                            if (ids == null) {
                                ids = ArrayList()
                            }
                            ids?.add(cursor.getLong(2).toString())
                            if (labels == null) {
                                labels = JSONArray()
                            }
                            labels?.put("$id|$it")
                        }
                        cursor.moveToNext()
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
            labels?.let {
                // The upload function runs outside the try block and outside any lock. If it
                // returns false, the rows stay and are read again on the next call.
                val ret = labelUploadTask.invoke(it)
                if (ret) deleteLabelRows(ids)
                WelderexLogApi.nLog("$tag->uploadLabels() limit=$limit uploadRet=$ret")
            } ?: WelderexLogApi.nLog("$tag->uploadLabels() limit=$limit no labels")
        }
    }

}
