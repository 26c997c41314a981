/*
 * Stores and reads order rows in table_order_info through DatabaseHelper; writes take the database
 * from getDatabase(true) and reads from getDatabase(false). The two list queries share one filter
 * and return grant values newest first by modify_time, which saveAll sets on every write.
 * findByGrant rebuilds an AppOrderInfo from the most recent matching row. The two writers are
 * @Synchronized on the companion, so they never run at the same time; the reads are not
 * synchronized. Errors are logged and become an empty list, a null result or a skipped write.
 */
package welderex.hub

import android.text.TextUtils
import com.welderex.framework.api.WelderexAppDBApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.repo.db.pojo.AppOrderInfo
import com.welderex.log.api.WelderexLogApi

/**
 * Persists and queries order info rows in table_order_info.
 */
class OrderInfoDao {

    companion object {

        /**
         * Removes every row for uid in one statement; a null database skips the statement without
         * any log.
         */
        @Synchronized
        fun deleteByUid(uid: String) {
            try {
                val database = DatabaseHelper.getDatabase(true)
                database?.execSQL(
                    "delete from table_order_info where uid=?;",
                    arrayOf(uid)
                )
            } catch (exception: Exception) {
                WelderexLogApi.exception(readOrderTag(), exception)
            }
        }

        /**
         * Returns the grants of all rows that pass the filter below, newest first. Any exception
         * empties the list, so callers never see a partial result.
         */
        fun queryAll(strict: Boolean): MutableList<String> {
            val results = mutableListOf<String>()
            try {
                val database = DatabaseHelper.getDatabase(false)
                WelderexAppDBApi.safeQuery(
                    database?.rawQuery(
                        "select * from table_order_info order by modify_time desc;",
                        arrayOf()
                    )
                ) { autoCloseCursor ->
                    autoCloseCursor.moveToFirst()
                    // On an empty cursor moveToFirst finds no row and isAfterLast is true, so the
                    // loop does not run.
                    while (!autoCloseCursor.isAfterLast) {
                        val grant = autoCloseCursor.getString(autoCloseCursor.getColumnIndex("grant"))
                        val cert = autoCloseCursor.getString(autoCloseCursor.getColumnIndex("cert"))
                        val eperiod = autoCloseCursor.getInt(autoCloseCursor.getColumnIndex("eperiod"))
                        val dest = autoCloseCursor.getString(autoCloseCursor.getColumnIndex("dest"))
                        val status = autoCloseCursor.getInt(autoCloseCursor.getColumnIndex("status"))
                        // Rows with a dest, or with eperiod 1, are always left out. Otherwise a
                        // cert is enough, and in strict mode status 3 also qualifies. A row with
                        // no cert, no dest, eperiod 0 and status 3 is listed only when strict is
                        // true.
                        val shouldIncludeGrant = when {
                            !TextUtils.isEmpty(dest) || eperiod == 1 -> false
                            strict -> !TextUtils.isEmpty(cert) || status == 3
                            else -> !TextUtils.isEmpty(cert)
                        }
                        if (shouldIncludeGrant) {
                            results.add(grant)
                        }
                        autoCloseCursor.moveToNext()
                    }
                }
            } catch (exception: Exception) {
                WelderexLogApi.exception(readOrderTag(), exception)
                results.clear()
            }
            return results
        }

        /**
         * Looks up a grant, limited to uid when one is given, and fills an AppOrderInfo from the
         * first row, which is the newest by modify_time. The result is null only when an exception
         * reaches the catch.
         */
        fun findByGrant(grant: String, uid: String?): AppOrderInfo? {
            val orderInfo = lazy { AppOrderInfo() }
            try {
                val database = DatabaseHelper.getDatabase(false)
                val sql: String
                val args: Array<String>
                if (TextUtils.isEmpty(uid)) {
                    sql = "select * from table_order_info where grant=? order by modify_time desc;"
                    args = arrayOf(grant)
                } else {
                    sql = "select * from table_order_info where grant=? and uid=? order by modify_time desc;"
                    args = arrayOf(grant, uid!!)
                }

                WelderexAppDBApi.safeQuery(database?.rawQuery(sql, args)) { autoCloseCursor ->
                    autoCloseCursor.moveToFirst()
                    // grant is copied from the argument, not read from the row.
                    orderInfo.value.grant = grant
                    orderInfo.value.card = autoCloseCursor.getString(autoCloseCursor.getColumnIndex("card"))
                    orderInfo.value.mob = autoCloseCursor.getString(autoCloseCursor.getColumnIndex("mob"))
                    orderInfo.value.uid = autoCloseCursor.getString(autoCloseCursor.getColumnIndex("uid"))
                    orderInfo.value.order_id = autoCloseCursor.getString(autoCloseCursor.getColumnIndex("order_id"))
                    orderInfo.value.cert = autoCloseCursor.getString(autoCloseCursor.getColumnIndex("cert"))
                    orderInfo.value.expire = autoCloseCursor.getLong(autoCloseCursor.getColumnIndex("expire"))
                    orderInfo.value.status = autoCloseCursor.getInt(autoCloseCursor.getColumnIndex("status"))
                    orderInfo.value.created = autoCloseCursor.getString(autoCloseCursor.getColumnIndex("create_time"))
                    orderInfo.value.dest = autoCloseCursor.getString(autoCloseCursor.getColumnIndex("dest"))
                    orderInfo.value.ettl = autoCloseCursor.getLong(autoCloseCursor.getColumnIndex("ettl"))
                    // Maps the stored int back to the Boolean that saveAll wrote: 1 gives true, 0
                    // gives false, and -1 or any other value gives null.
                    orderInfo.value.eperiod = when (autoCloseCursor.getInt(autoCloseCursor.getColumnIndex("eperiod"))) {
                        1 -> true
                        0 -> false
                        else -> null
                    }
                }
                return orderInfo.value
            } catch (exception: Exception) {
                WelderexLogApi.exception(readOrderTag(), exception)
            }
            return null
        }

        /**
         * Same filter and ordering as queryAll, restricted to a single uid.
         */
        fun queryByUid(uid: String, strict: Boolean): MutableList<String> {
            val results = mutableListOf<String>()
            try {
                val database = DatabaseHelper.getDatabase(false)
                WelderexAppDBApi.safeQuery(
                    database?.rawQuery(
                        "select * from table_order_info where uid=? order by modify_time desc;",
                        arrayOf(uid)
                    )
                ) { autoCloseCursor ->
                    autoCloseCursor.moveToFirst()
                    while (!autoCloseCursor.isAfterLast) {
                        val grant = autoCloseCursor.getString(autoCloseCursor.getColumnIndex("grant"))
                        val cert = autoCloseCursor.getString(autoCloseCursor.getColumnIndex("cert"))
                        val eperiod = autoCloseCursor.getInt(autoCloseCursor.getColumnIndex("eperiod"))
                        val dest = autoCloseCursor.getString(autoCloseCursor.getColumnIndex("dest"))
                        val status = autoCloseCursor.getInt(autoCloseCursor.getColumnIndex("status"))

                        val shouldIncludeUid = when {
                            !TextUtils.isEmpty(dest) || eperiod == 1 -> false
                            strict -> !TextUtils.isEmpty(cert) || status == 3
                            else -> !TextUtils.isEmpty(cert)
                        }
                        if (shouldIncludeUid) {
                            results.add(grant)
                        }
                        autoCloseCursor.moveToNext()
                    }
                }
            } catch (exception: Exception) {
                WelderexLogApi.exception(readOrderTag(), exception)
                results.clear()
            }
            return results
        }

        /**
         * Writes the list in one transaction and stamps every row with the same timestamp from
         * WelderexAppEnvApi. An empty list returns before the database is opened.
         */
        @Synchronized
        fun saveAll(orderInfoList: MutableList<AppOrderInfo>, uid: String) {
            if (orderInfoList.isEmpty()) {
                return
            }

            val database = DatabaseHelper.getDatabase(true)
            try {
                database?.beginTransaction()
                val currentTime = WelderexAppEnvApi.getTs()
                orderInfoList.forEach { orderInfo ->
                    if (orderInfo == null) {
                        return@forEach
                    }

                    // First removes any row stored under uid "0" for the same grant. The row is
                    // then written under the order's own uid, or under the uid argument when the
                    // order's uid is empty.
                    database?.execSQL(
                        "delete from table_order_info where uid=? and grant=?;",
                        arrayOf("0", orderInfo.grant)
                    )

                    // REPLACE deletes a row that collides on a unique key before inserting.
                    // create_time keeps the order's created value when it has one, while
                    // modify_time is always the current time, which sets the ordering of every
                    // query here.
                    database?.execSQL(
                        "replace into table_order_info(grant,card,mob,dest,uid,order_id,cert,status,expire,ettl,eperiod,create_time,modify_time) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        arrayOf(
                            orderInfo.grant,
                            orderInfo.card,
                            orderInfo.mob,
                            orderInfo.dest,
                            if (TextUtils.isEmpty(orderInfo.uid)) uid else orderInfo.uid,
                            orderInfo.order_id,
                            orderInfo.cert,
                            orderInfo.status,
                            orderInfo.expire,
                            orderInfo.ettl,
                            when (orderInfo.eperiod) {
                                true -> 1
                                false -> 0
                                null -> -1
                            },
                            if (!TextUtils.isEmpty(orderInfo.created)) {
                                orderInfo.created
                            } else {
                                currentTime
                            },
                            currentTime
                        )
                    )
                }

                // An exception skips this call, so under Android's transaction rules none of the
                // batch is committed when the transaction ends.
                database?.setTransactionSuccessful()
            } catch (exception: Exception) {
                WelderexLogApi.exception(readOrderTag(), exception)
            } finally {
                DatabaseHelper.endTransactionSafely(database)
            }
        }

        /**
         * Resolved on first use; readOrderTag() below returns its value.
         */
        private val readOrderTag = lazy {
            OrderInfoDao::class.java.simpleName
        }

        private fun readOrderTag(): String = readOrderTag.value
    }
}
