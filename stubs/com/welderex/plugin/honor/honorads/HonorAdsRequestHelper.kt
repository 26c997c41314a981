package com.welderex.plugin.honor.honorads

/**
 * Stand-in for the maker's Honor ads plugin (Honor's advertising-identifier SDK, not served):
 * there is no Honor device to ask, so no identifier is ever given.
 */
object HonorAdsRequestHelper {
    fun getIdentifier(): String? = null
}
