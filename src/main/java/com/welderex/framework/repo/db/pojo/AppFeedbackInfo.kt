package com.welderex.framework.repo.db.pojo

/**
 * One feedback message (table_feedback_message): its time, type ("c" the user's, others the
 * service's), content and flag ([FLAG_PENDING] until the server has it).
 */
class AppFeedbackInfo {
    var messageTime: String? = null
    var messageType: String? = null
    var messageContent: String? = null
    var messageFlag: String? = null

    companion object {
        /**
         * The flags are text, "0" and "1", so compare them as strings.
         */
        const val FLAG_PENDING = "0"
        const val FLAG_SENT = "1"
    }
}
