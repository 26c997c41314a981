/*
 * Stand-in for the QQ Open SDK's API object (com.tencent.tauth.Tencent), which no registry here
 * serves. A sign-in and sharing service is not rebuilt: the object is made, and it does nothing
 * more here.
 */
package welderex.hub

import android.content.Context

class TencentApi private constructor(val appId: String, val context: Context, val authority: String) {
    companion object {
        private var permissionGranted = false

        fun createInstance(appId: String, context: Context, authority: String): TencentApi? =
            TencentApi(appId, context, authority)

        fun setPermissionGranted(granted: Boolean) {
            permissionGranted = granted
        }
    }
}
