/*
 * Stand-in for the QQ Open SDK's API object (com.tencent.tauth.Tencent), which no registry here
 * serves. A sign-in and sharing service is not rebuilt: the object is made, takes the user's openid
 * and token, and has no user-info address to give. A share fails as it does on a device
 * without the QQ app.
 */
package welderex.hub

import android.app.Activity
import android.content.Context
import android.os.Bundle

class TencentApi private constructor() {
    fun setOpenId(openId: String?) {
    }

    fun setToken(accessToken: String?, expiresIn: String?) {
    }

    fun userInfoUrl(): String? = null

    fun shareToQQ(activity: Activity, params: Bundle, listener: QqListener) {
        listener.onError(QqError("QQ is not installed", -6))
    }

    companion object {
        fun createInstance(appId: String, context: Context, authority: String): TencentApi? = TencentApi()

        /** The SDK's own consent switch; there is nothing for it to switch here. */
        fun setPermissionGranted(granted: Boolean) {
        }
    }
}
