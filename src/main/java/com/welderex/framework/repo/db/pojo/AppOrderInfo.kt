package com.welderex.framework.repo.db.pojo

/**
 * A purchase of a grant (table_order_info): the certificate that proves it, and its validity.
 */
class AppOrderInfo {
    var grant: String? = null
    var card: String? = null
    var mob: String? = null
    var uid: String? = null
    var order_id: String? = null
    var cert: String? = null
    /**
     * expire and ettl read 0 when unset.
     */
    var expire: Long = 0
    var status: Int = 0
    var created: String? = null
    var dest: String? = null
    var ettl: Long = 0
    /**
     * A nullable Boolean: null tells a missing value from false.
     */
    var eperiod: Boolean? = null
}
