/*
 * Stores and reads app resources as grouped key/value rows in the SQLite table
 * table_app_resource_info, with every method reached through the companion object. Keys are
 * matched by the MD5 that AppResourceInfo.getMD5 gives for each key, and values are stored as byte
 * blobs that read paths turn back into strings with WelderexAppStringApi.getSafeString. Writers
 * are @Synchronized on the companion and take a writable database, while readers take a readable
 * one without locking. Every method logs and swallows exceptions, so callers get an empty list, an
 * empty JSON object or null on failure rather than an error.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppDBApi
import com.welderex.framework.api.WelderexAppStringApi
import com.welderex.framework.repo.db.pojo.AppResourceInfo
import com.welderex.log.api.WelderexLogApi
import org.json.JSONObject
import org.sqlite.database.sqlite.SQLiteDatabase

class AppResourceCache {
    companion object{
        /**
         * The simple class name is computed once, on first use, and then reused as the log tag.
         */
        private val tag = lazy { AppResourceCache::class.java.simpleName }
        private val logTag: String
            get() = tag.value

        /**
         * Empties the whole table across all groups and then asks DatabaseHelper to vacuum it; a
         * failure in either step is only logged.
         */
        @Synchronized
        public fun clearAll() {
            try {
                var db = DatabaseHelper.getDatabase(true)
                db?.execSQL("DELETE FROM table_app_resource_info;")
                DatabaseHelper.vacuumTable("table_app_resource_info")
            } catch (ex: Exception) {
                WelderexLogApi.exception(logTag, ex)
            }
        }

        /**
         * Returns the stored res_key of each requested key that has a non-null value, limited to
         * one group when domain is non-empty and searched across all groups otherwise.
         */
        public fun queryKeys(domain: String? = null, keyCollection: Iterable<String>) : List<String>{
            var keyList = mutableListOf<String>()
            try {
                val md5KeyList = ArrayList<String>()
                for(key in keyCollection){
                    md5KeyList.add(AppResourceInfo.getMD5(key))
                }
                // The hashes are put straight into the SQL text as an IN list, because rawQuery
                // binds only the group; a null list, or one of two characters or fewer, is treated
                // as no keys, and the empty list is returned without querying.
                val md5KeyListString = DatabaseHelper.toSqlInList(md5KeyList)
                if(md5KeyListString == null || md5KeyListString.length <= 2){
                    return keyList
                }
                val db = DatabaseHelper.getDatabase(false)
                var cursor = if(domain != null && domain.isNotEmpty()){
                    db?.rawQuery("SELECT res_key FROM table_app_resource_info WHERE res_group=? AND res_value NOT NULL AND res_key_md5 in $md5KeyListString;",
                        arrayOf(domain)
                    )
                } else {
                    db?.rawQuery("SELECT res_key FROM table_app_resource_info WHERE res_value NOT NULL AND res_key_md5 in $md5KeyListString;",
                        arrayOf()
                    )
                }

                // Rows are walked from first to past-last, and each res_key is collected; the
                // order follows the query's result order, not the order of keyCollection.
                WelderexAppDBApi.safeQuery(cursor){ cursor ->
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        val res_key = cursor.getString(0)
                        keyList.add(res_key)
                        cursor.moveToNext()
                    }
                }
            } catch (ex: Exception) {
                WelderexLogApi.exception(logTag, ex)
            }
            return keyList
        }

        /**
         * Works like queryKeys but collects the values, decoding each blob; a row whose blob
         * getSafeString turns into null is dropped, so the result can be shorter than the number
         * of matching rows.
         */
        public fun queryValues(domain: String? = null, keyCollection: Iterable<String>) : List<String>{
            var valueList = mutableListOf<String>()
            try {
                val md5KeyList = ArrayList<String>()
                for(key in keyCollection){
                    md5KeyList.add(AppResourceInfo.getMD5(key))
                }
                val md5KeyListString = DatabaseHelper.toSqlInList(md5KeyList)
                if(md5KeyListString == null || md5KeyListString.length <= 2){
                    return valueList
                }
                val db = DatabaseHelper.getDatabase(false)
                var cursor = if(domain != null && domain.isNotEmpty()){
                    db?.rawQuery("SELECT res_value FROM table_app_resource_info WHERE res_group=? AND res_value NOT NULL AND res_key_md5 in $md5KeyListString;",
                        arrayOf(domain)
                    )
                } else {
                    db?.rawQuery("SELECT res_value FROM table_app_resource_info WHERE res_value NOT NULL AND res_key_md5 in $md5KeyListString;",
                        arrayOf()
                    )
                }

                WelderexAppDBApi.safeQuery(cursor){ cursor ->
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        val valueBytes = CursorReader.getBlob(cursor,"res_value")
                        WelderexAppStringApi.getSafeString(valueBytes)?.let {
                            valueList.add(it)
                        }
                        cursor.moveToNext()
                    }
                }
            } catch (ex: Exception) {
                WelderexLogApi.exception(logTag, ex)
            }
            return valueList
        }

        /**
         * Returns the requested keys that have no non-null value in the given scope, for example
         * keys a, b, c with a and c stored gives b. When nothing matches, the same keyCollection
         * object is returned instead of a copy, and minus drops every duplicate of a key that was
         * found.
         */
        public fun filterMissingKeys(domain: String? = null, keyCollection: Iterable<String>) : Iterable<String> {
            var keyList = queryKeys(domain,keyCollection)
            return if(keyList.isNotEmpty()){
                keyCollection.minus(keyList.toSet())
            } else {
                keyCollection
            }
        }

        /**
         * Builds a JSON object of every row in one group, without the non-null value filter used
         * by the query methods.
         */
        public fun getDomainJson(domain: String) : JSONObject{
            val domainJson = JSONObject()
            try {
                val db = DatabaseHelper.getDatabase(false)
                var cursor = db?.rawQuery("SELECT res_key,res_value FROM table_app_resource_info WHERE res_group=?;",
                    arrayOf(domain)
                )

                WelderexAppDBApi.safeQuery(cursor){ cursor ->
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        val keyIndex = 0
                        val valueIndex = 1
                        val key = cursor.getString(keyIndex)
                        val valueBytes = cursor.getBlob(valueIndex)
                        // Rows with a null or empty key are skipped; a later row with the same key
                        // overwrites the earlier entry, and org.json removes a key whose decoded
                        // value is null.
                        if(!key.isNullOrEmpty()){
                            domainJson.put(key, WelderexAppStringApi.getSafeString(valueBytes))
                        }
                        cursor.moveToNext()
                    }
                }
            } catch (ex: Exception) {
                WelderexLogApi.exception(logTag, ex)
            }
            return domainJson
        }

        /**
         * Removes one row, found by group and key hash; deleting a key that is not stored simply
         * changes nothing.
         */
        @Synchronized
        public fun deleteResource(domain: String, resKey: String){
            try {
                var db = DatabaseHelper.getDatabase(true)
                db?.execSQL("DELETE FROM table_app_resource_info where res_group=? and res_key_md5=?;",
                    arrayOf(domain, AppResourceInfo.getMD5(resKey)))
            } catch (ex: Exception) {
                WelderexLogApi.exception(logTag, ex)
            }
        }


        /**
         * Writes every entry in one transaction, using dtype as the group. An entry whose value is
         * over CursorReader's safe blob size is logged and skipped while the rest are still
         * written.
         */
        @Synchronized
        public fun saveResourceInfos(datas: Iterable<AppResourceInfo>){
            var db = DatabaseHelper.getDatabase(true)
            try {
                db?.beginTransaction()
                for(data in datas){
                    if(data.resValue != null && CursorReader.isOverSafeBlobSize(data.resValue!!)){
                        WelderexLogApi.eLog(logTag + "->saveResource() resKey(" + data.resKey + ") value(" + data.resValue!!.size + ") isOverSafeBlobSize")
                        continue
                    }
                    db?.execSQL("INSERT OR REPLACE INTO table_app_resource_info(res_group,res_key_md5,res_key,res_value_md5,res_value) values (?,?,?,?,?);",
                        arrayOf(data.dtype, AppResourceInfo.getMD5(data.resKey), data.resKey, data.resValueMd5, data.resValue)
                    )
                }
                // This is reached only when every insert succeeded; if an exception skips it,
                // ending the transaction in finally rolls back all rows from this call.
                db?.setTransactionSuccessful()
            } catch (ex: Exception) {
                WelderexLogApi.exception(logTag, ex)
            } finally {
                DatabaseHelper.endTransactionSafely(db)
            }
        }

        /**
         * Same batch write as saveResourceInfos, taking the entries as varargs.
         */
        @Synchronized
        public fun saveResourceArray(vararg datas: AppResourceInfo){
            var db = DatabaseHelper.getDatabase(true)
            try {
                db?.beginTransaction()
                for(data in datas){
                    if(data.resValue != null && CursorReader.isOverSafeBlobSize(data.resValue!!)){
                        WelderexLogApi.eLog(logTag + "->saveResource() resKey(" + data.resKey + ") value(" + data.resValue!!.size + ") isOverSafeBlobSize")
                        continue
                    }
                    db?.execSQL("INSERT OR REPLACE INTO table_app_resource_info(res_group,res_key_md5,res_key,res_value_md5,res_value) values (?,?,?,?,?);",
                        arrayOf(data.dtype, AppResourceInfo.getMD5(data.resKey), data.resKey, data.resValueMd5, data.resValue)
                    )
                }
                db?.setTransactionSuccessful()
            } catch (ex: Exception) {
                WelderexLogApi.exception(logTag, ex)
            } finally {
                DatabaseHelper.endTransactionSafely(db)
            }
        }

        /**
         * The string is encoded with Kotlin's default UTF-8 toByteArray; a null value is stored as
         * a null blob, which the query methods then treat as absent. Calling the synchronized
         * saveBytes from here is fine because the monitor is reentrant.
         */
        @Synchronized
        public fun saveString(domain: String, key: String, value: String?, valueMd5: String?){
            saveBytes(domain, key, value?.toByteArray(),valueMd5)
        }

        /**
         * Writes a single row outside an explicit transaction, replacing any row that conflicts
         * with it under the table's constraints.
         */
        @Synchronized
        public fun saveBytes(domain: String, key: String, value: ByteArray?, valueMd5: String?){
            var db = DatabaseHelper.getDatabase(true)
            try {

                // An oversized value is logged, and the method returns without writing; the
                // finally block still runs.
                if(value != null && CursorReader.isOverSafeBlobSize(value)){
                    WelderexLogApi.eLog(logTag + "->saveResource() key(" + key + ") value(" + value.size + ") isOverSafeBlobSize")
                    return
                }
                db?.execSQL("INSERT OR REPLACE INTO table_app_resource_info(res_group,res_key_md5,res_key,res_value_md5,res_value) values (?,?,?,?,?);",
                    arrayOf(domain, AppResourceInfo.getMD5(key), key, valueMd5, value)
                )
            } catch (ex: Exception) {
                WelderexLogApi.exception(logTag, ex)
            } finally {
                DatabaseHelper.endTransactionSafely(db)
            }
        }


        /**
         * Returns null when no bytes were read, and otherwise returns whatever getSafeString
         * produces from them.
         */
        public fun getString(domain: String, key: String): String?{
            val bytes = getBytes2(domain, key)
            bytes?.let {
                return WelderexAppStringApi.getSafeString(it)
            }
            return null
        }

        /**
         * Reads the value blob for one group and key hash, taking the first row if more than one
         * matches; null is returned on error or when the block sets no result.
         */
        public fun getBytes2(domain: String, key: String): ByteArray?{
            try {
                var db = DatabaseHelper.getDatabase(false)
                var cursor = db?.rawQuery(
                    "SELECT res_value FROM table_app_resource_info where res_group=? and res_key_md5=?;",
                    arrayOf(domain, AppResourceInfo.getMD5(key)))

                var result : ByteArray? = null
                WelderexAppDBApi.safeQuery(cursor){ cursor ->
                    cursor.moveToFirst()
                    result = CursorReader.getBlob(cursor,"res_value")
                }
                return result
            } catch (ex: Exception) {
                WelderexLogApi.exception(logTag, ex)
            }
            return null
        }

        /**
         * Builds an AppResourceInfo from the first matching row with the key, value and value MD5
         * filled in; the group is not read back into the object.
         */
        public fun getResourceInfo(domain: String, resKey: String): AppResourceInfo? {
            try {
                var db = DatabaseHelper.getDatabase(false)
                var cursor = db?.rawQuery(
                    "SELECT res_key, res_value, res_value_md5 FROM table_app_resource_info where res_group=? and res_key_md5=?;",
                    arrayOf(domain, AppResourceInfo.getMD5(resKey)))

                var result : AppResourceInfo? = null
                WelderexAppDBApi.safeQuery(cursor){ cursor ->
                    cursor.moveToFirst()
                    result = AppResourceInfo()
                    result?.let{
                        it.resKey = cursor.getString(0)
                        it.resValue = cursor.getBlob(1)
                        it.resValueMd5 = cursor.getString(2)
                    }
                }
                return result
            } catch (ex: Exception) {
                WelderexLogApi.exception(logTag, ex)
            }
            return null
        }
    }
}
