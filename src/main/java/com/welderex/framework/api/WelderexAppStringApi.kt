package com.welderex.framework.api

import welderex.hub.StringUtils
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.StandardCharsets

/**
 * The framework's string facade: hands on to the hub's string helpers.
 */
class WelderexAppStringApi {
    companion object {
        fun trimHtmlTag(text: String?): String? = StringUtils.stripHtmlTags(text)

        fun getMD5String(text: String?): String? = StringUtils.md5(text)

        fun getMD5String(bytes: ByteArray): String? = StringUtils.digestMd5(bytes)

        /** The bytes as UTF-8 text; null when they are null or not valid UTF-8. */
        fun getSafeString(bytes: ByteArray?): String? = try {
            bytes?.let { StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(it)).toString() }
        } catch (e: CharacterCodingException) {
            null
        }
    

        fun isNumber(s: String): Boolean = StringUtils.isNumeric(s)

        /** The HTML text as styled text; empty for null. */
        fun text2Html(text: String?): CharSequence = StringUtils.fromHtml(text)
    }
}
