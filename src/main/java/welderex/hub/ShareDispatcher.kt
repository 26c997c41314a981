/*
 * Routes share requests by channel string to the matching platform helper. Each share method first
 * records a label through EventReporter, then dispatches, and shows an "unsupported" toast for any
 * unknown channel. The label is recorded even in that case. isChannelAvailable uses the same five
 * channel strings and returns false for anything else. A few thin wrappers pass WeChat
 * mini-program and customer-service calls to ShareService. The file also holds a 64-symbol codec
 * between Long and String built on one private character table, where each character stands for
 * six bits.
 */
package welderex.hub

import android.app.Activity
import android.graphics.Bitmap
import com.welderex.framework.api.WelderexAppUiApi

/**
 * 分享分发器
 *
 * 根据分享渠道分发到对应的平台分享方法
 */
object ShareDispatcher {

    /**
     * 判断分享渠道是否可用
     */
    fun isChannelAvailable(shareChannel: String): Boolean {
        // Each channel asks its own helper. Both WeChat channels are checked separately, through
        // ShareService and WeChatShareHelper.
        return when (shareChannel) {
            "wechat_friends" -> ShareService.isWechatReady()
            "wechat_moments" -> WeChatShareHelper.isWeChatReady()
            "qq" -> QqShareHelper.isShareReady()
            "qq_zone" -> QqZoneShare.isShareReady()
            "sina_weibo" -> SinaWeiboShare.isShareReady()
            else -> false
        }
    }

    /**
     * 分享文本内容
     */
    fun shareText(shareChannel: String, context: Activity, content: String) {
        // The mapped channel code is recorded before dispatch, so unsupported channels are counted
        // too.
        EventReporter.instance.addLabel(ShareChannelCodes.mapShareChannel(shareChannel))
        when (shareChannel) {
            "wechat_friends" -> ShareService.shareText(context, content)
            "wechat_moments" -> WeChatShareHelper.shareText(context, content)
            "qq" -> QqShareHelper.shareText(context, content)
            "qq_zone" -> QqZoneShare.shareText(context, content)
            "sina_weibo" -> SinaWeiboShare.shareText(context, content)
            else -> WelderexAppUiApi.showToast(AppResources.Messages.shareChannelUnsupported)
        }
    }

    /**
     * 分享图片（Bitmap）
     */
    fun shareBitmap(shareChannel: String, context: Activity, bitmap: Bitmap?) {
        // A null bitmap is passed on unchanged, and each helper decides how to handle it.
        EventReporter.instance.addLabel(ShareChannelCodes.mapShareChannel(shareChannel))
        when (shareChannel) {
            "wechat_friends" -> ShareService.shareImage(context, bitmap)
            "wechat_moments" -> WeChatShareHelper.shareImageToWeChat(context, bitmap)
            "qq" -> QqShareHelper.shareTextImage(context, bitmap)
            "qq_zone" -> QqZoneShare.shareImage(context, bitmap)
            "sina_weibo" -> SinaWeiboShare.shareImage(context, bitmap)
            else -> WelderexAppUiApi.showToast(AppResources.Messages.shareChannelUnsupported)
        }
    }

    /**
     * 分享图片（文件路径）
     */
    fun shareImageFile(shareChannel: String, context: Activity, shareImagePath: String) {
        EventReporter.instance.addLabel(ShareChannelCodes.mapShareChannel(shareChannel))
        when (shareChannel) {
            "wechat_friends" -> ShareService.shareImageFile(context, shareImagePath)
            "wechat_moments" -> WeChatShareHelper.shareImageFromPath(context, shareImagePath)
            "qq" -> QqShareHelper.shareImageFile(context, shareImagePath)
            "qq_zone" -> QqZoneShare.shareImageFile(context, shareImagePath)
            "sina_weibo" -> SinaWeiboShare.shareImageFile(context, shareImagePath)
            else -> WelderexAppUiApi.showToast(AppResources.Messages.shareChannelUnsupported)
        }
    }

    /**
     * 分享链接
     */
    fun shareLink(shareChannel: String, context: Activity, title: String, url: String, desc: String?, thumb: Bitmap? = null) {
        EventReporter.instance.addLabel(ShareChannelCodes.mapShareChannel(shareChannel))
        // The thumbnail defaults to null when the caller omits it.
        when (shareChannel) {
            "wechat_friends" -> ShareService.shareWebpage(context, title, url, desc, thumb)
            "wechat_moments" -> WeChatShareHelper.shareWebPage(context, title, url, desc, thumb)
            "qq" -> QqShareHelper.shareWebPageWithBitmap(context, title, url, desc, thumb)
            "qq_zone" -> QqZoneShare.shareWebPageWithBitmap(context, title, url, desc, thumb)
            "sina_weibo" -> SinaWeiboShare.shareWebPageWithBitmap(context, title, url, desc, thumb)
            else -> WelderexAppUiApi.showToast(AppResources.Messages.shareChannelUnsupported)
        }
    }

