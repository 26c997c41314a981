/*
 * Stand-in for the Weibo SDK (not served by any registry here): told how registering the app went.
 */
package com.sina.weibo.sdk.openapi

interface SdkListener {
    fun onInitSuccess()
    fun onInitFailure(e: Exception?)
}
