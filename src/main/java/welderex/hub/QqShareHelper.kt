/*
 * Implements ShareChannel by filling Bundles with request keys and handing them to the API object
 * returned by AppResourceManager.instance.initQQApi2(), with one shared callback that turns
 * results into log lines and toasts. Each sending path checks in order that the client is
 * installed, that the API object exists and that the required input is present, and it stops with
 * a toast at the first failure. Bitmaps are saved as PNG to one fixed path, share_picture.png
 * under the image/ storage folder, so each share overwrites the previous file. shareTextImage and
 * shareWebPageWithBitmap save there and then delegate to shareImageFile and shareWebPage, while
 * the mini-program methods only toast and return false.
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
 * QQ分享帮助类
 */
internal object QqShareHelper : ShareChannel {
    /**
     * The lazy delegate computes the simple class name once, and both the size check and the
     * callback use it as their log tag.
     */
    private val tag: String by lazy { QqShareHelper::class.java.simpleName }

    /**
     * QQ分享接口
     */
    override fun shareWebPage(context: Activity, title: String, url: String, summary: String?, imageUrl: String?) {
        if (!WelderexAppShareApi.isQQInstalled()) {
            WelderexAppUiApi.showToast(R.string.no_qq_client)
            return
        }
        val api = AppResourceManager.instance.initQQApi2()
        api ?: run {
            WelderexAppUiApi.showToast(R.string.share_qq_failed)
            return
        }
        if (title.isEmpty()) {
            WelderexAppUiApi.showToast(R.string.check_params)
            return
        }
        val bundle = Bundle()
        bundle.putInt("req_type", 1)
        bundle.putString("title", title)
        // 分享内容的描述
        bundle.putString("summary", summary ?: "")
        // 分享完绑定的跳转链接
        bundle.putString("targetUrl", url)

        if (imageUrl.isNullOrEmpty() || imageUrl.contains("android_asset")) {
            // 没有可用的图片地址时，用默认 logo 生成本地分享图片
            val logoResId: Int by FrameworkPrefDelegate("0024", 0)
            val bitmap = BitmapFactory.decodeResource(AppBaseApplication.getContext().getResources(), logoResId)
            // This is the same fixed path used by the other methods, so it overwrites any earlier
            // share image.
            val filePicturePath = WelderexAppFileApi.getFileStoragePath("image/") + "share_picture.png"
            BitmapHelper.saveBitmapAsPng(bitmap, filePicturePath)
            bundle.putString("imageUrl", filePicturePath)
        } else {
            bundle.putString("imageUrl", imageUrl)
        }
        // The app name is read through the application context, not through
        // the caller's Activity.
        bundle.putString("appName", AppBaseApplication.getContext().getString(R.string.app_name))
        bundle.putInt("cflag", 2)
        // The outcome is reported only through shareCallback's toasts and logs, not by a return
        // value.
        api.shareToQQ(context, bundle, shareCallback)
    }

    /**
     * QQ分享接口
     */
    override fun shareTextImage(context: Activity, bitmap: Bitmap?) {
        // Here the bitmap check comes first, and the install and API checks run later inside
        // shareImageFile, after the file is written.
        if (bitmap == null) {
            WelderexAppUiApi.showToast(R.string.share_picture_empty_error)
            return
        }
        val filePicturePath = WelderexAppFileApi.getFileStoragePath("image/") + "share_picture.png"
        BitmapHelper.saveBitmapAsPng(bitmap, filePicturePath)
        this.shareImageFile(context, filePicturePath)
    }

    /**
     * QQ分享接口
     */
    override fun shareText(context: Activity, content: String) {
        if (!WelderexAppShareApi.isQQInstalled()) {
            WelderexAppUiApi.showToast(R.string.no_qq_client)
            return
        }
        val api = AppResourceManager.instance.initQQApi2()
        api ?: run {
            WelderexAppUiApi.showToast(R.string.share_qq_failed)
            return
        }
        if (content.isEmpty()) {
            WelderexAppUiApi.showToast(R.string.check_params)
            return
        }
        // Even with valid content, this only shows the no_qq_share_image_text toast, and nothing
        // is passed to api.
        WelderexAppUiApi.showToast(R.string.no_qq_share_image_text)
    }

