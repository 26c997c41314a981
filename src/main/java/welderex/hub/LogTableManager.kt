/*
 * Keeps application log lines encrypted in one SQLite table, then reads them back in batches,
 * decrypts them, formats them into one text payload and hands that payload to a caller-supplied
 * upload callback. Rows are deleted only after the callback reports success. Each row is encrypted
 * with a key built from its ts value, and that ts also serves as the row id for deletion. Every
 * database operation updates the shared logDbFailed flag. The add, clear and delete methods
 * synchronize on the companion object.
 */
package welderex.hub

import android.database.sqlite.SQLiteBlobTooBigException
import android.util.Log
import com.welderex.log.api.WelderexLogApi

class LogTableManager {
    companion object {
        private val TAG by lazy {
            LogTableManager::class.java.simpleName
        }

        private fun getLogTag(): String = TAG

        /**
         * true=database exist exception
         */
        private var logDbFailed:Boolean = false

        /**
         * A null logData is ignored, and if encryption returns null nothing is stored. The key is
         * the timestamp followed by a fixed suffix.
         */
        @Synchronized
        fun addAppLog2(ts: Long, logLevel: String, logData: String?) {
            if (logData == null) return
            // Only logs the warning; the insert is still attempted.
            if(logDbFailed) {
                WelderexLogApi.eLog("${getLogTag()}->addAppLog() log database status exception")
            }
            try {
                // uploadAppLogs2 rebuilds this key from the stored ts column, so the ts written
                // here must be the one used for encryption.
                val encoded = AesCrypto.encrypt(logData, "${ts}cth") ?: return

                val db = LogDbManager.instance.openDatabase(true)

                val logSql2 = "insert into table_framework_aus_0002 (ts,level,logData) VALUES(?,?,?);"
                // The values are bound as parameters. A null database skips the insert silently,
                // and the flag is still reset.
                db?.execSQL(logSql2, arrayOf(ts, logLevel, encoded))

                logDbFailed = false
            } catch (ex: Exception) {
                logDbFailed = true
                WelderexLogApi.exception(getLogTag(), ex)
            }
        }

        /**
         * Removes every row in the table. It is called when a row is too large to read.
         */
        @Synchronized
        private fun clearAppLogs2() {
            try {
                WelderexLogApi.wLog("${getLogTag()}->clearAppLogs()")
                val db = LogDbManager.instance.openDatabase(true)

                db?.execSQL("delete from table_framework_aus_0002;")

                logDbFailed = false
            }
            catch (ex: Exception) {
                logDbFailed = true
                WelderexLogApi.exception(getLogTag(), ex)
            }
        }

        @Synchronized
        fun deleteAppLogs(appLogIdList :ArrayList<String>?) {
            if (appLogIdList == null || appLogIdList.isEmpty()) return
            try {
                val db = LogDbManager.instance.openDatabase(true)
                val sb = "delete from table_framework_aus_0002 where ts in ${buildIdList(appLogIdList)};"
                // The flag is cleared before execSQL runs; an exception sets it back to true.
                logDbFailed = false
                db?.execSQL(sb)
            }
            catch (ex: Exception) {
                logDbFailed = true
                WelderexLogApi.exception(getLogTag(), ex)
            }
        }

        /**
         * Builds an SQL IN list and skips empty entries, for example ["100","","200"] gives
         * "(100,200)". deleteCharAt removes the trailing comma.
         */
        private fun buildIdList(appLogIdList :ArrayList<String>?) :String? {
            if (appLogIdList == null || appLogIdList.isEmpty()) return null
            val sBuilder = StringBuilder()
            sBuilder.append("(")
            appLogIdList
                    .filter { it.isNotEmpty() }
                    .forEach {
                        sBuilder.append(it)
                        sBuilder.append(",")
                    }
            sBuilder.deleteCharAt(sBuilder.length - 1)
            sBuilder.append(")")
            return sBuilder.toString()
        }

        /**
         * Returns early when limit is not positive or when the pgcid supplier is absent or yields
         * an empty string. The channel supplier is optional.
         */
        fun uploadAppLogs2(limit: Int, uploadTask: (String) -> Boolean, pgcidSupply: (() -> String)?, channelSupply: (() -> String)?) {
            var appLogCount = 0
            var strBuilder: StringBuilder? = null
            var idList: ArrayList<String>? = null

            val pgcidStr    = pgcidSupply?.invoke()
            val channelStr  = channelSupply?.invoke()

            if (limit <= 0 || pgcidStr == null || pgcidStr.isEmpty()) {
                WelderexLogApi.wLog("uploadAppLogs() failed limit=$limit cid=$pgcidStr")
                return
            }

            try {
                val db = LogDbManager.instance.openDatabase(false)

                // Ascending lid returns the oldest rows first, up to limit rows.
                val sql = "select ts,level,logData from table_framework_aus_0002 order by lid ASC limit ${limit};"

                val cursor = db?.rawQuery(sql, emptyArray())
                if (cursor == null) {
                    logDbFailed = false
                } else
                {
                    appLogCount = cursor.count
                    if (appLogCount > 0) {
                        var prevTime = 0L
                        cursor.moveToFirst()
                        var tmpLogData:String? = null
                        while (!cursor.isAfterLast) {
                            val rtime = cursor.getLong(0)
                            val rlevel = cursor.getString(1)
                            val encoded = cursor.getString(2)

                            // Rows that fail to decrypt or decrypt to an empty string are left out
                            // of idList, so they stay in the table after upload.
                            tmpLogData = AesCrypto.decrypt(encoded, "${rtime}cth")
                            if(tmpLogData != null && tmpLogData.isNotEmpty()) {
                                if (idList == null) {
                                    idList = ArrayList()
                                }
                                idList.add(rtime.toString())
                                if (strBuilder == null) {
                                    strBuilder = StringBuilder()
                                    // The header is written once, for example
                                    // "Mcid:<cid>\ttsb:<first time>\tchn:<channel>", and the
                                    // channel part is added only when it is non-empty. Setting
                                    // prevTime to the first ts makes the first entry's offset
                                    // zero.
                                    strBuilder.append("Mcid:$pgcidStr${"\ttsb:${LogDbManager.instance.formatTime(rtime)}".run { if(channelStr == null || channelStr.isEmpty()) this else "$this\tchn:$channelStr" }}\n")

                                    prevTime = rtime
                                }
                                // Newlines become tabs and then tabs become four spaces, so each
                                // entry stays on one line; for example "a\nb" becomes "a    b".
                                val logData = tmpLogData.replace("\n", "\t").replace("\t", "    ")
                                // Each line holds the level, then the time since the previous
                                // uploaded row, then the text; trim strips surrounding control
                                // characters and spaces.
                                strBuilder.append("${rlevel}${LogDbManager.instance.formatTime(rtime - prevTime)}\t${logData}".trim { it <= ' ' })
                                strBuilder.append("\n")

                                prevTime = rtime
                            }
                            cursor.moveToNext()
                        }
                    }
                    cursor.close()
                    logDbFailed = false
                }
            } catch (ex: SQLiteBlobTooBigException) {
                logDbFailed = true
                WelderexLogApi.nLog("${getLogTag()}->uploadAppLogs() failed catch SQLiteBlobTooBigException!")
                clearAppLogs2()
                /* DB的行过大，只需进行清除即可 */
                strBuilder = null
            } catch (ex: Exception) {
                // Lines appended before the failure stay in strBuilder and are still uploaded
                // below.
                logDbFailed = true
                WelderexLogApi.error(getLogTag(), Log.getStackTraceString(ex))
            }

            if (strBuilder == null || strBuilder.isEmpty()) {
                WelderexLogApi.nLog("${getLogTag()}->uploadAppLogs() limit=$limit no log data")
            } else {
                val logs = strBuilder.toString()
                val uploadRet = uploadTask(logs)
                if (uploadRet) {
                    // Rows are deleted only on success; otherwise they remain for the next call.
                    deleteAppLogs(idList)
                }
                // appLogCount is the cursor's row count and includes rows skipped during
                // decryption.
                WelderexLogApi.nLog("${getLogTag()}->uploadAppLogs() log count=$appLogCount limit=$limit uploadRet=$uploadRet")
            }
            strBuilder?.setLength(0)
        }

    }
}
