/*
 * Stand-in for the QQ Open SDK's API object (com.tencent.tauth.Tencent), which no registry here
 * serves. A sign-in and sharing service is not rebuilt: the object is made, takes the user's openid
 * and token, and has no user-info address to give. A share to QQ or Qzone is handed to the QQ app
 * (its package, com.tencent.mobileqq) as a send Intent carrying the share's bundle, and the listener
 * hears onComplete; on a device without the QQ app it fails.
 */
package welderex.hub

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

class TencentApi private constructor() {
    /**
     * Discards its arguments, unlike Tencent, which keeps them for later calls.
     */
    fun setOpenId(openId: String?) {
    }

    fun setToken(accessToken: String?, expiresIn: String?) {
    }

    fun userInfoUrl(): String? = null

    fun shareToQQ(activity: Activity, params: Bundle, listener: QqListener) = handToQq(activity, params, listener)

    fun shareToQzone(activity: Activity, params: Bundle, listener: QqListener) = handToQq(activity, params, listener)

    private fun handToQq(activity: Activity, params: Bundle, listener: QqListener) {
        try {
            activity.packageManager.getPackageInfo(QQ_PACKAGE, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            listener.onError(QqError("QQ is not installed", -6))
            return
        }
        activity.startActivity(Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).putExtras(params))
        // Reported at once, before QQ has shared anything.
        listener.onComplete(null)
    }

    companion object {
        private const val QQ_PACKAGE = "com.tencent.mobileqq"

        fun createInstance(appId: String, context: Context, authority: String): TencentApi? = TencentApi()

        /** The SDK's own consent switch; there is nothing for it to switch here. */
        fun setPermissionGranted(granted: Boolean) {
        }
    }
}
