package com.welderex.framework.repo.db.pojo

/**
 * One learning or check-in record (table_learning_record_info).
 */
class AppLearningRecordInfo {
    var gid: String? = null
    var type: String? = null
    /**
     * Unset, zeroTime reads 0 rather than null.
     */
    var zeroTime: Long = 0
    var uwid: String? = null
    var status: String? = null
    var content: String? = null
}
