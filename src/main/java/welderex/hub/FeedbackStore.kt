/*
 * Writes go to the writable database under the object's lock, and reads use the readable database
 * without it. When merging, save runs a delete and then an insert. saveAll first relabels pending
 * rows as sent and then merges each message in list order. loadAll, getLatest and the counts share
 * two private helpers that run a query and map each row by column position.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppDBApi
import com.welderex.framework.repo.db.pojo.AppFeedbackInfo
import com.welderex.log.api.WelderexLogApi

/**
 * The user's feedback messages, in the framework database's feedback table, oldest first.
 */
object FeedbackStore {
    private const val TABLE = DatabaseSchema.feedbackTableName
    private val logTag by lazy { FeedbackStore::class.java.simpleName }

    /** Stores [msg]; with [merge] a message of the same time and type is replaced instead of added. */
    @Synchronized
    fun save(msg: AppFeedbackInfo, merge: Boolean) {
        // Any exception here is logged and dropped, so the caller gets no sign that the save
        // failed.
        try {
            val db = DatabaseHelper.getDatabase(true)
            if (merge) {
                // Matching uses time and type only, so a message with the same pair but different
                // content or flag replaces the stored row.
                db?.execSQL("delete from $TABLE where message_time=? and message_type=?;", arrayOf(msg.messageTime, msg.messageType))
            }
            // A null flag is stored as FLAG_PENDING.
            db?.execSQL(
                "insert into $TABLE(message_time,message_type,message_content,message_flag) values(?,?,?,?);",
                arrayOf(msg.messageTime, msg.messageType, msg.messageContent, msg.messageFlag ?: AppFeedbackInfo.FLAG_PENDING),
            )
        } catch (e: Exception) {
            WelderexLogApi.exception(logTag, e)
        }
    }

    /** Stores the server's messages; with [adjustPending] the messages still pending are marked sent first. */
    @Synchronized
    fun saveAll(msgList: List<AppFeedbackInfo>, adjustPending: Boolean) {
        // This update runs outside save's try, so its exceptions reach the caller. The nested save
        // calls re-enter the lock that saveAll already holds.
        if (adjustPending) {
            DatabaseHelper.getDatabase(true)?.execSQL(
                "update $TABLE set message_flag=? where message_flag=?;",
                arrayOf(AppFeedbackInfo.FLAG_SENT, AppFeedbackInfo.FLAG_PENDING),
            )
        }
        msgList.forEach { save(it, true) }
    }

    fun loadAll(): List<AppFeedbackInfo>? {
        // Stays null when the table is empty, so callers get null rather than an empty list.
        var list: MutableList<AppFeedbackInfo>? = null
        read("select message_time,message_type,message_content,message_flag from $TABLE order by message_time,message_id;") {
            (list ?: mutableListOf<AppFeedbackInfo>().also { l -> list = l }).add(it)
        }
        return list
    }

    fun getTotalCount(): Long = count("select count(*) from $TABLE;")

    fun getLatest(): AppFeedbackInfo? {
        var latest: AppFeedbackInfo? = null
        // Ties on time are broken by message_id, the same order that loadAll uses.
        read("select message_time,message_type,message_content,message_flag from $TABLE order by message_time desc,message_id desc limit 1;") {
            latest = it
        }
        return latest
    }

    fun getPendingCount(): Int = count("select count(*) from $TABLE where message_flag=?;", AppFeedbackInfo.FLAG_PENDING).toInt()

    @Synchronized
    fun clear() {
        DatabaseHelper.getDatabase(true)?.execSQL("delete from $TABLE;")
    }

    /**
     * The arguments are bound in order to the ? marks. count(*) always yields one row, which
     * moveToFirst selects before column 0 is read.
     */
    private fun count(sql: String, vararg args: String): Long {
        var n = 0L
        WelderexAppDBApi.safeQuery(DatabaseHelper.getDatabase(false)?.rawQuery(sql, arrayOf(*args))) {
            it.moveToFirst()
            n = it.getLong(0)
        }
        return n
    }

    private fun read(sql: String, each: (AppFeedbackInfo) -> Unit) {
        WelderexAppDBApi.safeQuery(DatabaseHelper.getDatabase(false)?.rawQuery(sql, arrayOf())) {
            while (it.moveToNext()) {
                each(AppFeedbackInfo().apply {
                    messageTime = it.getString(0)
                    messageType = it.getString(1)
                    messageContent = it.getString(2)
                    messageFlag = it.getString(3)
                })
            }
        }
    }
}
