/*
 * Stand-in for the Weibo SDK (not served by any registry here): a share's message, its text,
 * picture (a file or its bytes) and web page.
 */
package com.sina.weibo.sdk.api

class WeiboMultiMessage {
    var textObject: TextObject? = null
    var imageObject: ImageObject? = null
    var mediaObject: WebpageObject? = null
}

class TextObject {
    var text: String? = null
}

class ImageObject {
    var imagePath: String? = null
    var imageData: ByteArray? = null
}

class WebpageObject {
    var title: String? = null
    var description: String? = null
    var actionUrl: String? = null
    var thumbData: ByteArray? = null
}
