/*
 * Sends content to WeChat through the WeChat open SDK. Images, text, web pages and mini-program
 * cards are each wrapped in their SDK object, placed in a WXMediaMessage and sent as a
 * SendMessageToWX request aimed at the timeline scene, while launchMiniProgram sends a
 * WXLaunchMiniProgram request instead. Each share or launch path first checks that WeChat is
 * installed and that AppResourceManager yields an API instance, showing a toast and stopping if
 * either is missing. The file-path entry points decode a bitmap and hand it to the bitmap-based
 * methods. The object keeps no mutable state, and buildTransaction stamps each request with a
 * fresh transaction string.
 */
package welderex.hub

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppShareApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

import java.io.IOException

object WeChatShareHelper : ShareChannel {

    /**
     * Edge length in pixels of the square image thumbnail; both dimensions are forced to 150, so a
     * 300x600 source becomes a distorted 150x150 thumbnail.
     */
    private const val THUMB_SIZE = 150

    /**
     * Log tag used when exceptions are caught in shareWebPage, shareMiniProgram and
     * shareImageFromPath; computed on first use.
     */
    private val tag by lazy {
        WeChatShareHelper::class.java.simpleName
    }

    override fun shareWebPageFromFile(
        context: Activity,
        title: String,
        url: String,
        description: String?,
        shareImagePath: String?
    ) {
        // A missing file or a decode failure leaves bitmap null, which makes shareWebPage fall
        // back to the logo thumbnail rather than abort.
        var bitmap: Bitmap? = null
        if (WelderexAppFileApi.isFileExist(shareImagePath)) {
            bitmap = try {
                BitmapFactory.decodeFile(shareImagePath)
            } catch (ignored: Exception) {
                null
            }
        }
        shareWebPage(context, title, url, description, bitmap)
    }

    override fun isWeChatReady(): Boolean {
        // Readiness depends only on obtaining the API instance; unlike the share methods, it does
        // not check whether WeChat is installed.
        return AppResourceManager.instance.initWechatApi2() != null
    }

    override fun shareImageToWeChat(context: Activity, bitmap: Bitmap?) {
        if (!WelderexAppShareApi.isWechatInstalled()) {
            WelderexAppUiApi.showToast(AppResources.Messages.wechatNotInstalled)
            return
        }
        val wechatApi = AppResourceManager.instance.initWechatApi2()
        if (wechatApi == null) {
            WelderexAppUiApi.showToast(AppResources.Messages.apiNotReady)
            return
        }
        // The checks run in a fixed order: installation, API instance, then the image, so a null
        // bitmap is only reported once WeChat itself is usable.
        if (bitmap == null) {
            WelderexAppUiApi.showToast(AppResources.Messages.imageUnavailable)
            return
        }
        //初始化一个WXImageObject对象
        val imageObject = WXImageObject(bitmap)
        //用WXImageObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage(imageObject)

        // The scaled thumbnail must be created before the next line recycles the source, since a
        // recycled bitmap can no longer be read; the caller's bitmap is unusable after this method
        // runs.
        val thumbBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true)
        bitmap.recycle()
        msg.thumbData = WelderexAppFileApi.getBitmapBytes(
            thumbBitmap,
            Bitmap.CompressFormat.PNG,
            true
        )
        val req = SendMessageToWX.Req().apply {
            //构造一个Req
            transaction = buildTransaction("img")
            //transaction字段用于唯一标识一个请求
            message = msg
            scene = SendMessageToWX.Req.WXSceneTimeline
            //表示发送给朋友圈
            userOpenId = getOpenId()
        }

