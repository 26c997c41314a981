/*
 * Keeps per-user, per-day and per-type page durations in table_page_during_info and answers
 * streak, day-count and total queries over it. Rows are keyed by uid, zero_time (a day start in
 * seconds, stepped by 86400 in getStreakDays) and type, and every read query skips rows in state
 * 3. recordDuration adds time to a row and sets it to state 2. buildHistoryJson exports rows whose
 * state is not 0 as a sync map, and mergeSyncData applies a map of the same shape inside a
 * transaction, then drops state 3 rows and resets every other row of the uid to state 0. The
 * writing methods and buildHistoryJson share the companion's lock, while the other queries do not
 * take it.
 */
package welderex.hub

import android.database.Cursor
import com.welderex.framework.api.WelderexAppDBApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppStringApi
import com.welderex.log.api.WelderexLogApi
import org.json.JSONObject
import org.sqlite.database.sqlite.SQLiteDatabase

class PageDurationDb {
    companion object {
        /**
         * The class's simple name is looked up once and used as the tag for every logged
         * exception.
         */
        private val classNameLazy = lazy { PageDurationDb::class.java.simpleName }
        private val logTag get() = classNameLazy.value

        /**
         * The lock keeps the select-then-write pair from interleaving with the other locked
         * methods working on the same uid.
         */
        @Synchronized
        fun recordDuration(uid: String, type: Int, duration: Long) {
            // Zero or negative durations return early, so no empty row is ever created.
            if (duration <= 0) {
                return
            }

            try {
                // Converted to seconds so it matches the zero_time values that the other queries
                // compare against.
                val zeroTime = WelderexAppEnvApi.zeroTime / 1000
                val db = DatabaseHelper.getDatabase(true)
                // This probe only decides between adding to an existing row and creating a new
                // one. The cursor is closed on both branches before writing.
                val cursor = db?.rawQuery(
                    "select * from table_page_during_info where uid=? and zero_time=? and type=?;",
                    arrayOf(uid, zeroTime.toString(), type.toString()),
                )
                // The existing total grows, for example 120000 + 30000 = 150000 ms. State 2 makes
                // buildHistoryJson send the row again, and it also brings back a row that had been
                // marked state 3.
                if (WelderexAppDBApi.isCursorNotEmpty(cursor)) {
                    WelderexAppDBApi.closeCursor(cursor)
                    db?.execSQL(
                        "update table_page_during_info set duration=duration+?, modify_time=?, state=? where uid=? and zero_time=? and type=?;",
                        arrayOf(duration, WelderexAppEnvApi.getTs(), 2, uid, zeroTime, type),
                    )
                } else {
                    // With no row for this uid, day and type, one is created with this duration as
                    // its starting total.
                    WelderexAppDBApi.closeCursor(cursor)
                    db?.execSQL(
                        "replace into table_page_during_info(uid,zero_time,duration,state,modify_time,type) values (?,?,?,?,?,?);",
                        arrayOf(uid, zeroTime, duration, 2, WelderexAppEnvApi.getTs(), type),
                    )
                }
            } catch (e: Exception) {
                // On failure the duration is only logged and is not recorded.
                WelderexLogApi.exception(logTag, e)
            }
        }

        // Counts consecutive days, ending today, that have records.
        fun getStreakDays(uid: String, type: Int): Int {
            var streakDays = 0
            try {
                val today = WelderexAppEnvApi.zeroTime / 1000
                val db = DatabaseHelper.getDatabase(false)
                // Type 0 means every type. Distinct makes a day with several types count once.
                val cursor = if (type == 0) {
                    db?.rawQuery(
                        "select distinct zero_time from table_page_during_info where uid=? and zero_time<=? and state!=? order by zero_time DESC;",
                        arrayOf(uid, today.toString(), 3.toString()),
                    )
                } else {
                    db?.rawQuery(
                        "select distinct zero_time from table_page_during_info where uid=? and zero_time<=? and type=? and state!=? order by zero_time DESC;",
                        arrayOf(uid, today.toString(), type.toString(), 3.toString()),
                    )
                }
                // Rows arrive newest first. A mismatch jumps to the last row, so the following
                // moveToNext ends the loop.
                WelderexAppDBApi.safeQuery(cursor) {
                    it.moveToFirst()
                    while (!it.isAfterLast) {
                        val zeroTime = it.getLong(0)
                        // The streak must begin today. If the newest day is older, the result
                        // stays 0.
                        if (streakDays == 0) {
                            if (zeroTime == today) {
                                streakDays = 1
                            } else {
                                it.moveToLast()
                            }
                        } else {
                            // Each further row must be exactly one day before the last one
                            // counted. Example: with today T and rows T, T-86400 and T-259200, the
                            // count goes 1, 2, then T-172800 is expected, T-259200 is found, and
                            // the result is 2.
                            val lastDay = today - streakDays * 86400
                            if (zeroTime == lastDay) {
                                streakDays += 1
                            } else {
                                it.moveToLast()
                            }
                        }
                        it.moveToNext()
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            }
            // Returns 0 when there are no rows or when the query fails.
            return streakDays
        }

        /**
         * Returns the newest day strictly before today that has rows in a state other than 3,
         * across all types. Returns 0 if the query fails.
         */
        fun getLatestZeroTime(uid: String): Long {
            var latestZeroTime: Long = 0
            try {
                val today = WelderexAppEnvApi.zeroTime / 1000
                val db = DatabaseHelper.getDatabase(false)
                val cursor = db?.rawQuery(
                    "select max(zero_time) from table_page_during_info where uid=? and zero_time<? and state!=?;",
                    arrayOf(uid, today.toString(), 3.toString()),
                )
                WelderexAppDBApi.safeQuery(cursor) {
                    it.moveToFirst()
                    latestZeroTime = it.getLong(0)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            }
            return latestZeroTime
        }

        @Synchronized
        fun buildHistoryJson(uid: String, dataTag: String): JSONObject {
            val json = JSONObject()
            try {
                val db = DatabaseHelper.getDatabase(false)
                val cursor = db?.rawQuery(
                    "select * from table_page_during_info where uid=? and state!=?;",
                    arrayOf(uid, 0.toString()),
                )
                WelderexAppDBApi.safeQuery(cursor) {
                    it.moveToFirst()
                    while (!it.isAfterLast) {
                        val duration = it.getLong(it.getColumnIndex("duration"))
                        val zeroTime = it.getLong(it.getColumnIndex("zero_time"))
                        val state = it.getInt(it.getColumnIndex("state"))
                        val type = it.getInt(it.getColumnIndex("type"))
                        val modifyTime = it.getLong(it.getColumnIndex("modify_time"))
                        // The key joins day and type, for example zero_time 1700000000 and type 2
                        // give "1700000000_2".
                        val key = "${zeroTime}_$type"
                        // State 3 rows are sent without a modify time, which marks them as deleted.
                        val value = if (state == 3) {
                            "${duration / 1000}|"
                        } else {
                            "${duration / 1000}|${modifyTime}"
                        }

                        json.put(key, value)
                        it.moveToNext()
                    }
                }

                val versionStr = SyncVersionStore.queryVersion(uid, dataTag)
                // A version without "|" is prefixed with the current timestamp, so "17" becomes
                // "<ts>|17". An empty, null or already prefixed version passes through unchanged.
                // mergeSyncData reads only the part after the last "|".
                val newVersionStr = if (!versionStr.isNullOrEmpty() && !versionStr.contains("|")) {
                    "${WelderexAppEnvApi.getTs()}|${versionStr}"
                } else {
                    versionStr
                }
                json.put("_ver", newVersionStr)
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            }

            return json
        }

        fun getDayCount(uid: String, vararg type: Int): Int {
            var dayCount = 0
            try {
                val today = WelderexAppEnvApi.zeroTime / 1000
                val db = DatabaseHelper.getDatabase(false)
                // Any 0 among the types counts days across every type. Otherwise the ints are
                // spliced into the SQL text as an IN list.
                val cursor = if (type.contains(0)) {
                    db?.rawQuery(
                        "select count(distinct(zero_time)) from table_page_during_info where uid=? and zero_time<=? and state!=?;",
                        arrayOf(uid, today.toString(), 3.toString()),
                    )
                } else {
                    db?.rawQuery(
                        "select count(distinct(zero_time)) from table_page_during_info where uid=? and zero_time<=? and state!=? and type in ${DatabaseHelper.toIntSqlInList(*type)};",
                        arrayOf(uid, today.toString(), 3.toString()),
                    )
                }
                WelderexAppDBApi.safeQuery(cursor) {
                    it.moveToFirst()
                    dayCount = it.getInt(0)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            }
            return dayCount
        }

        /**
         * Sums every day up to today for exactly this type. Unlike getDayCount, type 0 here
         * matches only rows stored with type 0.
         */
        fun getTotalDuration(uid: String, type: Int): Long {
            var totalDuration: Long = 0
            try {
                val today = WelderexAppEnvApi.zeroTime / 1000
                val db = DatabaseHelper.getDatabase(false)
                val cursor = db?.rawQuery(
                    "select sum(duration) from table_page_during_info where uid=? and zero_time<=? and type=? and state!=?;",
                    arrayOf(uid, today.toString(), type.toString(), 3.toString()),
                )
                WelderexAppDBApi.safeQuery(cursor) {
                    it.moveToFirst()
                    totalDuration = it.getLong(0)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            }
            return totalDuration
        }

        /**
         * The caller's zeroTime must be in seconds, the same unit as stored zero_time. The result
         * is in milliseconds.
         */
        fun getDurationOnDay(uid: String, type: Int, zeroTime: Long): Long {
            var durationOnDay: Long = 0
            try {
                val db = DatabaseHelper.getDatabase(false)
                val cursor = db?.rawQuery(
                    "select sum(duration) from table_page_during_info where uid=? and zero_time=? and type=? and state!=?;",
                    arrayOf(uid, zeroTime.toString(), type.toString(), 3.toString()),
                )
                WelderexAppDBApi.safeQuery(cursor) {
                    it.moveToFirst()
                    durationOnDay = it.getLong(0)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            }
            return durationOnDay
        }

        // The day's total in ms: of every type when type is 0, else of that type. Rows in state 3 are left out.
        fun getTotalPageDurationForDate(uid: String, type: Int, zeroTime: Long): Long {
            // A specific type reuses the per-type query. Only type 0 needs the sum across types.
            if (type != 0) {
                return getDurationOnDay(uid, type, zeroTime)
            }
            var total: Long = 0
            try {
                val cursor = DatabaseHelper.getDatabase(false)?.rawQuery(
                    "select sum(duration) from table_page_during_info where uid=? and zero_time=? and state!=?;",
                    arrayOf(uid, zeroTime.toString(), 3.toString()),
                )
                WelderexAppDBApi.safeQuery(cursor) {
                    it.moveToFirst()
                    total = it.getLong(0)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            }
            return total
        }

        @Synchronized
        fun mergeSyncData(sdata: JSONObject, uid: String, dataTag: String) {
            var pdb: SQLiteDatabase? = null
            try {
                try {
                    try {
                        // The stored version is parsed as an int and becomes 0 when absent or not
                        // a number. The incoming "_ver" keeps only the text after the last "|", so
                        // "1700000000|17" gives 17.
                        val oldVersionStr = SyncVersionStore.queryVersion(uid, dataTag)
                        val oldVersion = oldVersionStr?.toIntOrNull() ?: 0
                        val newVersionStr = sdata.optString("_ver")
                        val newVersion = newVersionStr.substring(newVersionStr.lastIndexOf("|") + 1)
                        // The whole merge is skipped when the local version is positive and not
                        // older. The finally block still calls commitTransaction, with pdb still
                        // null.
                        if (oldVersion > 0 && oldVersion >= newVersion.toInt()) {
                            WelderexLogApi.eLog("${logTag}->handlerHistorySyncData() dataTag=${dataTag} oldVer=${oldVersion} more than newVer=${newVersion}")
                            return
                        }
                    } catch (e: Throwable) {
                        WelderexLogApi.exception(logTag, e)
                    }

                    pdb = DatabaseHelper.getDatabase(true)
                    pdb?.beginTransaction()
                    val keys = sdata.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val accessKey = key as String
                        val accessValue = sdata.getString(accessKey)
                        // Entries with an empty key or an empty value are skipped entirely.
                        if (accessKey.isNotEmpty() && accessValue.isNullOrEmpty().not()) {
                            if (accessKey == "_ver") {
                                // The version tail is saved as soon as "_ver" is met while
                                // iterating, not after the rows are applied.
                                val newVersionStr = accessValue.substring(accessValue.lastIndexOf("|") + 1)
                                SyncVersionStore.saveVersion(uid, dataTag, newVersionStr)
                                continue
                            }
                            // Values are "duration|modify_time"; a value ending in "|" marks a deleted day.
                            if (WelderexAppStringApi.isNumber(accessKey)) {
                                if (accessValue.endsWith("|")) {
                                    pdb?.execSQL(
                                        "delete from table_page_during_info where uid=? and zero_time=?;",
                                        arrayOf(uid, key),
                                    )
                                } else {
                                    val modify_time = accessValue.substring(accessValue.lastIndexOf("|") + 1)
                                    // The text before the first "|" is seconds, turned back into
                                    // milliseconds: "125|1700001234" stores duration 125000 and
                                    // modify_time "1700001234".
                                    val duration = accessValue.substring(0, accessValue.indexOf("|")).toLong() * 1000
                                    pdb?.execSQL(
                                        "replace into table_page_during_info(uid,duration,zero_time,modify_time,state,type) values (?,?,?,?,?,?);",
                                        arrayOf(uid, duration, key, modify_time, 0, 0),
                                    )
                                }
                            } else if (key.contains("_")) {
                                // "1700000000_2" splits into zero_time "1700000000" and type "2".
                                // Both are bound as strings.
                                val keyArray = key.split("_")
                                val zero_time = keyArray[0]
                                val type = keyArray[1]
                                if (accessValue.endsWith("|")) {
                                    // A deleted day removes the row for this uid on that zero
                                    // time and type.
                                    pdb?.execSQL(
                                        "delete from table_page_during_info where uid=? and zero_time=? and type=?;",
                                        arrayOf(uid, zero_time, type),
                                    )
                                } else {
                                    val modify_time = accessValue.substring(accessValue.lastIndexOf("|") + 1)
                                    val duration = accessValue.substring(0, accessValue.indexOf("|")).toLong() * 1000
                                    pdb?.execSQL(
                                        "replace into table_page_during_info(uid,duration,zero_time,modify_time,state,type) values (?,?,?,?,?,?);",
                                        arrayOf(uid, duration, zero_time, modify_time, 0, type),
                                    )
                                }
                            }
                        }
                    }

                    // Rows still marked 3 locally are removed after the server data is applied.
                    pdb?.execSQL(
                        "delete from table_page_during_info where uid=? and state=?;",
                        arrayOf(uid, 3),
                    )
                    // Every remaining row of the uid becomes state 0. This includes local state 2
                    // rows the map did not touch, so buildHistoryJson stops exporting them.
                    pdb?.execSQL(
                        "update table_page_during_info set state=? where uid=? and state!=?;",
                        arrayOf(0, uid, 0),
                    )
                    // The transaction is marked successful only if every step above ran without
                    // throwing. The finally block hands pdb to commitTransaction in every case.
                    pdb?.setTransactionSuccessful()
                } catch (e: Exception) {
                    WelderexLogApi.exception(logTag, e)
                }
            } finally {
                WelderexAppDBApi.commitTransaction(pdb)
            }
        }

        // Moves the records stored under uid "0" to the given uid, keeping existing rows of that uid.
        @Synchronized
        fun transferGuestRecords(uid: String) {
            var pdb: SQLiteDatabase? = null
            try {
                try {
                    pdb = DatabaseHelper.getDatabase(true)
                    // Rows of uid "0" are read before the transaction begins.
                    val cursor = pdb?.rawQuery(
                        "select * from table_page_during_info where uid=?;",
                        arrayOf("0"),
                    )

                    pdb?.beginTransaction()
                    WelderexAppDBApi.safeQuery(cursor) {
                        it.moveToFirst()
                        while (!it.isAfterLast) {
                            val duration = it.getLong(it.getColumnIndex("duration"))
                            val zeroTime = it.getLong(it.getColumnIndex("zero_time"))
                            val modifyTime = it.getLong(it.getColumnIndex("modify_time"))
                            val state = it.getInt(it.getColumnIndex("state"))
                            val type = it.getInt(it.getColumnIndex("type"))
                            // A row of the target uid on the same day and type blocks the copy.
                            // The guest duration is then dropped, not added.
                            val tempCursor = pdb?.rawQuery(
                                "select * from table_page_during_info where uid=? and zero_time=? and type=?;",
                                arrayOf(uid, zeroTime.toString(), type.toString())
                            )
                            if (WelderexAppDBApi.isCursorNotEmpty(tempCursor).not()) {
                                pdb?.execSQL(
                                    "insert into table_page_during_info(uid,duration,zero_time,modify_time,state,type) VALUES(?,?,?,?,?,?);",
                                    arrayOf(uid, duration, zeroTime, modifyTime, state, type)
                                )
                            }
                            // Each per-row probe cursor is closed before moving to the next guest
                            // row.
                            WelderexAppDBApi.closeCursor(tempCursor)
                            it.moveToNext()
                        }
                        // Runs after the loop and deletes every uid 0 row, including the ones that
                        // were not copied.
                        pdb?.execSQL(
                            "delete from table_page_during_info where uid=?;",
                            arrayOf(0)
                        )
                    }
                    pdb?.setTransactionSuccessful()
                } catch (e: Exception) {
                    WelderexLogApi.exception(logTag, e)
                }
            } finally {
                WelderexAppDBApi.commitTransaction(pdb)
            }
        }
    

        /** Deletes every duration row of [uid]. */
        @Synchronized
        fun clear(uid: String) {
            try {
                // Runs as a single statement with no transaction. A failure is only logged.
                DatabaseHelper.getDatabase(true)?.execSQL("delete from table_page_during_info where uid=?;", arrayOf(uid))
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            }
        }
    }
}
