package com.welderex.log.pojo

/**
 * A server address for an api and domain, with its rank and last measured delay.
 */
data class AppIpPriorityInfo(
    var api: String? = null,
    var domain: String? = null,
    var host: String? = null,
    var ip: String? = null,
    var isIpv6: Int = 0,
    var priority: Int = 0,
    var isLocal: Boolean = false,
    var delay: Long = -1,
)