    /**
     * 分享链接（带图片URL）
     */
    fun shareLinkWithImageUrl(shareChannel: String, context: Activity, title: String, url: String, desc: String?, imageUrl: String? = null) {
        EventReporter.instance.addLabel(ShareChannelCodes.mapShareChannel(shareChannel))
        // Unlike shareLink, this passes an image URL or path string instead of a Bitmap.
        when (shareChannel) {
            "wechat_friends" -> ShareService.shareWebpageWithThumbPath(context, title, url, desc, imageUrl)
            "wechat_moments" -> WeChatShareHelper.shareWebPageFromFile(context, title, url, desc, imageUrl)
            "qq" -> QqShareHelper.shareWebPage(context, title, url, desc, imageUrl)
            "qq_zone" -> QqZoneShare.shareWebPage(context, title, url, desc, imageUrl)
            "sina_weibo" -> SinaWeiboShare.shareWebPage(context, title, url, desc, imageUrl)
            else -> WelderexAppUiApi.showToast(AppResources.Messages.shareChannelUnsupported)
        }
    }

    fun openApplet(title: String?, description: String?, webpageUrl: String?, thumbnail: Bitmap?,
                   appletId: String, appletPath: String?, miniProgramType: String?): Boolean {
        // The arguments are reordered to suit ShareService, and its result is returned unchanged.
        return ShareService.shareMiniProgram(webpageUrl, title, description, thumbnail, appletId, appletPath, miniProgramType)
    }

    /**
     * Returns whatever ShareService.openCustomerService reports.
     */
    fun isWechatReady(): Boolean = ShareService.openCustomerService()

    fun hasApplet(appletId: String, userName: String?, path: String?): Boolean {
        // Returns ShareService.openMiniProgram's result for the given applet id, user name and
        // path.
        return ShareService.openMiniProgram(appletId, userName, path)
    }

    // === 64 进制编码解码 ===

    private val charTable: CharArray by lazy {
        // Position in this array is the six-bit digit value (0 to 63). encodeToString and
        // decodeToLong must share it, or encoded strings will not decode.
        charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'N', 'b', 'c', 'F', 'e', 'f', 'g', 'h', 'G', 'j',
            'x', 'l', 'V', 'n', 'o', 'p', 'S', 'r', 's', 'J',
            'u', 'v', 'w', 'k', 'y', 'z', 'A', 'B', 'Y', 'D',
            'E', 'd', 'i', 'H', 'I', 't', 'K', 'L', 'M', 'a',
            'O', 'P', 'Q', 'R', 'q', 'T', 'U', 'm', 'W', 'X',
            'C', 'Z', '_', '-'
        )
    }

    /**
     * Long 转字符串编码
     */
    fun encodeToString(value: Long): String {
        // 64 slots are more than a Long can need, since 64 bits take at most 11 six-bit digits.
        var pos = 64
        val buffer = CharArray(pos)
        var l = value
        // do-while so that zero still produces one digit, the table entry at index 0.
        do {
            // Fills from the end, least significant digit first. For 130, which is 2×64+2, the
            // first digit written is the entry at index 2, then l becomes 2 and another index-2
            // entry is written, and then l is 0.
            buffer[--pos] = charTable[(l and 63L).toInt()]
        } while (((l ushr 6).also { l = it }) != 0L)
        return String(buffer, pos, 64 - pos)
    }

    /**
     * 字符串解码为 Long
     */
    fun decodeToLong(decompStr: String): Long {
        var len = 0L
        // Each character's weight comes from its distance from the end of the string, so the
        // rightmost character is digit 0.
        for (i in decompStr.length - 1 downTo 0) {
            // A character not in the table adds nothing, so it acts as a zero digit.
            for (j in charTable.indices) {
                if (decompStr[i] == charTable[j]) {
                    // For strings longer than 11 characters the shift reaches 64 or more, and
                    // Kotlin's shl then uses only the low six bits of the count.
                    len += j.toLong() shl ((decompStr.length - 1 - i) * 6)
                }
            }
        }
        return len
    }
}
