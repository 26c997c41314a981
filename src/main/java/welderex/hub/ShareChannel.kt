package welderex.hub

import android.app.Activity
import android.graphics.Bitmap

/**
 * A share channel (WeChat friends, WeChat moments, QQ). Each channel names its operations in its
 * own way, so every name is declared here; a channel that has no such operation does nothing, and
 * reports false where an answer is asked for.
 */
interface ShareChannel {
    /**
     * The only abstract member, so every channel must implement text sharing.
     */
    fun shareText(context: Activity, content: String)

    /**
     * This overload and the next differ only in the type of their last parameter, so a bare null
     * there is ambiguous and must be typed.
     */
    fun shareWebPage(context: Activity, title: String, url: String, summary: String?, imageUrl: String?) {}

    fun shareWebPage(context: Activity, title: String, url: String, description: String?, bitmap: Bitmap?) {}

    /**
     * Spelled with a lower-case "p", this is a separate method from shareWebPage; overriding one
     * leaves the other doing nothing.
     */
    fun shareWebpage(context: Activity, title: String, url: String, description: String?, bitmap: Bitmap?) {}

    fun shareWebPageWithBitmap(context: Activity, title: String, url: String, summary: String?, bitmap: Bitmap?) {}

    fun shareWebpageWithThumbPath(context: Activity, title: String, url: String, description: String?, thumbFilePath: String?) {}

    fun shareWebPageFromFile(context: Activity, title: String, url: String, description: String?, shareImagePath: String?) {}

    fun shareTextImage(context: Activity, bitmap: Bitmap?) {}

    fun shareImage(context: Activity, bitmap: Bitmap?) {}

    fun shareImageToWeChat(context: Activity, bitmap: Bitmap?) {}

    fun shareImageFile(context: Activity, shareImagePath: String) {}

    fun shareImageFromPath(context: Activity, shareImagePath: String) {}

    fun isShareReady(): Boolean = false

    /**
     * isWechatReady and isWeChatReady are separate methods, and each defaults to false on its own.
     */
    fun isWechatReady(): Boolean = false

    fun isWeChatReady(): Boolean = false

    fun canShareMiniProgram(): Boolean = false

    fun shareMiniProgram(
        webpageUrl: String?, title: String?, description: String?, bitmap: Bitmap?,
        appletId: String, path: String?, envVersion: String?
    ): Boolean = false

    fun shareMiniProgramUrl(appletId: String, path: String?, userName: String?): Boolean = false

    fun openMiniProgram(appletId: String, path: String?, envVersion: String?): Boolean = false

    fun launchMiniProgram(appletId: String, path: String?, envVersion: String?): Boolean = false

    fun openCustomerService(): Boolean = false

    fun showUnavailableTip(): Boolean = false
}
