/*
 * Stand-in for the QQ Open SDK's API object (com.tencent.tauth.Tencent), which no registry here
 * serves. A sign-in and sharing service is not rebuilt: the object is made, and it does nothing
 * more here.
 */
package welderex.hub

import android.content.Context

class TencentApi private constructor() {
    companion object {
        fun createInstance(appId: String, context: Context, authority: String): TencentApi? = TencentApi()

        /** The SDK's own consent switch; there is nothing for it to switch here. */
        fun setPermissionGranted(granted: Boolean) {
        }
    }
}
