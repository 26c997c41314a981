package com.welderex.tools

/**
 * One socket message: its id, its encoded bytes, and once decoded, its command pairs ("key=value",
 * a "\n" key ending each group) and its other fields by name.
 */
class AppSocketMessageInfo {
    var msgId: String? = null
    var data: ByteArray? = null
    var cmdMsgList: List<String>? = null
    /**
     * A HashMap takes one null key and null values, as these types allow.
     */
    var nonCmdMsgHashMap: HashMap<String?, Any?>? = null
}
