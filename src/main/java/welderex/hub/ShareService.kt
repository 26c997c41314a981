/*
 * Sends content to WeChat through the SDK API object obtained from AppResourceManager. Each public
 * operation runs the same guard chain in order (WeChat installed, SDK API available, then an input
 * check), shows a toast and stops at the first failure, and otherwise builds an SDK request and
 * sends it. Message shares all target the chat-session scene. When no bitmap is given, the
 * thumbnail falls back to a logo resource whose id is read from a preference. The file-path
 * variants decode the file and hand the bitmap to the bitmap variants, and the Boolean operations
 * return false on a guard failure or otherwise the SDK's send result.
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
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.io.IOException

object ShareService : ShareChannel {

    /**
     * This is the log tag for decoding and thumbnail failures, computed once on first use.
     */
    private val TAG: String by lazy { ShareService::class.java.simpleName }
    
    override fun shareText(context: Activity, content: String) {
        if (!WelderexAppShareApi.Companion.isWechatInstalled()) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.wechat_not_installed)
            return
        }
        
        // The API object is fetched on every call rather than cached, and a null result means no
        // request can be sent.
        val api = AppResourceManager.instance.initWechatApi2()
        if (api == null) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.wechat_api_unavailable)
            return
        }
        
        if (content.isEmpty()) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.share_content_empty)
            return
        }
        
        val textObj = WXTextObject()
        textObj.text = content
        
        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        msg.description = content
        
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("text")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        req.userOpenId = getUserOpenId()
        api.sendReq(req)
    }
    
    override fun shareWebpage(
        context: Activity,
        title: String,
        url: String,
        description: String?,
        bitmap: Bitmap?
    ) {
        if (!WelderexAppShareApi.Companion.isWechatInstalled()) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.wechat_not_installed)
            return
        }
        
        val api = AppResourceManager.instance.initWechatApi2()
        if (api == null) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.wechat_api_unavailable)
            return
        }
        
        // Only the title is required: the url passes through unchecked and a null description
        // becomes an empty string.
        if (title.isEmpty()) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.share_content_empty)
            return
        }
        
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = description ?: ""
        
        try {
            if (bitmap == null) {
                // The logo resource id is read through a local preference delegate, with 0 as the
                // default when nothing is stored.
                val logoResId by FrameworkPrefDelegate("0024", 0)
                msg.setThumbImage(
                    BitmapFactory.decodeResource(
                        AppBaseApplication.getInstance().resources,
                        logoResId
                    )
                )
            } else {
                msg.setThumbImage(bitmap)
            }
        } catch (e: IOException) {
            // After logging, the request is still built and sent.
            WelderexLogApi.exception(TAG, e)
        }
        
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)
    }
    
    override fun shareWebpageWithThumbPath(
        context: Activity,
        title: String,
        url: String,
        description: String?,
        thumbFilePath: String?
    ) {
        // A missing path, a thrown decode error or an undecodable file all yield a null bitmap,
        // which shareWebpage replaces with the logo thumbnail.
        val bitmap = if (WelderexAppFileApi.isFileExist(thumbFilePath)) {
            try {
                BitmapFactory.decodeFile(thumbFilePath)
            } catch (ignore: Exception) {
                null
            }
        } else {
            null
        }
        
        shareWebpage(context, title, url, description, bitmap)
    }
    
    /**
     * This checks only that the SDK API can be obtained, not that WeChat is installed, unlike the
     * share operations.
     */
    override fun isWechatReady(): Boolean = AppResourceManager.instance.initWechatApi2() != null

    override fun shareImage(context: Activity, bitmap: Bitmap?) {
        if (!WelderexAppShareApi.Companion.isWechatInstalled()) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.wechat_not_installed)
            return
        }
        
        val api = AppResourceManager.instance.initWechatApi2()
        if (api == null) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.wechat_api_unavailable)
            return
        }
        
        if (bitmap == null) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.share_image_not_found)
            return
        }
        
        val imageObj = WXImageObject(bitmap)
        val msg = WXMediaMessage(imageObj)
        
        // The full bitmap goes into the image object, while a 150x150 PNG copy is encoded as the
        // thumbnail data. The source bitmap is recycled after scaling, so callers must not use it
        // afterwards.
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
        bitmap.recycle()
        msg.thumbData = WelderexAppFileApi.getBitmapBytes(scaledBitmap, Bitmap.CompressFormat.PNG, true)
        
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        req.userOpenId = getUserOpenId()
        api.sendReq(req)
    }
    
    override fun shareImageFile(context: Activity, shareImagePath: String) {
        if (!WelderexAppShareApi.Companion.isWechatInstalled()) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.wechat_not_installed)
            return
        }
        
        // The guards run before the file is read, so nothing is decoded when sharing is
        // impossible; shareImage repeats the installed and API checks.
        if (AppResourceManager.instance.initWechatApi2() == null) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.wechat_api_unavailable)
            return
        }
        
        if (!WelderexAppFileApi.isFileExist(shareImagePath)) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.share_image_not_found)
            return
        }
        
        try {
            // decodeFile returns null for data it cannot decode, and shareImage turns that into
            // the image-not-found toast.
            val bitmap = BitmapFactory.decodeFile(shareImagePath)
            shareImage(context, bitmap)
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
    }
    
    override fun shareMiniProgram(
        webpageUrl: String?,
        title: String?,
        description: String?,
        bitmap: Bitmap?,
        appletId: String,
        path: String?,
        envVersion: String?
    ): Boolean {
        if (!WelderexAppShareApi.Companion.isWechatInstalled()) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.wechat_not_installed)
            return false
        }
        
        val api = AppResourceManager.instance.initWechatApi2()
        if (api == null) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.wechat_api_unavailable)
            return false
        }
        
        // Unlike webpage sharing, this requires both a non-empty title and a non-empty
        // description.
        if (title.isNullOrEmpty() || description.isNullOrEmpty()) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.share_content_empty)
            return false
        }
        
        val miniProgram = WXMiniProgramObject()
        miniProgram.webpageUrl = webpageUrl
        miniProgram.userName = appletId
        miniProgram.path = path
        // The environment name maps to the mini-program type: "preview" or "beta" give 2, "test"
        // or "debug" give 1, and "release" gives 0. A null or any other value falls back to 1, so
        // "prod", for example, yields 1.
        miniProgram.miniprogramType = when (envVersion) {
            "preview", "beta" -> 2
            "test", "debug" -> 1
            "release" -> 0
            else -> 1
        }
        
        val msg = WXMediaMessage(miniProgram)
        msg.title = title
        msg.description = description
        
        try {
            if (bitmap == null) {
                val logoResId by FrameworkPrefDelegate("0024", 0)
                msg.setThumbImage(
                    BitmapFactory.decodeResource(
                        AppBaseApplication.getInstance().resources,
                        logoResId
                    )
                )
            } else {
                msg.setThumbImage(bitmap)
            }
        } catch (e: IOException) {
            WelderexLogApi.exception(TAG, e)
        }
        
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("miniProgram")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        return api.sendReq(req)
    }
    
    override fun openMiniProgram(
        appletId: String,
        path: String?,
        envVersion: String?
    ): Boolean {
        if (!WelderexAppShareApi.Companion.isWechatInstalled()) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.wechat_not_installed)
            // This is the only failure path here that records a report label, and it carries the
            // applet id.
            EventReporter.instance.addLabel("app_05_", appletId)
            return false
        }
        
        val api = AppResourceManager.instance.initWechatApi2()
        if (api == null) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.wechat_api_unavailable)
            return false
        }
        
        val req = WXLaunchMiniProgram.Req()
        req.userName = appletId
        req.path = path
        // This uses the same environment-to-type mapping as shareMiniProgram, including the
        // fallback to 1.
        req.miniprogramType = when (envVersion) {
            "preview", "beta" -> 2
            "test", "debug" -> 1
            "release" -> 0
            else -> 1
        }
        
        return api.sendReq(req)
    }
    
    override fun openCustomerService(): Boolean {
        if (!WelderexAppShareApi.Companion.isWechatInstalled()) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.wechat_not_installed)
            EventReporter.instance.addLabel("app_06")
            return false
        }
        
        val api = AppResourceManager.instance.initWechatApi2()
        if (api == null) {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.customer_service_unavailable)
            return false
        }
        
        var success = false
        // 打开客服会话所需的最低微信 API 版本
        if (api.wxAppSupportAPI >= 671090490) {
            // The corp id and chat URL come from preferences, and the shown defaults are used when
            // no value is stored.
            val corpId by FrameworkPrefDelegate("006780", "YOUR_CORP_ID")
            val wxUrl by FrameworkPrefDelegate("006781", "https://work.weixin.qq.com/kfid/YOUR_KF_ID")
            val req = WXOpenCustomerServiceChat.Req()
            req.corpId = corpId
            req.url = wxUrl
            success = api.sendReq(req)
        } else {
            WelderexAppUiApi.Companion.showToast(AppResources.Messages.wechat_version_unsupported)
        }
        
        return success
    }
    
    /**
     * The transaction id is the type prefix followed by the current epoch milliseconds, for
     * example "img" and then the millisecond digits. A null type gives the digits alone, but every
     * caller here passes a prefix.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) {
            System.currentTimeMillis().toString()
        } else {
            type + System.currentTimeMillis()
        }
    }
    
    /**
     * This returns null in every case, so the requests that set userOpenId leave it unset.
     */
    private fun getUserOpenId(): String? {
        return null
    }
}
