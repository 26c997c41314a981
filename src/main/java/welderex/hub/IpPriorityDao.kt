/*
 * Keeps IP candidates per api in one SQLite table and reads them back, reaching the database
 * through LogDbManager's helper anew on each call. initIpPriorityData replaces the whole table
 * from a list. updateIpPriorityData inserts or refreshes a single row. getSpeedTestIpList hands
 * out rows to test, and updateSpeedTestResults writes their results back into lat, priority and
 * public_ip. findIps, findHost and getDomains read rows for lookup. Writers are @Synchronized on
 * the object and readers are not, and every method logs exceptions through WelderexLogApi instead
 * of throwing them.
 */
package welderex.hub

import com.welderex.log.api.WelderexLogApi
import com.welderex.log.pojo.AppIpPriorityInfo

object IpPriorityDao {
    /**
     * Computed once on first use and used as the log tag for every exception and debug line below.
     */
    private val tag by lazy { IpPriorityDao::class.java.simpleName }

    /**
     * Only DEFAULT_PRIORITY is written by this object. findIps sorts by priority descending, so
     * rows with higher numbers come first.
     */
    const val DEFAULT_PRIORITY = 31
    const val MEDIUM_PRIORITY = 21
    const val LOW_PRIORITY = 11

    //根據api和domain取ip ，api, domain, host
    fun findIps(
        api: String, host: String, isIpV6: Boolean
    ): List<String>? {
        // Stays null when the query has no rows. If rows exist but every ip is empty, the result
        // is an empty list instead of null.
        var ips: List<String>? = null
        try {
            val database = LogDbManager.getHelper().getDatabase(false)
            // The host argument is matched against both the domain and host columns, and isIpV6 is
            // bound as the text "1" or "0".
            val cursor = database?.rawQuery(
                "SELECT ip FROM table_framework_aus_0004 WHERE api=? and is_ipv6=? and (domain=? or host=?) and ip IS NOT NULL ORDER BY priority DESC;",
                arrayOf(api, if (isIpV6) "1" else "0", host, host)
            )
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                ips = mutableListOf()
                while (!cursor.isAfterLast) {
                    val ip = cursor.getString(0)
                    // Empty strings are skipped, so the list can be shorter than the row count.
                    if (!ip.isNullOrEmpty()) {
                        ips.add(ip)
                    }
                    cursor.moveToNext()
                }
            }
            cursor?.close()
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
        return ips
    }

    /**
     * The query has no ORDER BY, so when several rows for the api have a host, the query does not
     * fix which one is returned.
     */
    fun findHost(api: String, ): String? {
        var host: String? = null
        try {
            val database = LogDbManager.getHelper().getDatabase(false)
            val cursor = database?.rawQuery(
                "SELECT host FROM table_framework_aus_0004 WHERE api=? and host IS NOT NULL;",
                arrayOf(api)
            )
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                host = cursor.getString(0)
            }
            cursor?.close()
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
        return host
    }

    /**
     * Builds the union of the distinct domains and the non-empty hosts. Because the result is a
     * Set, a name found in both columns appears once.
     */
    fun getDomains(): Set<String> {
        val domains = mutableSetOf<String>()
        try {
            val database = LogDbManager.getHelper().getDatabase(false)
            var cursor = database?.rawQuery(
                "SELECT DISTINCT(domain) FROM table_framework_aus_0004;",
                arrayOf()
            )
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val value = cursor.getString(0)
                    domains.add(value)
                    cursor.moveToNext()
                }
            }
            cursor?.close()

