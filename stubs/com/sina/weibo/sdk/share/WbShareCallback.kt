/*
 * Stand-in for the Weibo SDK (not served by any registry here): told how a share went.
 */
package com.sina.weibo.sdk.share

interface WbShareCallback {
    fun onComplete()
    fun onError(e: Exception?)
}
