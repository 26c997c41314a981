/*
 * Builds a WeiboMultiMessage for each kind of share: text alone, an image by file path, or a web
 * page with the title as text and a PNG thumbnail. shareImage saves its bitmap to a file and goes
 * on through shareImageFile. shareWebPage turns a local file into a bitmap and goes on through
 * shareWebPageWithBitmap. Every message is sent through share with the one shareCallback.
 */
package welderex.hub

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.share.WbShareCallback
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppShareApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import java.io.File

/**
 * 微博分享: the Weibo channel, through the Weibo SDK that [AppResourceManager.initWeiboApi] sets
 * up. Like the QQ channel, each share checks that Weibo is installed, then the SDK handle, then
 * its content, and stops at the first failure with a toast.
 */
internal object SinaWeiboShare : ShareChannel {
    /**
     * Lazy, so the class name is looked up once, on first use.
     */
    private val tag: String by lazy { SinaWeiboShare::class.java.simpleName }

    private fun readyApi(): IWBAPI? {
        if (!WelderexAppShareApi.isWeiboInstalled()) {
            WelderexAppUiApi.showToast(R.string.no_weibo_client)
            return null
        }
        val api = AppResourceManager.instance.initWeiboApi()
        if (api == null) WelderexAppUiApi.showToast(R.string.share_weibo_failed)
        return api
    }

    /** [bitmap], or the app's logo when there is none, as PNG bytes. */
    private fun thumbData(bitmap: Bitmap?): ByteArray? {
        // The same pref key "0024" as QqZoneShare, with default 0. When no resource matches,
        // decodeResource gives null, so the thumbnail bytes are null.
        val logoResId: Int by FrameworkPrefDelegate("0024", 0)
        val thumb = bitmap ?: BitmapFactory.decodeResource(AppBaseApplication.getApplication().resources, logoResId)
        return thumb?.let { WelderexAppFileApi.getBitmapBytes(it, Bitmap.CompressFormat.PNG, false) }
    }

    /**
     * Every kind of message goes out with the same callback, so the success and failure toasts are
     * the same for all shares.
     */
    private fun share(context: Activity, api: IWBAPI, message: WeiboMultiMessage) =
        api.shareMessage(context, message, false, shareCallback)

    override fun shareText(context: Activity, content: String) {
        val api = readyApi() ?: return
        // Checked after readyApi, so a missing Weibo or SDK handle is reported before empty text.
        if (content.isEmpty()) {
            WelderexAppUiApi.showToast(R.string.check_params)
            return
        }
        share(context, api, WeiboMultiMessage().apply { textObject = TextObject().apply { text = content } })
    }

    override fun shareImage(context: Activity, bitmap: Bitmap?) {
        // Checked before anything else, so a null bitmap gives this toast even when Weibo is
        // missing; readyApi first runs in shareImageFile, after the save.
        if (bitmap == null) {
            WelderexAppUiApi.showToast(R.string.share_picture_empty_error)
            return
        }
        // The same fixed file QqZoneShare writes, so each image share replaces the last picture.
        val filePicturePath = WelderexAppFileApi.getFileStoragePath("image/") + "share_picture.png"
        BitmapHelper.saveBitmapAsPng(bitmap, filePicturePath)
        shareImageFile(context, filePicturePath)
    }

    override fun shareImageFile(context: Activity, shareImagePath: String) {
        val api = readyApi() ?: return
        // Only the file's existence is checked here, with no size limit as in the Qzone channel.
        if (!File(shareImagePath).exists()) {
            WelderexAppUiApi.showToast(R.string.share_picture_empty_error)
            return
        }
        share(context, api, WeiboMultiMessage().apply { imageObject = ImageObject().apply { imagePath = shareImagePath } })
    }

    override fun shareWebPageWithBitmap(context: Activity, title: String, url: String, summary: String?, bitmap: Bitmap?) {
        val api = readyApi() ?: return
        if (title.isEmpty()) {
            WelderexAppUiApi.showToast(R.string.check_params)
            return
        }
        val page = WebpageObject().apply {
            this.title = title
            description = summary ?: ""
            actionUrl = url
            // The right side calls this object's thumbData function, not the page's property, so
            // the thumbnail is the bitmap, or else the logo, as PNG bytes.
            thumbData = thumbData(bitmap)
        }
        share(context, api, WeiboMultiMessage().apply {
            // The title is sent again as the message text next to the page.
            textObject = TextObject().apply { text = title }
            mediaObject = page
        })
    }

    /** A local picture file is the page's thumbnail; any other address gives the app's logo. */
    override fun shareWebPage(context: Activity, title: String, url: String, summary: String?, imageUrl: String?) {
        // Only an existing local file is decoded, so a remote address gives null and the logo is
        // used. A file that is not an image also decodes to null.
        val picture = if (WelderexAppFileApi.isFileExist(imageUrl)) BitmapFactory.decodeFile(imageUrl) else null
        shareWebPageWithBitmap(context, title, url, summary, picture)
    }

    /**
     * Unlike readyApi, this skips the install check and shows no toast.
     */
    override fun isShareReady(): Boolean = AppResourceManager.instance.initWeiboApi() != null

    /**
     * Both results give a toast; only an error is also logged, with the exception's message.
     */
    private val shareCallback = object : WbShareCallback {
        override fun onComplete() {
            WelderexAppUiApi.showToast(R.string.share_success)
        }

        override fun onError(e: Exception?) {
            WelderexLogApi.error(tag, "onError() ${e?.message}")
            WelderexAppUiApi.showToast(R.string.share_weibo_failed)
        }
    }
}
