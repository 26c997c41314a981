package com.welderex.plugin.zhy.huaweiads

/**
 * Stand-in for the maker's Huawei ads plugin (Huawei HMS OAID SDK, not served): there is no
 * Huawei device to ask, so no identifier is ever given.
 */
object HuaweiAdsRequestHelper {
    fun getIdentifier(): String? = null
}