        // The Boolean from sendReq is discarded, so the caller receives no signal of whether the
        // request was dispatched.
        wechatApi.sendReq(req)
    }

    override fun shareText(context: Activity, content: String) {
        if (!WelderexAppShareApi.isWechatInstalled()) {
            WelderexAppUiApi.showToast(AppResources.Messages.wechatNotInstalled)
            return
        }
        val wechatApi = AppResourceManager.instance.initWechatApi2()
        if (wechatApi == null) {
            WelderexAppUiApi.showToast(AppResources.Messages.apiNotReady)
            return
        }
        // isEmpty rejects only the zero-length string; whitespace-only content passes and is sent.
        if (content.isEmpty()) {
            WelderexAppUiApi.showToast(AppResources.Messages.contentEmpty)
            return
        }
        //初始化一个WXTextObject对象，填写分享的文本内容
        val textObj = WXTextObject().apply {
            text = content
        }

        //用WXTextObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage().apply {
            mediaObject = textObj
            // The same text also serves as the message description.
            description = content
        }

        //构造一个Req
        val req = SendMessageToWX.Req().apply {
            transaction = buildTransaction("text") //transaction字段用于唯一标识一个请求
            message = msg
            scene = SendMessageToWX.Req.WXSceneTimeline
            userOpenId = getOpenId()
        }

        wechatApi.sendReq(req)
    }

    override fun shareWebPage(
        context: Activity,
        title: String,
        url: String,
        description: String?,
        bitmap: Bitmap?
    ) {
        if (!WelderexAppShareApi.isWechatInstalled()) {
            WelderexAppUiApi.showToast(AppResources.Messages.wechatNotInstalled)
            return
        }
        val wechatApi = AppResourceManager.instance.initWechatApi2()
        if (wechatApi == null) {
            WelderexAppUiApi.showToast(AppResources.Messages.apiNotReady)
            return
        }
        // Only the title is required here; an empty url is not rejected, and a null description
        // becomes an empty string below.
        if (title.isEmpty()) {
            WelderexAppUiApi.showToast(AppResources.Messages.contentEmpty)
            return
        }
        //初始化一个WXWebpageObject对象
        val webpage = WXWebpageObject()
        //填写网页的 url
        webpage.webpageUrl = url
        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = description ?: ""

        try {
            if (bitmap == null) {
                // Without a caller bitmap, the thumbnail comes from a drawable whose resource id
                // is read through FrameworkPrefDelegate with a default of 0.
                val logoResId: Int by FrameworkPrefDelegate("0024", 0)
                msg.setThumbImage(
                    BitmapFactory.decodeResource(
                        AppBaseApplication.getApplication().resources, logoResId
                    )
                )
            } else {
                msg.setThumbImage(bitmap)
            }
        } catch (e: IOException) {
            // Only IOException is caught; the request is still sent afterwards, possibly without a
            // thumbnail.
            WelderexLogApi.exception(tag, e)
        }
        //构造一个Req
        val req = SendMessageToWX.Req().apply {
            transaction = buildTransaction("webpage")
            message = msg
            scene = SendMessageToWX.Req.WXSceneTimeline
        }
        wechatApi.sendReq(req)
    }

    override fun shareMiniProgram(
        webpageUrl: String?,
        title: String?,
        description: String?,
        bitmap: Bitmap?,
        appletId: String,
        path: String?,
        envVersion: String?,
    ): Boolean {
        if (!WelderexAppShareApi.isWechatInstalled()) {
            WelderexAppUiApi.showToast(AppResources.Messages.wechatNotInstalled)
            return false
        }

        val wechatApi = AppResourceManager.instance.initWechatApi2()
        if (wechatApi == null) {
            WelderexAppUiApi.showToast(AppResources.Messages.apiNotReady)
            return false
        }

        // Unlike shareWebPage, both title and description are required, and a null or empty value
        // in either stops the share with a toast.
        if (title.isNullOrEmpty() || description.isNullOrEmpty()) {
            WelderexAppUiApi.showToast(AppResources.Messages.contentEmpty)
            return false
        }

        val miniProgram = WXMiniProgramObject().apply {
            this.webpageUrl = webpageUrl
            this.userName = appletId
            this.path = path
            // Mapping: "preview" and "beta" give 2, "test" and "debug" give 1, "release" gives 0,
            // and null or any other string gives 1; for example "Release" differs in case, falls
            // to else and gets 1.
            when (envVersion) {
                "preview" -> this.miniprogramType = 2
                "beta" -> this.miniprogramType = 2
                "test" -> this.miniprogramType = 1
                "debug" -> this.miniprogramType = 1
                "release" -> this.miniprogramType = 0
                else -> this.miniprogramType = 1
            }
        }
        val msg = WXMediaMessage(miniProgram)
        msg.title = title
        msg.description = description

        try {
            if (bitmap == null) {
                val logoResId: Int by FrameworkPrefDelegate("0024", 0)
                msg.setThumbImage(
                    BitmapFactory.decodeResource(
                        AppBaseApplication.getApplication().resources, logoResId
                    )
                )
            } else {
                msg.setThumbImage(bitmap)
            }
        } catch (e: IOException) {
            WelderexLogApi.exception(tag, e)
        }
        val req = SendMessageToWX.Req().apply {
            transaction = buildTransaction("miniProgram")
            message = msg
            scene = SendMessageToWX.Req.WXSceneTimeline
        }
        // Returns the SDK's own result, so false means either a failed pre-check above or a
        // request the SDK did not dispatch.
        return wechatApi.sendReq(req)
    }

    override fun launchMiniProgram(appletId: String, path: String?, envVersion: String?): Boolean {
        if (!WelderexAppShareApi.isWechatInstalled()) {
            WelderexAppUiApi.showToast(AppResources.Messages.wechatNotInstalled)
            // Only this path records an event label, keyed "app_05_" with the applet id; the
            // missing-API path returns without one.
            EventReporter.instance.addLabel("app_05_", appletId)
            return false
        }

        val wechatApi = AppResourceManager.instance.initWechatApi2()
        if (wechatApi == null) {
            WelderexAppUiApi.showToast(AppResources.Messages.apiNotReady)
            return false
        }

        val req = WXLaunchMiniProgram.Req().apply {
            this.userName = appletId // 填小程序原始id
            this.path = path // 拉起小程序页面的可带参路径
            // Uses the same envVersion mapping as shareMiniProgram, with unknown or null values
            // falling back to 1.
            when (envVersion) {
                "preview" -> this.miniprogramType = 2
                "beta" -> this.miniprogramType = 2
                "test" -> this.miniprogramType = 1
                "debug" -> this.miniprogramType = 1
                "release" -> this.miniprogramType = 0
                else -> this.miniprogramType = 1
            }
        }

        return wechatApi.sendReq(req)
    }

    override fun shareImageFromPath(context: Activity, shareImagePath: String) {
        if (!WelderexAppShareApi.isWechatInstalled()) {
            WelderexAppUiApi.showToast(AppResources.Messages.wechatNotInstalled)
            return
        }
        val wechatApi = AppResourceManager.instance.initWechatApi2()
        if (wechatApi == null) {
            WelderexAppUiApi.showToast(AppResources.Messages.apiNotReady)
            return
        }
        // The existence check runs before decoding, so a bad path produces the imageUnavailable
        // toast instead of a decode attempt.
        if (!WelderexAppFileApi.isFileExist(shareImagePath)) {
            WelderexAppUiApi.showToast(AppResources.Messages.imageUnavailable)
            return
        }
        try {
            // decodeFile can return null for an unreadable image; shareImageToWeChat then shows
            // the imageUnavailable toast, repeating the installation and API checks first.
            val bitmap = BitmapFactory.decodeFile(shareImagePath)
            shareImageToWeChat(context, bitmap)
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
    }

    private fun buildTransaction(type: String?): String {
        // Appends the current millisecond time to the type; for example type "img" at time 12345
        // yields "img12345", and a null type yields "12345". Two requests of the same type in the
        // same millisecond get identical strings.
        return type?.let { "$it${System.currentTimeMillis()}" }?.toString()
            ?: System.currentTimeMillis().toString()
    }

    private fun getOpenId(): String? {
        // Always returns null, so the image and text requests carry a null userOpenId.
        return null
    }

    override fun showUnavailableTip(): Boolean {
        // Shows the unavailable tip and always reports false.
        WelderexAppUiApi.showToast(AppResources.Messages.unavailableTip)
        return false
    }
}
