package welderex.hub

import com.welderex.framework.api.WelderexAppDBApi
import com.welderex.framework.api.WelderexAppEnvApi

/**
 * The versions of the data that a user has synced with the server, one for each data tag, in the
 * app database's sync version table. Data that belongs to no user is kept under the guest uid "0".
 */
object SyncVersionStore {
    private const val TABLE = DatabaseSchema.syncVersionTableName

    /** The version last synced of [tag] for [uid]; null when there is none. */
    fun queryVersion(uid: String, tag: String): String? {
        // Stays null unless a row was read, which is how "none" reaches the caller.
        var version: String? = null
        val cursor = DatabaseHelper.getDatabase(false)
            ?.rawQuery("select version from $TABLE where uid=? and serverTag=?", arrayOf(uid, tag))
        // Only the first matching row is read.
        WelderexAppDBApi.safeQuery(cursor) {
            it.moveToFirst()
            version = it.getString(0)
        }
        return version
    }

    /**
     * Stamps the row with the current time as modify_time. Nothing is written when the writable
     * database is not available.
     */
    fun saveVersion(uid: String, tag: String, version: String) {
        DatabaseHelper.getDatabase(true)?.execSQL(
            "replace into $TABLE(uid,serverTag,version,modify_time) values(?,?,?,?)",
            arrayOf(uid, tag, version, WelderexAppEnvApi.getTs()),
        )
    }

    /** The version of [tag] that belongs to no user; "" when there is none. */
    fun getTagVersion(tag: String?): String = tag?.let { queryVersion("0", it) } ?: ""
}
