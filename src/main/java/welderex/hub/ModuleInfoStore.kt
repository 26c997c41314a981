/*
 * Keeps per-user sync rows in table_home_module_info and converts them to and from a JSON payload.
 * A local change inserts a dtype row with state 1, or moves an existing row to state 2 with a new
 * timestamp. Building the payload emits every row whose state is not 0, plus the stored version
 * under _ver. Merging a server payload rewrites rows in one transaction, then deletes state-3 rows
 * and resets all others to 0. Versions go through SyncVersionStore, and every method except
 * listPendingDtypes is @Synchronized on the companion.
 */
package welderex.hub

import android.database.Cursor
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppDBApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppStringApi
import com.welderex.log.api.WelderexLogApi
import org.json.JSONObject
import org.sqlite.database.sqlite.SQLiteDatabase

class ModuleInfoStore {
    companion object {
        private val tag by lazy { ModuleInfoStore::class.java.simpleName }

        /**
         * A null database skips every statement silently; exceptions are logged and not rethrown.
         */
        @Synchronized
        fun markDirty(dtype: String) {
            try {
                val db = DatabaseHelper.getDatabase(true)
                val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
                val cursor = db?.rawQuery(
                        "select * from table_home_module_info where uid=? and dtype=?;",
                        arrayOf(uid, dtype)
                )
                // Only existence is tested, and the cursor is closed before either write.
                if (WelderexAppDBApi.isCursorNotEmpty(cursor)) {
                    WelderexAppDBApi.closeCursor(cursor)
                    db?.execSQL("update table_home_module_info set modify_time=?, state=? where uid=? and dtype=?;",
                            Array<Any?>(4) { i ->
                                when (i) {
                                    // Entries map by position to the placeholders: modify_time,
                                    // state, uid, dtype. With size 4 the else branch is never
                                    // reached.
                                    0 -> WelderexAppEnvApi.ts
                                    1 -> 2
                                    2 -> uid
                                    3 -> dtype
                                    else -> ""
                                }
                            })
                } else {
                    WelderexAppDBApi.closeCursor(cursor);
                    // No row matched, so the new one starts at state 1; replace into overwrites a
                    // conflicting row instead of failing.
                    db?.execSQL("replace into table_home_module_info(uid,dtype,state,modify_time) values (?,?,?,?);",
                            Array<Any?>(4) { i ->
                                when (i) {
                                    0 -> uid
                                    1 -> dtype
                                    2 -> 1
                                    3 -> WelderexAppEnvApi.ts
                                    else -> ""
                                }
                            })
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag,e)
            }
        }

        /**
         * Each row of uid whose state is not 0 becomes key teachingmaterial_<dtype>. Example:
         * dtype 7, state 1 and modify_time 1234 give teachingmaterial_7 = "1234|$1". The same row
         * in state 3 gives "1234|".
         */
        @Synchronized
        fun buildSyncInfo(uid: String, dataTag: String): JSONObject {
            val jsonObject = JSONObject()
            try {
                val db = DatabaseHelper.getDatabase(false)
                val cursor = db?.rawQuery("select * from table_home_module_info where uid=? and state!=?;",
                        arrayOf(uid, "0")
                )
                WelderexAppDBApi.safeQuery(cursor) { autoCloseCursor ->
                    autoCloseCursor.moveToFirst()
                    while (!autoCloseCursor.isAfterLast) {
                        val dtype = CursorReader.readString(autoCloseCursor, "dtype")
                        val state = CursorReader.readInt(autoCloseCursor, "state")
                        val modifyTime = CursorReader.readLong(autoCloseCursor, "modify_time")
                        val classCode = "teachingmaterial_$dtype"
                        // A null state takes the $1 form, as states 1 and 2 do.
                        val item: String = if (state != null && state == 3) {
                            "$modifyTime|"
                        } else {
                            "$modifyTime|\$1"
                        }
                        jsonObject.put(classCode, item)
                        autoCloseCursor.moveToNext()
                    }
                }
                val version = SyncVersionStore.queryVersion(uid, dataTag)
                // A version that is null, empty or already holds a pipe is sent unchanged; a bare
                // 42 becomes "<current ts>|42".
                val verCode = if (version == null || version.isEmpty() || version.contains("|")) version else {
                    "${WelderexAppEnvApi.ts}|$version"
                }
                jsonObject.put("_ver", verCode)
                return jsonObject
            } catch (e: Exception) {
                WelderexLogApi.exception(tag,e)
            }
            // After an exception, the object holds whatever rows were added before the failure.
            return jsonObject
        }

        /**
         * Returns the dtypes of the user's module entries whose state is not 3, oldest first.
         */
        fun listPendingDtypes(uid:String): ArrayList<String> {
            val result = ArrayList<String>()
            var cursor: Cursor? = null
            try {
                cursor = DatabaseHelper.getDatabase(true)
                    ?.rawQuery("select * from table_home_module_info where uid=? and state!=? order by modify_time asc;",
                        arrayOf(uid,"3"))
                if (WelderexAppDBApi.isCursorNotEmpty(cursor)) {
                    // isCursorNotEmpty has returned true, which the !! relies on.
                    cursor!!.moveToFirst()
                    while (!cursor.isAfterLast) {
                        val dtype = CursorReader.readString(cursor,"dtype")
                        if (!dtype.isNullOrEmpty()) result.add(dtype)
                        cursor.moveToNext()
                    }
                }
            } catch(e:Exception) {
                WelderexLogApi.exception(tag, e)
                result.clear()
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }
            return result
        }

        @Synchronized
        fun mergeSyncData(sdata: JSONObject, uid: String, dataTag: String) {
            try {
                // A missing or non-numeric local version counts as 0, which never blocks the
                // merge.
                val localVer = SyncVersionStore.queryVersion(uid, dataTag)?.toIntOrNull() ?: 0
                val nVer = sdata.optString("_ver")
                // Only the text after the last pipe is compared: "1234|5" gives 5, and a _ver
                // without a pipe is used whole.
                val newVer = nVer.substring(nVer.lastIndexOf("|") + 1)
                // Example: local 5 with incoming 5 or 4 stops here, while incoming 6 proceeds. If
                // this check throws, for instance on a non-numeric newVer, the error is logged and
                // the merge still runs.
                if (localVer > 0 && localVer >= newVer.toInt()) {
                    WelderexLogApi.eLog(tag + "->handlerHistorySyncData() dataTag=${dataTag} oldVer=${localVer} more than newVer=${newVer}")
                    WelderexAppDBApi.commitTransaction(null)
                    return
                }
            } catch (err: Throwable) {
                WelderexLogApi.exception(tag, err)
            }

            var db: SQLiteDatabase? = null
            try {
                db = DatabaseHelper.getDatabase(true)
                db?.beginTransaction()
                val nameItems = sdata.keys()
                while (nameItems.hasNext()) {
                    val key = nameItems.next()
                    val item = sdata.getString(key)
                    // Empty keys and empty values are ignored.
                    if (key.isNotEmpty() && !item.isNullOrEmpty()) {
                        if (key == "_ver") {
                            val version = item.substring(item.lastIndexOf("|") + 1)
                            SyncVersionStore.saveVersion(uid, dataTag, version)
                        } else if (WelderexAppStringApi.isNumber(key)) {
                            if (item.endsWith("|")) {
                                // The delete matches zero_time only, so rows of every type with
                                // that zero_time are removed.
                                db?.execSQL("delete from table_home_module_info where uid=? and zero_time=?;",
                                        arrayOf(uid, key))
                            } else {
                                // values are built before the call so that a malformed item fails even without a database
                                val values = Array<Any>(6) { i ->
                                    when (i) {
                                        0 -> uid
                                        // The part before the first pipe times 1000 becomes
                                        // duration. Example: key 100 with "3|9" stores duration
                                        // 3000, zero_time 100, modify_time 9, state 0, type 0.
                                        // With no pipe, substring throws and the rest of the merge
                                        // is abandoned.
                                        1 -> (item.substring(0, item.indexOf("|")).toLong() * 1000)
                                        2 -> key
                                        3 -> item.substring(item.lastIndexOf("|") + 1)
                                        4 -> 0
                                        5 -> 0
                                        else -> ""
                                    }
                                }
                                db?.execSQL("replace into table_home_module_info(uid,duration,zero_time,modify_time,state,type) values (?,?,?,?,?,?);",
                                        values)
                            }
                        } else if (key.contains("_")) {
                            // Only the first two parts are used: "100_2" gives zero_time 100 and
                            // type 2.
                            val keyItems = key.split("_")
                            val zeroTime = keyItems[0]
                            val type = keyItems[1]
                            if (item.endsWith("|")) {
                                db?.execSQL("delete from table_home_module_info where uid=? and zero_time=?;",
                                        arrayOf(uid, zeroTime))
                            } else {
                                val values = Array<Any>(6) { i ->
                                    when (i) {
                                        0 -> uid
                                        1 -> (item.substring(0, item.indexOf("|")).toLong() * 1000)
                                        2 -> zeroTime
                                        3 -> item.substring(item.lastIndexOf("|") + 1)
                                        4 -> 0
                                        5 -> type
                                        else -> ""
                                    }
                                }
                                db?.execSQL("replace into table_home_module_info(uid,duration,zero_time,modify_time,state,type) values (?,?,?,?,?,?);",
                                        values)
                            }
                        }
                    }
                }
                // Once the payload is applied, state-3 rows are dropped and every remaining row of
                // uid returns to state 0, clearing the marks markDirty set.
                db?.execSQL("delete from table_home_module_info where uid=? and state=?;", arrayOf<Any>(uid, 3))
                db?.execSQL("update table_home_module_info set state=? where uid=? and state!=?;",
                        arrayOf<Any>(0, uid, 0))
                // Reached only if every statement succeeded. An exception skips it, and finally
                // still passes db, possibly null, to commitTransaction.
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            } finally {
                WelderexAppDBApi.commitTransaction(db)
            }
        }
    }
}