    /**
     * QQ分享接口
     */
    override fun shareWebPageWithBitmap(
        context: Activity,
        title: String,
        url: String,
        summary: String?,
        bitmap: Bitmap?
    ) {
        if (!WelderexAppShareApi.isQQInstalled()) {
            WelderexAppUiApi.showToast(R.string.no_qq_client)
            return
        }
        val api = AppResourceManager.instance.initQQApi2()
        api ?: run {
            WelderexAppUiApi.showToast(R.string.share_qq_failed)
            return
        }
        if (title.isEmpty()) {
            WelderexAppUiApi.showToast(R.string.check_params)
            return
        }
        // The local var allows a smart cast and lets the logo fallback replace a null parameter.
        var bitmapCopy = bitmap
        if (bitmapCopy == null) {
            val logoResId: Int by FrameworkPrefDelegate("0024", 0)
            bitmapCopy = BitmapFactory.decodeResource(AppBaseApplication.getContext().getResources(), logoResId)
        }
        val filePicturePath = WelderexAppFileApi.getFileStoragePath("image/") + "share_picture.png"
        // If decoding also yields null, no file is written, but the path is still passed on, and
        // shareWebPage sends it as imageUrl because it is non-empty and lacks android_asset.
        bitmapCopy?.let { BitmapHelper.saveBitmapAsPng(it, filePicturePath) }
        // shareWebPage repeats the install, API and title checks before sending.
        this.shareWebPage(context, title, url, summary, filePicturePath)
    }

    /**
     * QQ分享接口
     */
    override fun shareImageFile(context: Activity, shareImagePath: String) {
        if (!WelderexAppShareApi.isQQInstalled()) {
            WelderexAppUiApi.showToast(R.string.no_qq_client)
            return
        }
        val api = AppResourceManager.instance.initQQApi2()
        api ?: run {
            WelderexAppUiApi.showToast(R.string.share_qq_failed)
            return
        }
        val file = File(shareImagePath)
        // A missing file, for example when saving failed in shareTextImage, ends here with the
        // empty-picture toast.
        if (!file.exists()) {
            WelderexAppUiApi.showToast(R.string.share_picture_empty_error)
            return
        }
        // The limit is 5 * 1024 * 1024 = 5,242,880 bytes, so a file of exactly that size is
        // rejected and one byte smaller is sent.
        if (file.length() >= 5 * 1024 * 1024) {
            WelderexLogApi.error(tag, "SHARE_IMAGE_TOO_LARGE_ERROR")
            WelderexAppUiApi.showToast(R.string.share_qq_failed)
            return
        }
        val params = Bundle()
        // 本地分享图片的路径
        params.putString("imageLocalUrl", shareImagePath)
        params.putString("appName", AppBaseApplication.getContext().getString(R.string.app_name))
        // req_type 5 here, against 1 in shareWebPage, is the only request-type difference between
        // the two Bundles sent through shareToQQ.
        params.putInt("req_type", 5)
        params.putInt("cflag", 2)
        api.shareToQQ(context, params, shareCallback)
    }

    /**
     * 能否调起客户端
     */
    override fun isShareReady(): Boolean {
        // Readiness only checks that initQQApi2() returns non-null, not that the client is
        // installed, and each call invokes initQQApi2 again.
        return AppResourceManager.instance.initQQApi2() != null
    }

    override fun canShareMiniProgram(): Boolean {
        WelderexAppUiApi.showToast(R.string.no_qq_share_image_text)
        return false
    }

    override fun shareMiniProgram(
        title: String?,
        summary: String?,
        imageUrl: String?,
        bitmap: Bitmap?,
        appletId: String,
        path: String?,
        userName: String?
    ): Boolean {
        WelderexAppUiApi.showToast(R.string.no_qq_share_image_text)
        return false;
    }

    override fun shareMiniProgramUrl(appletId: String, path: String?, userName: String?): Boolean {
        WelderexAppUiApi.showToast(R.string.no_qq_share_image_text)
        return false
    }

    /**
     * A single listener serves every share, logs each outcome at error level, and shows no toast
     * for onWarning.
     */
    private val shareCallback: QqListener = object : QqListener {
        override fun onComplete(obj: Any?) {
            WelderexLogApi.error(tag, "onComplete() $obj")
            WelderexAppUiApi.showToast(R.string.share_success)
        }

        override fun onError(error: QqError?) {
            // A null error prints "null" for both fields, while the failure toast is still shown.
            WelderexLogApi.error(tag, "onError() errorCode=${error?.errorCode} errorMessage=${error?.errorMessage}")
            WelderexAppUiApi.showToast(R.string.share_qq_failed)
        }

        override fun onCancel() {
            WelderexLogApi.error(tag, "onCancel()")
            WelderexAppUiApi.showToast(R.string.share_cancel)
        }

        override fun onWarning(code: Int) {
            WelderexLogApi.error(tag, "onWarning() $code")
        }
    }
}
