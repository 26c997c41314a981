/*
 * Stand-in for the QQ Open SDK's API object (com.tencent.tauth.Tencent), which no registry here
 * serves. A sign-in and sharing service is not rebuilt: the object is made and keeps the user's
 * openid and token; it has no user-info address to give. A share fails as it does on a device
 * without the QQ app.
 */
package welderex.hub

import android.app.Activity
import android.content.Context
import android.os.Bundle

class TencentApi private constructor() {
    private var openId: String? = null
    private var accessToken: String? = null

    fun setOpenId(openId: String?) {
        this.openId = openId
    }

    fun setToken(accessToken: String?, expiresIn: String?) {
        this.accessToken = accessToken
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
