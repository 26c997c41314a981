/*
 * Keeps a per-user table of learning and check-in records, with a state column that tracks sync
 * progress. Local writes store rows with state 2; a local delete either removes the row or marks
 * it with state 3. buildSyncData packs every unsynced row into a JSON map keyed by
 * "type_gid_zeroTime_uwid_status", with values of the form "modifyTime|content". applySyncData
 * reads the same format back from the server inside one transaction, then drops every state-3 row
 * and resets all other rows to state 0. The count and lookup methods skip state-3 rows, so marked
 * deletions stay hidden until the next sync removes them.
 */
package welderex.hub

import android.database.Cursor
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppDBApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.repo.db.pojo.AppLearningRecordInfo
import com.welderex.log.api.WelderexLogApi
import org.json.JSONObject
import org.sqlite.database.sqlite.SQLiteDatabase

/**
 * 打卡+学习记录 DAO
 */
class LearningRecordManager {

    companion object LearningRecordDao {

        /**
         * Lazy, so the class name is only looked up the first time an exception is logged.
         */
        private val tag = lazy { LearningRecordManager::class.java.simpleName }

        /**
         * 添加当天的打卡记录（state=2）。
         */
        @Synchronized
        fun addCheckInRecord() {
            WelderexLogApi.dLog("[bdc] addLearningCheckInRecord()")
            try {
                // getZeroTime() is divided by 1000 so that zero_time holds the start of the
                // current day in seconds, the same unit the range query in countRecordDays uses.
                val timestamp = WelderexAppEnvApi.getZeroTime() / 1000
                val database = DatabaseHelper.getDatabase(true)
                // A check-in uses the day's timestamp as its gid, type "2" and uwid 0, so
                // repeating the call on the same day replaces that day's row instead of adding a
                // new one.
                database?.execSQL(
                    "replace into table_learning_record_info(uid,gid,type,zero_time,uwid,state,modify_time) VALUES(?,?,?,?,?,?,?);"
                    , arrayOf(WelderexAppAccountApi.getCurrentLoginUserUid(), timestamp, "2", timestamp, 0, 2, WelderexAppEnvApi.getTs())
                )
            } catch (e: Exception) {
                WelderexLogApi.exception(tag.value, e)
            }
        }

        /**
         * 添加学习记录
         *
         * @param gid 课程id
         * @param type 打卡记录类型
         * @param uwid 打卡记录唯一id
         * @param status 打卡记录状态
         */
        @Synchronized
        fun addRecord(gid: String, type: String, uwid: String, status: String? = "0", content: String? = "0") {
            // The row is written with state 2, which buildSyncData later picks up as unsynced;
            // status and content default to "0" when the caller omits them.
            WelderexLogApi.dLog("[bdc] addLearningRecord() gid=$gid type=$type uwid=$uwid")
            try {
                val timestamp = WelderexAppEnvApi.getZeroTime() / 1000
                val database = DatabaseHelper.getDatabase(true)
                // With "replace into", a row that clashes with an existing one on the table's
                // unique key replaces it, so a record added again gets a fresh content and
                // modify_time.
                database?.execSQL(
                    "replace into table_learning_record_info(uid,gid,type,zero_time,uwid,status,content,state,modify_time) VALUES(?,?,?,?,?,?,?,?,?);"
                    , arrayOf(WelderexAppAccountApi.getCurrentLoginUserUid(), gid, type, timestamp, uwid, status, content, 2, WelderexAppEnvApi.getTs())
                )
            } catch (e: Exception) {
                WelderexLogApi.exception(tag.value, e)
            }
        }

        /**
         * 删除当天的记录：记录不存在或 state=1 时直接删除，否则标记为待删除（state=3）。
         *
         * @param gid 课程id
         * @param type 打卡记录类型
         * @param uwid 打卡记录唯一id
         * @param status 打卡记录状态
         */
        @Synchronized
        fun removeOrUpdateRecord(gid: String, type: String, uwid: String, status: String? = "0") {
            var cursor: Cursor? = null
            // Stays -1 when no row matches; that value is what makes the branch below take the
            // delete path.
            var state = -1
            try {
                val database = DatabaseHelper.getDatabase(true)
                val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
                val zeroTime = WelderexAppEnvApi.getZeroTime() / 1000
                // The lookup is limited to today's zero_time, so this method can only remove or
                // mark records dated today.
                cursor = database?.rawQuery("select state from table_learning_record_info where uid=? and gid=? and type=? and zero_time=? and uwid=? and status=?;",
                    arrayOf(uid, gid, type, zeroTime.toString(), uwid, status ?: "0")
                )
                if (WelderexAppDBApi.isCursorNotEmpty(cursor)) {
                    cursor!!.moveToFirst()
                    state = cursor.getInt(0)
                }
                // The cursor is closed before the write below, because only the state value read
                // from it is needed after this point.
                WelderexAppDBApi.closeCursor(cursor)
                // A missing row (state -1) or state 1 is deleted at once; any other state, such as
                // the 2 set by addRecord, becomes state 3 so that the next sync can send the
                // deletion to the server.
                if (state < 0 || state == 1) {
                    // missing or state 1: delete directly.
                    database?.execSQL(
                        "delete from table_learning_record_info where uid=? and gid=? and type=? and zero_time=? and uwid=? and status=?;"
                        , arrayOf(uid, gid, type, zeroTime.toString(), uwid, status ?: "0")
                    )
                } else {
                    // mark as deleted (state=3).
                    database?.execSQL(
                        "update table_learning_record_info set modify_time=?,state=? where uid=? and gid=? and type=? and zero_time=? and uwid=? and status=?;"
                        , arrayOf(WelderexAppEnvApi.getTs(), 3, uid, gid, type, zeroTime.toString(), uwid, status ?: "0"
                        )
                    )
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag.value, e)
            }
        }

        /**
         * 将指定类型的全部记录标记为删除（state=3）。
         *
         * @param type 打卡记录类型
         */
        @Synchronized
        fun markTypeDeleted(type: String) {
            try {
                // Marks rows of this type for every day at once, whatever their gid or uwid; the
                // rows are then removed in applySyncData, after buildSyncData has sent them as
                // deletions.
                val database = DatabaseHelper.getDatabase(true)
                val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
                database?.execSQL(
                    "update table_learning_record_info set modify_time=?,state=? where uid=? and type=?;"
                    , arrayOf(WelderexAppEnvApi.getTs(), 3, uid, type)
                )
            } catch (e: Exception) {
                WelderexLogApi.exception(tag.value, e)
            }
        }

        /**
         * 获取指定用户的打卡学记录在本地
         *
         * @param uid 用户id
         * @param dataTag 同步数据标识
         */
        fun buildSyncData(uid: String, dataTag: String): JSONObject {
            var cursor: Cursor? = null
            val data = JSONObject()
            try {
                val database = DatabaseHelper.getDatabase(false)
                val timestamp = WelderexAppEnvApi.getTs()

                // get local record info
                val selection = "select * from table_learning_record_info where uid=? and state!=? and type!=?;"
                // Rows with state 0 are already in sync and are left out, and type "4" is never
                // uploaded; rows that are not already synced are reported, including the state-3
                // deletions.
                cursor = database?.rawQuery(selection, arrayOf(uid, "0", "4"))
                // safeQuery is given a lambda that walks the cursor from the first row to past the
                // last, adding one JSON entry per row.
                WelderexAppDBApi.safeQuery(cursor) {
                    it.moveToFirst()
                    while (!it.isAfterLast) {
                        val gid = CursorReader.readString(it, "gid")
                        val type = CursorReader.readString(it, "type")
                        val zeroTime = CursorReader.readString(it, "zero_time")
                        val uwid = CursorReader.readString(it, "uwid")
                        val status = CursorReader.readString(it, "status")
                        var content: String? = CursorReader.readString(it, "content")
                        val state = CursorReader.readInt(it, "state")
                        val modifyTime = CursorReader.readLong(it, "modify_time")
                        // For example, type 1, gid 42, zero_time 86400, uwid 7 and status 0 give
                        // the key "1_42_86400_7_0"; applySyncData splits the same key on "_".
                        val key = "${type}_${gid}_${zeroTime}_${uwid}_${status}"
                        if (state == 3) {
                            // An emptied content turns the value into "modifyTime|", the form
                            // applySyncData treats as a deletion.
                            content = ""
                        }
                        data.put(key, "$modifyTime|$content")
                        it.moveToNext()
                    }
                }

                // get lesson info sync data version
                var version: String? = SyncVersionStore.queryVersion(uid, dataTag)
                // A stored version with no "|" is given the current time as a prefix; for example,
                // "v5" with a ts of 1234 becomes "1234|v5". A value that already has a "|" is sent
                // unchanged.
                if (!version.isNullOrEmpty() && !version.contains("|")) {
                    version = "$timestamp|$version"
                }
                // "_ver" is sent together with the record keys; applySyncData looks for the same
                // key and stores the text after its first "|".
                data.put("_ver", version)
            } catch (e: Exception) {
                WelderexLogApi.exception(tag.value, e)
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }

            // If an exception is thrown, the entries added before it are still returned, and
            // "_ver" may be missing.
            return data
        }

        /**
         * 获取指定区间内的打卡天数，不传参数则获取全部打卡天数。
         *
         * @param startTime 开始时间戳（秒）
         * @param endTime 结束时间戳（秒）
         */
        fun countRecordDays(startTime: Long? = null, endTime: Long? = null): Int {
            var count = 0
            var cursor: Cursor? = null
            try {
                val database = DatabaseHelper.getDatabase(false)
                val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
                // When either bound is null, both are ignored and every check-in day of the user
                // is counted.
                if (startTime == null || endTime == null) {
                    cursor = database?.rawQuery(
                        "select count(distinct zero_time) from table_learning_record_info where uid=? and type=? and state!=?;",
                        arrayOf(uid, "2", "3"))
                } else {
                    // Both bounds are first turned into milliseconds and cut back to the start of
                    // their day. Because zero_time holds day starts, the inclusive "<=" then
                    // counts the end day too, even when endTime falls late in that day.
                    val start = WelderexAppEnvApi.getZeroTime(startTime * 1000) / 1000
                    val end = WelderexAppEnvApi.getZeroTime(endTime * 1000) / 1000
                    cursor = database?.rawQuery(
                        "select count(distinct zero_time) from table_learning_record_info where uid=? and type=? and state!=? and zero_time>=? AND zero_time<=?;",
                        arrayOf(uid, "2", "3", start.toString(), end.toString()))
                }
                // count(distinct zero_time) returns a single row, so the first column is the
                // number of days; it stays 0 on an exception or when no database is available.
                if (WelderexAppDBApi.isCursorNotEmpty(cursor)) {
                    cursor!!.moveToFirst()
                    count = cursor.getInt(0)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag.value, e)
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }

            return count
        }

        /**
         * 查询课程的学习记录。
         *
         * @param gid 课程id
         * @param type 打卡记录的类型
         */
        fun queryRecords(gid: String, type: String): MutableList<AppLearningRecordInfo>? {
            // Stays null, rather than an empty list, when no rows match, so callers must check for
            // null.
            var result: MutableList<AppLearningRecordInfo>? = null
            var cursor: Cursor? = null
            try {
                val database = DatabaseHelper.getDatabase(false)
                // The newest modification comes first; rows marked for deletion (state 3) are left
                // out.
                cursor = database?.rawQuery(
                    "select * from table_learning_record_info where uid=? and gid=? and type=? and state!=? order by modify_time desc;",
                    arrayOf(WelderexAppAccountApi.getCurrentLoginUserUid(), gid, type, "3"))
                WelderexAppDBApi.safeQuery(cursor) {
                    it.moveToFirst()
                    while (!it.isAfterLast) {
                        val record = AppLearningRecordInfo().apply {
                            this.gid = CursorReader.readString(it, "gid")
                            this.type = CursorReader.readString(it, "type")
                            this.zeroTime = CursorReader.readLong(it, "zero_time")
                            this.uwid = CursorReader.readString(it, "uwid")
                            this.status = CursorReader.readString(it, "status")
                            this.content = CursorReader.readString(it, "content")
                        }
                        if (result == null) {
                            result = mutableListOf()
                        }
                        result!!.add(record)
                        it.moveToNext()
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag.value, e)
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }

            return result
        }

        /**
         * 应用服务器端返回的学习记录同步数据，包括插入新记录、更新已有记录和删除标记为待删除的记录，并更新本地同步版本号。
         *
         * @param uid 用户id
         * @param sData 服务器端返回的学习记录同步数据
         * @param dataTag 同步数据标识
         */
        @Synchronized
        fun applySyncData(uid: String, sData: JSONObject, dataTag: String) {
            var db: SQLiteDatabase? = null
            try {
                db = DatabaseHelper.getDatabase(true)
                // The whole batch runs in one transaction, which is only marked successful if the
                // loop and both cleanup statements finish without an exception.
                db?.beginTransaction()
                val gIterator: Iterator<String> = sData.keys()
                while (gIterator.hasNext()) {
                    val key: String = gIterator.next() as String
                    val value: String? = sData.getString(key)
                    if (key.isEmpty() || value.isNullOrEmpty()) {
                        continue
                    }
                    if (key == "_ver") {
                        // Only the part after the first "|" is stored; when there is no "|",
                        // indexOf returns -1, and the +1 keeps the whole string.
                        SyncVersionStore.saveVersion(uid, dataTag, value.substring(value.indexOf("|") + 1))
                        continue
                    }
                    var type: String? = null
                    var gid: String? = null
                    var zeroTime: String? = null
                    var uwid: String? = null
                    var status: String? = null
                    val keys = key.split("_")
                    // Keys that do not split into exactly five parts leave gid null and are
                    // skipped by the next check; status is not checked and may be empty.
                    if (keys.size == 5) {
                        type = keys[0]
                        gid = keys[1]
                        zeroTime = keys[2]
                        uwid = keys[3]
                        status = keys[4]
                    }
                    if (gid.isNullOrEmpty()) {
                        continue
                    }
                    if (type.isNullOrEmpty() || zeroTime.isNullOrEmpty() || uwid.isNullOrEmpty()) {
                        continue
                    }
                    // Type "4" is skipped here as well, in line with buildSyncData, which never
                    // uploads it.
                    if (type == "4") {
                        continue
                    }
                    // a value with empty content ("modifyTime|") marks a deleted record
                    if (value.endsWith("|")) {
                        // The server row replaces or removes the local one whatever its state, so
                        // the server's view of this key wins.
                        db?.execSQL(
                            "delete from table_learning_record_info where uid=? and gid=? and type=? and zero_time=? and uwid=? and status=?;",
                            arrayOf<Any?>(uid, gid, type, zeroTime, uwid, status)
                        )
                    } else {
                        var modifyTime: String? = null
                        var content: String? = null
                        // For "1234|abc", modifyTime becomes "1234" and content "abc". A value
                        // with no "|" makes substring(0, -1) throw, which ends the loop and skips
                        // setTransactionSuccessful.
                        modifyTime = value.substring(0, value.indexOf("|"))
                        content = value.substring(value.indexOf("|") + 1)
                        // Rows from the server are stored with state 0, which marks them as in
                        // sync.
                        db?.execSQL(
                            "replace into table_learning_record_info (uid,gid,type,zero_time,uwid,status,content,state,modify_time) values (?,?,?,?,?,?,?,?,?);",
                            arrayOf<Any?>(uid, gid, type, zeroTime, uwid, status, content, 0, modifyTime)
                        )
                    }
                }
                // State-3 rows have been uploaded by the time the server answers, so they are now
                // removed for good.
                db?.execSQL(
                    "delete from table_learning_record_info where uid=? and state=?;",
                    arrayOf<Any?>(uid, 3)
                )
                // Every remaining local row, including state-2 rows the server did not echo back,
                // is treated as synced from now on.
                db?.execSQL(
                    "update table_learning_record_info set state=? where uid=? and state!=?;",
                    arrayOf<Any?>(0, uid, 0)
                )
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                WelderexLogApi.exception(tag.value, e)
            } finally {
                // Runs even after an exception. Because setTransactionSuccessful is only reached
                // on the success path, a failed batch ends the transaction without being marked
                // successful.
                WelderexAppDBApi.commitTransaction(db)
            }
        }

        /**
         * 判断课程是否有指定的学习记录。
         *
         * @param gid 课程id
         * @param type 打卡记录的类型
         * @param uwid 打卡记录的唯一id
         * @param zeroTime 为 true 时仅查询当天的记录
         */
        fun hasRecord(gid: String, type: String, uwid: String, zeroTime: Boolean? = null): Boolean {
            var has = false
            var cursor: Cursor? = null
            try {
                val database = DatabaseHelper.getDatabase(false)
                // Only an explicit true limits the search to today; null or false search all days.
                if (zeroTime == true) {
                    val timestamp = WelderexAppEnvApi.getZeroTime() / 1000
                    cursor = database?.rawQuery(
                        "select * from table_learning_record_info where uid=? and gid=? and type=? and uwid=? and zero_time=? and state!=?;",
                        arrayOf(WelderexAppAccountApi.getCurrentLoginUserUid(), gid, type, uwid, timestamp.toString(), "3")
                    )
                } else {
                    cursor = database?.rawQuery(
                        "select * from table_learning_record_info where uid=? and gid=? and type=? and uwid=? and state!=?;",
                        arrayOf(WelderexAppAccountApi.getCurrentLoginUserUid(), gid, type, uwid, "3")
                    )
                }
                // Finding at least one row is enough; what the row contains is never read.
                if (WelderexAppDBApi.isCursorNotEmpty(cursor)) {
                    cursor!!.moveToFirst()
                    has = true
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag.value, e)
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }

            return has
        }

        /**
         * Reports whether today's type-"2" check-in row, as written by addCheckInRecord, exists
         * and is not marked for deletion.
         */
        fun hasCheckInToday(): Boolean {
            var has = false
            var cursor: Cursor? = null
            try {
                val database = DatabaseHelper.getDatabase(false)
                val timestamp = WelderexAppEnvApi.getZeroTime() / 1000
                cursor = database?.rawQuery(
                    "select * from table_learning_record_info where uid=? and type=? and zero_time=? and state!=?;",
                    arrayOf(WelderexAppAccountApi.getCurrentLoginUserUid(), "2", timestamp.toString(), "3"))
                if (WelderexAppDBApi.isCursorNotEmpty(cursor)) {
                    cursor!!.moveToFirst()
                    has = true
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag.value, e)
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }

            // Returns false when the query fails or no database is available, just as when no
            // check-in exists.
            return has
        }

    }

}
