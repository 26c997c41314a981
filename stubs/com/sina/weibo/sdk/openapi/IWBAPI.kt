/*
 * Stand-in for the Weibo SDK (not served by any registry here). A sign-in and sharing service is
 * not rebuilt: registering the app fails, as it does on a device without the Weibo app.
 */
package com.sina.weibo.sdk.openapi

import android.content.Context
import com.sina.weibo.sdk.auth.AuthInfo

class IWBAPI {
    fun registerApp(context: Context, authInfo: AuthInfo, listener: SdkListener) {
        listener.onInitFailure(IllegalStateException("Weibo is not installed"))
    }
}
