package com.welderex.framework.repo.db.pojo

import welderex.hub.StringUtils

/**
 * One stored resource (table_app_resource_info): its group, key, value and the value's MD5.
 */
class AppResourceInfo() {
    var dtype: String? = null
    var resKey: String? = null
    var resValueMd5: String? = null
    var resValue: ByteArray? = null

    /**
     * dtype, key and value must not be null here; only the MD5 may be.
     */
    constructor(dtype: String, resKey: String, resValueMd5: String?, resValue: ByteArray) : this() {
        this.dtype = dtype
        this.resKey = resKey
        this.resValueMd5 = resValueMd5
        this.resValue = resValue
    }

    companion object {
        /** The key's MD5, under which the row is stored. */
        @JvmStatic
        fun getMD5(key: String?): String = StringUtils.md5(key) ?: ""
    }
}
