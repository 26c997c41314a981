/*
 * Each Qzone share first goes through readyApi, which checks the install and gets the SDK handle,
 * then checks its own content. Web page shares send a bundle with req_type 1 and a picture path or
 * address. Image shares save or take a local file and send its path with req_type 5. Every share
 * answers through the one shareCallback, which turns the result into a toast. A text share only
 * tells the user, by toast, that it is not supported.
 */
package welderex.hub

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppShareApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import java.io.File

/**
 * QQ空间分享: the Qzone channel. It shares through the QQ SDK's Qzone share, with the checks,
 * bundle and picture file of [QqShareHelper]; like QQ, it shares no plain text.
 */
internal object QqZoneShare : ShareChannel {
    /**
     * Lazy, so the class name is looked up once, on first use.
     */
    private val tag: String by lazy { QqZoneShare::class.java.simpleName }

    /** The SDK handle when QQ is installed and the SDK is set up; otherwise null, after its toast. */
    private fun readyApi(): TencentApi? {
        // Install is checked before the SDK handle, so a missing QQ shows only the no-client toast
        // and the SDK is not asked.
        if (!WelderexAppShareApi.isQQInstalled()) {
            WelderexAppUiApi.showToast(R.string.no_qq_client)
            return null
        }
        val api = AppResourceManager.instance.initQQApi2()
        if (api == null) WelderexAppUiApi.showToast(R.string.share_qq_failed)
        return api
    }

    /** Saves [bitmap], or the app's logo when there is none, as the share picture, and gives its path. */
    private fun savePicture(bitmap: Bitmap?): String {
        // Read through the framework pref delegate under key "0024" with default 0. When no
        // resource matches, decodeResource gives null, nothing is written, and the path is still
        // returned.
        val logoResId: Int by FrameworkPrefDelegate("0024", 0)
        val picture = bitmap ?: BitmapFactory.decodeResource(AppBaseApplication.getApplication().resources, logoResId)
        // A fixed file name in the image folder, so each share replaces the last picture;
        // SinaWeiboShare writes this same file in shareImage.
        val filePicturePath = WelderexAppFileApi.getFileStoragePath("image/") + "share_picture.png"
        picture?.let { BitmapHelper.saveBitmapAsPng(it, filePicturePath) }
        return filePicturePath
    }

    override fun shareWebPage(context: Activity, title: String, url: String, summary: String?, imageUrl: String?) {
        val api = readyApi() ?: return
        // Checked after readyApi, so a missing QQ or SDK handle is reported before an empty title.
        if (title.isEmpty()) {
            WelderexAppUiApi.showToast(R.string.check_params)
            return
        }
        val bundle = Bundle()
        bundle.putInt("req_type", 1)
        bundle.putString("title", title)
        bundle.putString("summary", summary ?: "")
        // The page address goes in as given; only the title is checked for emptiness.
        bundle.putString("targetUrl", url)
        // An asset or missing picture is replaced by the logo, as QQ's share does.
        bundle.putString("imageUrl", if (imageUrl.isNullOrEmpty() || imageUrl.contains("android_asset")) savePicture(null) else imageUrl)
        bundle.putString("appName", AppBaseApplication.getApplication().getString(R.string.app_name))
        api.shareToQzone(context, bundle, shareCallback)
    }

    override fun shareWebPageWithBitmap(context: Activity, title: String, url: String, summary: String?, bitmap: Bitmap?) {
        // Checked here so a missing QQ stops before any picture is saved. shareWebPage then runs
        // readyApi again, and the saved local path is passed as imageUrl and kept as it stands.
        readyApi() ?: return
        shareWebPage(context, title, url, summary, savePicture(bitmap))
    }

    override fun shareText(context: Activity, content: String) {
        readyApi() ?: return
        // Called after readyApi, so with QQ missing the user sees the no-client toast rather than
        // this one.
        WelderexAppUiApi.showToast(R.string.no_qq_share_image_text)
    }

    override fun shareImage(context: Activity, bitmap: Bitmap?) {
        // Checked before readyApi, so a null bitmap gives the empty-picture toast even when QQ is
        // missing.
        if (bitmap == null) {
            WelderexAppUiApi.showToast(R.string.share_picture_empty_error)
            return
        }
        shareImageFile(context, savePicture(bitmap))
    }

    override fun shareImageFile(context: Activity, shareImagePath: String) {
        val api = readyApi() ?: return
        val file = File(shareImagePath)
        if (!file.exists()) {
            WelderexAppUiApi.showToast(R.string.share_picture_empty_error)
            return
        }
        // 5 * 1024 * 1024 is 5,242,880 bytes; a file of that size or larger is logged and refused
        // with the general failure toast.
        if (file.length() >= 5 * 1024 * 1024) {
            WelderexLogApi.error(tag, "SHARE_IMAGE_TOO_LARGE_ERROR")
            WelderexAppUiApi.showToast(R.string.share_qq_failed)
            return
        }
        val params = Bundle()
        params.putString("imageLocalUrl", shareImagePath)
        params.putString("appName", AppBaseApplication.getApplication().getString(R.string.app_name))
        params.putInt("req_type", 5)
        api.shareToQzone(context, params, shareCallback)
    }

    /**
     * Unlike readyApi, this skips the install check and shows no toast.
     */
    override fun isShareReady(): Boolean = AppResourceManager.instance.initQQApi2() != null

    /**
     * One listener shared by every Qzone share. Complete, error and cancel each show a toast; a
     * warning is only logged.
     */
    private val shareCallback: QqListener = object : QqListener {
        override fun onComplete(response: Any?) {
            WelderexAppUiApi.showToast(R.string.share_success)
        }

        override fun onError(error: QqError?) {
            WelderexLogApi.error(tag, "onError() errorCode=${error?.errorCode} errorMessage=${error?.errorMessage}")
            WelderexAppUiApi.showToast(R.string.share_qq_failed)
        }

        override fun onCancel() {
            WelderexAppUiApi.showToast(R.string.share_cancel)
        }

        override fun onWarning(state: Int) {
            WelderexLogApi.error(tag, "onWarning() $state")
        }
    }
}
