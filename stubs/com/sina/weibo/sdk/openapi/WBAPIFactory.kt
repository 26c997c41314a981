/*
 * Stand-in for the Weibo SDK (not served by any registry here): makes the API object.
 */
package com.sina.weibo.sdk.openapi

import android.content.Context

object WBAPIFactory {
    @JvmStatic
    fun createWBAPI(context: Context): IWBAPI? = IWBAPI()
}
