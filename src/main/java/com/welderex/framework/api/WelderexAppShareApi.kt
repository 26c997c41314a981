package com.welderex.framework.api

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import com.welderex.framework.base.AppBaseApplication
import welderex.hub.ShareDispatcher
import welderex.hub.ShareService

/**
 * The framework's share facade: whether the share apps are installed, and shares by channel
 * name ("wechat_friends", "wechat_moments", "qq", "qq_zone", "sina_weibo") through [ShareDispatcher],
 * and WeChat mini programs.
 */
class WelderexAppShareApi {
    companion object {
        fun isWechatInstalled(): Boolean = isInstalled("com.tencent.mm")

        fun isQQInstalled(): Boolean = isInstalled("com.tencent.mobileqq")

        fun isWeiboInstalled(): Boolean = isInstalled("com.sina.weibo")

        fun shareWebPage(channel: String, activity: Activity, title: String, url: String, desc: String?, bitmap: Bitmap?) =
            ShareDispatcher.shareLink(channel, activity, title, url, desc, bitmap)

        fun shareImage(channel: String, activity: Activity, bitmap: Bitmap?) =
            ShareDispatcher.shareBitmap(channel, activity, bitmap)

        /**
         * Opens the WeChat mini program [appletId] at [path] through [ShareService.openMiniProgram]:
         * [type] "release", "test"/"debug" or "preview"/"beta".
         */
        fun openApplets(appletId: String, path: String?, type: String?) {
            ShareService.openMiniProgram(appletId, path, type)
        }

        private fun isInstalled(packageName: String): Boolean = try {
            AppBaseApplication.getContext().packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
