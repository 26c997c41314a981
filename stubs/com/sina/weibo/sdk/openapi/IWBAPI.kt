/*
 * Stand-in for the Weibo SDK (not served by any registry here). A sign-in and sharing service is
 * not rebuilt: registering the app succeeds only on a device with the Weibo app (its package,
 * com.sina.weibo), and a share is handed to the Weibo app as a send Intent carrying the message's
 * text, picture and page, after which the callback hears onComplete; without the app it fails.
 */
package com.sina.weibo.sdk.openapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.share.WbShareCallback

class IWBAPI {
    fun registerApp(context: Context, authInfo: AuthInfo, listener: SdkListener) {
        if (isWBAppInstalled(context)) listener.onInitSuccess()
        else listener.onInitFailure(IllegalStateException("Weibo is not installed"))
    }

    fun shareMessage(activity: Activity, message: WeiboMultiMessage, clientOnly: Boolean, callback: WbShareCallback) {
        if (!isWBAppInstalled(activity)) {
            callback.onError(IllegalStateException("Weibo is not installed"))
            return
        }
        val intent = Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE)
            .putExtra("text", message.textObject?.text)
            .putExtra("imagePath", message.imageObject?.imagePath)
            .putExtra("imageData", message.imageObject?.imageData)
        message.mediaObject?.let {
            intent.putExtra("title", it.title).putExtra("description", it.description)
                .putExtra("actionUrl", it.actionUrl).putExtra("thumbData", it.thumbData)
        }
        activity.startActivity(intent)
        callback.onComplete()
    }

    private fun isWBAppInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(WEIBO_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private companion object {
        const val WEIBO_PACKAGE = "com.sina.weibo"
    }
}
