/*
 * Stand-in for the app's Qzone share channel, which is not in the first commit and would share
 * through the QQ Open SDK (not served here). A sharing service is not rebuilt: the channel is
 * never ready and every share fails as it does on a device without the QQ app.
 */
package welderex.hub

import android.app.Activity
import android.graphics.Bitmap
import com.welderex.framework.api.WelderexAppUiApi

object QqZoneShare {
    fun isShareReady(): Boolean = false

    fun shareText(context: Activity, content: String) = notInstalled()

    fun shareImage(context: Activity, bitmap: Bitmap?) = notInstalled()

    fun shareImageFile(context: Activity, shareImagePath: String) = notInstalled()

    fun shareWebPageWithBitmap(context: Activity, title: String, url: String, summary: String?, bitmap: Bitmap?) = notInstalled()

    fun shareWebPage(context: Activity, title: String, url: String, summary: String?, imageUrl: String?) = notInstalled()

    private fun notInstalled() = WelderexAppUiApi.showToast(R.string.no_qq_client)
}