            cursor = database?.rawQuery(
                "SELECT DISTINCT(host) FROM table_framework_aus_0004 WHERE host IS NOT NULL AND host != '';",
                arrayOf()
            )
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val value = cursor.getString(0)
                    domains.add(value)
                    cursor.moveToNext()
                }
            }
            cursor?.close()
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        } finally {
            // Runs after an exception too, so the log shows whatever was collected before the
            // failure.
            WelderexLogApi.dLog("getDomains() ${domains.joinToString(" ")}")
        }
        return domains
    }

    /**
     * With remote=false the data is only loaded into an empty table. With remote=true it always
     * overwrites existing rows.
     */
    @Synchronized
    fun initIpPriorityData(
        ipPriorityInfoList: List<AppIpPriorityInfo>,
        remote: Boolean
    ) {
        try {
            WelderexLogApi.dLog("[dns] initIpPriorityData() isRemote=$remote")
            if (!remote && isLocalInitialized()) {
                WelderexLogApi.dLog("[dns] initIpPriorityData() local initialized")
                return
            }
            // An empty list leaves the current rows untouched, even for a remote load.
            if (ipPriorityInfoList.isNotEmpty()) {
                val database = LogDbManager.getHelper().getDatabase(true)
                // The delete and all inserts share one transaction. If any statement throws,
                // endTransaction runs without setTransactionSuccessful, so the change is rolled
                // back and the old rows survive.
                database?.beginTransaction()
                try {
                database?.execSQL("DELETE FROM table_framework_aus_0004;")
                ipPriorityInfoList.forEach { item ->
                    WelderexLogApi.debug(tag, "[dns] initIpPriorityData() $item")
                    // public_ip is stored as "", the same value the update methods bind when the
                    // public IP is null, so those WHERE clauses can match these rows.
                    database?.execSQL(
                        "REPLACE INTO table_framework_aus_0004 (api,domain,host,ip,is_ipv6,public_ip,priority) VALUES(?,?,?,?,?,?,?);",
                        arrayOf(
                            item.api,
                            item.domain,
                            item.host,
                            item.ip,
                            item.isIpv6,
                            "",
                            item.priority
                        )
                    )
                }
                database?.setTransactionSuccessful()
                } finally {
                    database?.endTransaction()
                }
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
    }

    /**
     * Deletes every row without a transaction or a check. Afterwards isLocalInitialized returns
     * false, so the next local init will load data again.
     */
    @Synchronized
    fun clearIpPriorityData() {
        try {
            WelderexLogApi.dLog("$tag->clearIpPriorityData()")
            val database = LogDbManager.getHelper().getDatabase(true)
            database?.execSQL("DELETE FROM table_framework_aus_0004;")
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
    }

    /**
     * An error while counting is treated as zero rows, so a failed check lets a local init go
     * ahead.
     */
    fun isLocalInitialized(): Boolean {
        var count = 0
        try {
            val database = LogDbManager.getHelper().getDatabase(false)
            val cursor = database?.rawQuery(
                "SELECT COUNT(*) FROM table_framework_aus_0004;",
                arrayOf()
            )
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                count = cursor.getInt(0)
            }
            cursor?.close()
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
            count = 0
        }
        WelderexLogApi.debug(tag, "[dns] isLocalInitialized() count=$count")
        return count > 0
    }

    @Synchronized
    fun updateIpPriorityData(
        api: String, domain: String, ip: String, isIpv6: Boolean, publicIp: String?, isLocal: Boolean
    ) {
        try {
            WelderexLogApi.dLog("updateIpPriorityData() domain=$domain api=$api ip=$ip isIpv6=$isIpv6 publicIp=$publicIp")
            val helper = LogDbManager.getHelper()
            val database = helper.getDatabase(true)
            // Checks for an existing row by domain, api, ip and public_ip, with a null publicIp
            // looked up as "".
            val cursor = database?.rawQuery(
                "SELECT * FROM table_framework_aus_0004 WHERE domain=? and api=? and ip=? and public_ip=?;",
                arrayOf(domain, api, ip, publicIp ?: "")
            )
            val exists = cursor != null && cursor.count > 0
            cursor?.close()


            if (!exists) {
                // New rows get a null host, so findHost never returns them and findIps matches
                // them only through the domain column. lat is set to the current time.
                database?.execSQL(
                    "REPLACE INTO table_framework_aus_0004 (api,domain,host,ip,is_ipv6,public_ip,is_local,priority,lat) VALUES(?,?,?,?,?,?,?,?,?);",
                    arrayOf(
                        api,
                        domain,
                        null,
                        ip,
                        if (isIpv6) 1 else 0,
                        publicIp?:"",
                        if (isLocal) 1 else 0,
                        DEFAULT_PRIORITY,
                        System.currentTimeMillis(),
                    )
                )
            } else {
                // For an existing row, priority is reset to DEFAULT_PRIORITY and lat to now, while
                // host is left as it was.
                database?.execSQL(
                    "UPDATE table_framework_aus_0004 SET is_ipv6=?,is_local=?,priority=?,lat=? WHERE domain=? and api=? and ip=? and public_ip=?",
                    arrayOf(
                        if (isIpv6) 1 else 0,
                        if (isLocal) 1 else 0,
                        DEFAULT_PRIORITY,
                        System.currentTimeMillis(),
                        domain,
                        api,
                        ip,
                        publicIp ?: ""
                    )
                )
            }

        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
    }

    /**
     * Picks up to 10 random rows that either have no ip or have a lat older than 3600000 * 24 =
     * 86,400,000 ms before now. For example, at now = 100,000,000 the cutoff is 13,600,000, and a
     * row whose lat was reset to 0 always qualifies.
     */
    fun getSpeedTestIpList(): List<AppIpPriorityInfo>? {
        var speedTestIpList: MutableList<AppIpPriorityInfo>? = null
        try {
            val database = LogDbManager.getHelper().getDatabase(false)
            val cursor = database?.rawQuery(
                "SELECT api,domain,ip FROM table_framework_aus_0004 WHERE ip IS NULL or lat<? ORDER BY RANDOM() limit 10;",//一天内不重复测速
                arrayOf((System.currentTimeMillis() - 3600000 * 24).toString())
            )
            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()
                speedTestIpList = mutableListOf()
                while (!cursor.isAfterLast) {
                    // Only api, domain and ip are read from the row. All other fields of the
                    // object are left as the constructor sets them.
                    val info = AppIpPriorityInfo()
                    info.api = cursor.getString(0)
                    info.domain = cursor.getString(1)
                    info.ip = cursor.getString(2)
                    speedTestIpList.add(info)
                    cursor.moveToNext()
                }
            }
            cursor?.close()
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
        WelderexLogApi.dLog("getSpeedTestIpList() testIpList=" + speedTestIpList?.size)
        WelderexLogApi.debug(tag, "getSpeedTestIpList() testIpList=$speedTestIpList")
        return speedTestIpList
    }

    @Synchronized
    fun updateSpeedTestResults(list: List<AppIpPriorityInfo>?, _publicIp: String?) {
        // A null or empty list returns before the database is opened.
        if (list == null || list.isEmpty()) return

        try {
            val database = LogDbManager.getHelper().getDatabase(true)
            val now = System.currentTimeMillis()
            database?.beginTransaction()
            try {
            list.forEach { ipPriorityInfo ->
                if (ipPriorityInfo.isLocal) {
                    // Local items are matched on api, domain and ip only, whatever their stored
                    // public_ip is. Each matched row has its public_ip set to _publicIp, its
                    // priority reset and its lat set to the current time.
                    database?.execSQL(
                        "UPDATE table_framework_aus_0004 SET ip=?,is_ipv6=?,public_ip=?,priority=?,lat=? WHERE api=? and domain=? and ip=?;",
                        arrayOf(
                            ipPriorityInfo.ip,
                            ipPriorityInfo.isIpv6,
                            _publicIp ?: "",
                            DEFAULT_PRIORITY,
                            System.currentTimeMillis(),
                            ipPriorityInfo.api,
                            ipPriorityInfo.domain,
                            ipPriorityInfo.ip,
                        )
                    )
                } else {
                    // A delay from 0 to 3000 inclusive stores lat = now - delay, so a lower delay
                    // leaves a larger lat. For example, a delay of 200 at now = 1,000,000 stores
                    // 999,800. These rows are matched on public_ip as well, so rows stored under a
                    // different public IP are not touched.
                    if (ipPriorityInfo.delay in 0..3000) {
                        database?.execSQL(
                            "UPDATE table_framework_aus_0004 SET lat=? WHERE api=? and domain=? and ip=? and public_ip=?;",
                            arrayOf(
                                now - ipPriorityInfo.delay,
                                ipPriorityInfo.api,
                                ipPriorityInfo.domain,
                                ipPriorityInfo.ip,
                                _publicIp ?: "",
                            )
                        )
                    } else {
                        // A negative delay or one above 3000 stores lat = 0, which is below the
                        // 24-hour cutoff, so getSpeedTestIpList can pick the row again.
                        database?.execSQL(
                            "UPDATE table_framework_aus_0004 SET lat=? WHERE api=? and domain=? and ip=? and public_ip=?;",
                            arrayOf(
                                0,
                                ipPriorityInfo.api,
                                ipPriorityInfo.domain,
                                ipPriorityInfo.ip,
                                _publicIp ?: "",
                            )
                        )
                    }
                }
            }
            // Marks the whole batch for commit. If any update threw earlier, this line is skipped
            // and endTransaction rolls back every update in the list.
            database?.setTransactionSuccessful()
            } finally {
                database?.endTransaction()
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
    }
}
