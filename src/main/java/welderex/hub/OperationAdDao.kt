/*
 * Keeps promotion entries in table_operation_ad_info, keyed by nid, through static-style companion
 * methods. Reads open the database with getDatabase(false) and writes with getDatabase(true).
 * Every writing method locks the same companion object, so counter bumps, single saves and bulk
 * replacement do not interleave; reads take no lock. Each entry is stored as a JSON string in the
 * data column, while show_count, click_count and last_time sit in their own columns and are copied
 * onto the object that createAdInfoEntityFromJson rebuilds. Failures are logged under tag and
 * turned into null, false, 0 or a silent return.
 */
package welderex.hub

import android.database.Cursor
import com.welderex.framework.api.WelderexAppDBApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppJsonApi.toJsonStr
import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import com.welderex.log.api.WelderexLogApi
import org.sqlite.database.sqlite.SQLiteDatabase
import org.sqlite.database.sqlite.SQLiteException

@Suppress("KDocUnresolvedReference")
class OperationAdDao {
    companion object {
        /**
         * Computed on first use, it serves only as the log tag for every exception logged here.
         */
        private val tag: String by lazy {
            OperationAdDao::class.java.simpleName
        }

        /**
         * 获取所有的运营配置信息(同步)
         */
        fun getAll(): List<AppPromotionInfo>? {
            // The list is created only when the first usable row appears, so callers get null, not
            // an empty list, when nothing qualifies.
            var cursor: Cursor? = null
            var list: MutableList<AppPromotionInfo>? = null
            try {
                // Rows come back by weight descending, then nid descending; weights 5,5,3 with
                // nids 2,7,1 come back as (5,7), (5,2), (3,1).
                cursor = DatabaseHelper.getDatabase(false)?.rawQuery(
                        "select data,show_count,click_count,last_time from table_operation_ad_info ORDER BY weight DESC, nid DESC;",
                        emptyArray()
                )
                if (WelderexAppDBApi.isCursorNotEmpty(cursor)) {
                    cursor!!.moveToFirst()
                    while (!cursor.isAfterLast) {
                        val data = cursor.getString(0)
                        // A row with null or empty data is skipped, but the moveToNext below still
                        // runs so the loop advances.
                        if (data?.isNotEmpty() == true) {
                            val item = AppPromotionInfo.createAdInfoEntityFromJson(data)
                            // The counters are looked up by column name, not position, so they
                            // stay correct if the select list is reordered.
                            item.show_count = cursor.getInt(cursor.getColumnIndex("show_count"))
                            item.click_count = cursor.getInt(cursor.getColumnIndex("click_count"))
                            item.last_time = cursor.getLong(cursor.getColumnIndex("last_time"))

                            when (list) {
                                null -> {
                                    list = mutableListOf()
                                    list.add(item)
                                }

                                else -> {
                                    list!!.add(item)
                                }
                            }
                        }

                        cursor.moveToNext()
                    }
                }
            } catch (e: SQLiteException) {
                // Only SQLiteException is caught here; any other exception reaches the caller,
                // while finally still closes the cursor.
                WelderexLogApi.exception(tag, e)
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }

            return list
        }

        /**
         * replace info
         */
        @Synchronized
        fun save(appAdDetailInfo: AppPromotionInfo): Boolean {
            try {
                val db = DatabaseHelper.getDatabase(true)
                val data = appAdDetailInfo.data
                // Only a non-empty data string is written, and only nid, type, weight and data are
                // bound; rows with empty data leave the table untouched and return false.
                if (data?.isNotEmpty() == true) {
                    db?.execSQL(
                            "replace into table_operation_ad_info(nid,type,weight,data) VALUES(?,?,?,?);",
                            arrayOf(appAdDetailInfo.nid, appAdDetailInfo.type, appAdDetailInfo.weight, data)
                    )
                    return true
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }

            return false
        }

        fun replaceAll(dataList: List<AppPromotionInfo>) = synchronized(this) {
            // An empty list returns false without touching the table, so it cannot be used to
            // clear rows; clearAll does that.
            if (dataList.isEmpty()) return@synchronized false

            var db: SQLiteDatabase? = null
            return@synchronized try {
                db = DatabaseHelper.getDatabase(true)
                // The upserts and the trailing delete run in one transaction, and finally passes
                // it to commitTransaction whether or not setTransactionSuccessful was reached.
                db?.beginTransaction()

                // one placeholder per nid, bound below
                val joiner = StringBuilder()
                joiner.append("(")

                dataList.forEach {
                    joiner.append("?").append(",")
                }

                // Removing the trailing comma leaves, for three items, "(?,?,?"; the closing
                // parenthesis is added in the delete statement.
                joiner.deleteCharAt(joiner.length - 1)

                dataList.forEach {
                    // The whole object is serialized here, unlike save, which stores the object's
                    // own data field.
                    val data = it.toJsonStr()
                    if (data?.isNotEmpty() == true) {
                        // Existence is checked by nid converted to a string.
                        var cursor = db?.rawQuery("select * from table_operation_ad_info where nid=?", arrayOf(it.nid.toString()))
                        val exists = WelderexAppDBApi.isCursorNotEmpty(cursor)
                        // Updating an existing row in place keeps its show_count, click_count and
                        // last_time, which a fresh insert would not carry over.
                        val sql = if (exists) {
                            "update table_operation_ad_info set nid=?,type=?,weight=?,data=? where nid=?"
                        } else {
                            "replace into table_operation_ad_info(nid,type,weight,data) VALUES(?,?,?,?);"
                        }

                        db?.execSQL(
                                sql,
                                if (exists) {
                                    // A null nid throws here, which lands in the catch, returns
                                    // false and skips setTransactionSuccessful.
                                    arrayOf(it.nid!!, it.type, it.weight, data, it.nid)
                                } else {
                                    arrayOf(it.nid!!, it.type, it.weight, data)
                                }
                        )

                        // The cursor is only needed for the existence check, so it is closed once
                        // the statement for that item has run.
                        WelderexAppDBApi.closeCursor(cursor)
                    }
                }

                val sql = "delete from table_operation_ad_info where nid NOT IN $joiner);"
                // Every nid is bound, including those of items skipped above for empty JSON, so
                // their existing rows survive the delete.
                db?.execSQL(sql, dataList.map { it.nid }.toTypedArray())

                db?.setTransactionSuccessful()

                return@synchronized true
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
                return@synchronized false
            } finally {
                WelderexAppDBApi.commitTransaction(db)
            }
        }

        /**
         * 自增显示数量
         */
        @Synchronized
        fun increaseShowCount(nid: String): Boolean {
            try {
                val db = DatabaseHelper.getDatabase(true)
                // last_time is stamped with server time on each show, so it records the most
                // recent display.
                db?.execSQL(
                        "UPDATE table_operation_ad_info SET show_count=show_count+1,last_time=? WHERE nid = ?;",
                        arrayOf(WelderexAppEnvApi.servertime, nid)
                )

                // True means the statement ran, not that a row matched; an unknown nid still
                // returns true.
                return true
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
                return false
            }
        }

        /**
         * 自增点击数量
         */
        @Synchronized
        fun increaseClickCount(nid: String) {
            try {
                val db = DatabaseHelper.getDatabase(true)
                // Unlike increaseShowCount, a click leaves last_time unchanged and reports nothing
                // to the caller.
                db?.execSQL(
                        "UPDATE table_operation_ad_info SET click_count=click_count+1 WHERE nid=?;",
                        arrayOf(nid)
                )
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
        }

        /**
         * 获取某个广告的显示上报数量
         */
        fun getShowCount(nid: String): Int {
            var count = 0
            var cursor: Cursor? = null
            try {
                val db = DatabaseHelper.getDatabase(false)
                cursor = db?.rawQuery(
                        "SELECT show_count from table_operation_ad_info WHERE nid=?;",
                        arrayOf(nid)
                )
                // A missing nid and a failed query both yield 0, which callers cannot tell apart
                // from a real count of zero.
                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()
                    count = cursor.getInt(0)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }
            return count
        }

        /**
         * 获取某个广告的点击上报数量
         */
        fun getClickCount(nid: String): Int {
            var count = 0
            var cursor: Cursor? = null
            try {
                val db = DatabaseHelper.getDatabase(false)
                cursor = db?.rawQuery(
                        "SELECT click_count from table_operation_ad_info WHERE nid = ?;",
                        arrayOf(nid)
                )
                // Same contract as getShowCount: 0 for an unknown nid or any failure.
                if (WelderexAppDBApi.isCursorNotEmpty(cursor)) {
                    cursor!!.moveToFirst()
                    count = cursor.getInt(0)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }
            return count
        }

        /**
         * 根据nid获取广告信息
         */
        fun getByNid(
                nid: String
        ): AppPromotionInfo? {
            var cursor: Cursor? = null
            var appPromotionInfo: AppPromotionInfo? = null
            try {
                val db = DatabaseHelper.getDatabase(false)

                cursor = db?.rawQuery(
                        "select data,show_count,click_count,last_time from table_operation_ad_info where nid=?;",
                        arrayOf(nid)
                )
                // Null comes back when the nid has no row, when its data is empty, or when the
                // query fails.
                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()
                    val data = cursor.getString(0)
                    if (data?.isNotEmpty() == true) {
                        appPromotionInfo = AppPromotionInfo.createAdInfoEntityFromJson(data)
                        // The stored counters and last_time override whatever the JSON carried.
                        appPromotionInfo.show_count = cursor.getInt(cursor.getColumnIndex("show_count"))
                        appPromotionInfo.click_count = cursor.getInt(cursor.getColumnIndex("click_count"))
                        appPromotionInfo.last_time = cursor.getLong(cursor.getColumnIndex("last_time"))
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }

            return appPromotionInfo
        }

        /**
         * 删除某条记录
         */
        @Synchronized
        fun deleteByNid(nid: String) {
            try {
                val db = DatabaseHelper.getDatabase(true)

                // Deleting a nid with no row is not an error.
                db?.execSQL("delete from table_operation_ad_info where nid=?;", arrayOf(nid))
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
        }

        /**
         * Removes every row, counters included; true only when no exception was raised.
         */
        @Synchronized
        fun clearAll(): Boolean {
            return try {
                val db = DatabaseHelper.getDatabase(true)

                db?.execSQL("delete from table_operation_ad_info;")
                true
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
                false
            }
        }
    }
}
