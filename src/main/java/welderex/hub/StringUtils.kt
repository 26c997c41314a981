/*
 * Stateless string helpers kept in a companion object. They cover Base64 over UTF-8 text without
 * padding or line wraps, MD5 hex digests and HmacSHA1 signatures, and regex checks for allowed
 * characters and punctuation. Also included are HTML parsing and tag stripping, full-width to
 * half-width conversion and an SVG fill recolor. Most helpers answer null input with "", null or
 * false instead of throwing, and several catch and log exceptions under the shared lazy tag. md5
 * builds on digestMd5, which formats its result through toHexString.
 */
package welderex.hub

import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.util.Base64
import com.welderex.log.api.WelderexLogApi
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.regex.Pattern
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * [StringUtils]
 * 1. 字符串工具类
 * 2. base64编码和解码
 */
class StringUtils {

    companion object {

        /**
         * 解码base64.
         */
        @Throws(UnsupportedEncodingException::class)
        fun decodeBase64(value: String?): String {
            // Null or empty input returns "" without decoding; malformed Base64 still throws from
            // Base64.decode.
            return when (value.isNullOrEmpty()) {
                true -> ""
                else -> String(Base64.decode(value!!, Base64.NO_PADDING or Base64.NO_WRAP), Charset.forName("UTF-8"))
            }
        }

        /**
         * 解码base64.
         */
        @Throws(UnsupportedEncodingException::class)
        fun decodeBase64Bytes(bs: ByteArray?): String {
            // Same contract as decodeBase64, for Base64 text already held as bytes.
            return when (bs == null || bs.isEmpty()) {
                true -> ""
                else -> String(Base64.decode(bs, Base64.NO_PADDING or Base64.NO_WRAP), Charset.forName("UTF-8"))
            }
        }

        /**
         * 编码base64.
         */
        fun encodeBase64(s: String?): String {
            // Output has no "=" padding and no newlines, e.g. "ab" gives "YWI" rather than "YWI=".
            return when (s.isNullOrEmpty()) {
                true -> ""
                else -> s!!.toByteArray(Charsets.UTF_8).let {
                    String(Base64.encode(it, Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)
                }
            }
        }

        /**
         * 编码base64.
         */
        fun encodeBase64Bytes(bs: ByteArray?): String {
            return when (bs == null || bs.isEmpty()) {
                true -> ""
                else -> String(Base64.encode(bs, Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)
            }
        }

        /**
         * MD5 digest.
         */
        fun md5(s: String?): String? {
            // An empty string gives null, not the digest of zero bytes.
            return when (s.isNullOrEmpty()) {
                true -> null
                else -> s!!.toByteArray(Charsets.UTF_8).let { digestMd5(it) }
            }
        }

        /**
         * MD5 digest.
         */
        fun digestMd5(bytes: ByteArray): String? {
            return try {
                MessageDigest.getInstance("MD5").let { messageDigest ->
                    messageDigest.update(bytes)
                    // The 16-byte digest becomes 32 lowercase hex characters.
                    messageDigest.digest().let { toHexString(it) }
                }
            } catch (e: NoSuchAlgorithmException) {
                WelderexLogApi.exception(tag, e)
                null
            }
        }

        /**
         * bytes to UTF8字符串.
         */
        fun bytesToUtf8(bs: ByteArray?): String? {
            // Null comes back only for null input; invalid UTF-8 bytes are replaced rather than
            // reported.
            bs ?: return null

            var s: String? = null
            try {
                s = String(bs, Charsets.UTF_8)
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
            return s
        }

        /**
         * HmacSHA1签名，结果为base64。
         */
        fun hmacSha1(data: String, key: String): String? {
            try {
                val secret = Mac.getInstance("HmacSHA1").apply {
                    this.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA1"))
                }
                val data_bytes = data.toByteArray(Charsets.UTF_8)
                // Only NO_WRAP is set, so unlike the Base64 helpers above this keeps padding: the
                // 20-byte HMAC becomes 28 characters ending in one "=".
                val code = Base64.encode(secret.doFinal(data_bytes), Base64.NO_WRAP)
                return String(code, Charsets.UTF_8)
            } catch (e: NoSuchAlgorithmException) {
                WelderexLogApi.exception(tag, e)
            } catch (e: InvalidKeyException) {
                WelderexLogApi.exception(tag, e)
            }
            // Reached only when the algorithm or key is rejected.
            return null
        }

        /**
         * 是否为中文标点符号.
         */
        fun isChinesePunctuation(character: Char?, closingOnly: Boolean): Boolean {
            character ?: return false

            // closingOnly drops the opening marks such as （ 《 【 “ ‘ and ￥, keeping closing
            // brackets, quotes and trailing punctuation.
            val reg = when (closingOnly) {
                true -> "^[）〉》」』﹃﹄〕…—～﹏、】，。？！：；”’]*$"
                else -> "^[（）〈〉《》「」『』﹃﹄〔〕…—～﹏￥、【】，。？！：；“”‘’]*$"
            }
            var b = false

            try {
                val pattern = Pattern.compile(reg)
                val matcher = pattern.matcher(character.toString())
                // The input is a single character, so this is true only for a character in the
                // set, e.g. '。' true and 'a' false.
                b = matcher.matches()
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
            return b
        }

        /**
         * 是否只包含允许的字符，不允许出现其他字符或者汉字。
         */
        fun matchesAllowedChars(
            s: String?,
            allowLetters: Boolean = true,
            allowDigits: Boolean = true,
            allowSymbols: Boolean = true
        ): Boolean {
            s ?: return false

            var pattern: Pattern? = null
            when {
                // Branches are tried in order and the first true one picks the pattern; every
                // pattern accepts a-zA-Z, so the flags decide spaces, digits and symbols.
                allowLetters && allowDigits && allowSymbols -> /* 空格 */
                    pattern = Pattern.compile("^[a-zA-Z\\d-/.!@#\$%^&*)(+={}\\[\\]\",'<>~·`?:;|… ]+$")

                allowDigits && allowSymbols ->
                    pattern = Pattern.compile("^[a-zA-Z\\d-/.!@#\$%^&*)(+={}\\[\\]\",'<>~·`?:;|…]+$")

                allowLetters && allowSymbols ->
                    pattern = Pattern.compile("^[a-zA-Z-/.!@#\$%^&*)(+={}\\[\\]\",'<>~·`?:;|… ]+$")

                allowLetters && allowDigits ->
                    pattern = Pattern.compile("^[\\da-zA-Z ]+$")

                allowLetters ->
                    pattern = Pattern.compile("^[a-zA-Z ]+$")

                allowDigits ->
                    pattern = Pattern.compile("^[\\da-zA-Z]+$")

                allowSymbols ->
                    pattern = Pattern.compile("^[a-zA-Z-/.!@#\$%^&*)(+={}\\[\\]\",'<>~·`?:;|…]+$")

                else ->
                    pattern = Pattern.compile("^[a-zA-Z]+$")
            }

            // Each pattern needs one or more characters, so an empty string is false.
            return pattern!!.matcher(s).matches()
        }

        /**
         * 字符串为数字.
         */
        fun isNumeric(s: String?): Boolean {
            s ?: return false

            // Digits and minus signs only: "-12" true, "1.5" false, "" false.
            val pattern = Pattern.compile("[-\\d]+")
            return pattern.matcher(s).matches()
        }

        /**
         * 是否匹配标点符号.
         */
        fun isPunctuation(s: String?): Boolean {
            s ?: return false

            var flag = false
            try {
                // matches() needs the whole string to be one Unicode punctuation character, so ","
                // is true and ",," false.
                val p = Pattern.compile("\\p{P}")
                val m = p.matcher(s)
                flag = m.matches()
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
            return flag
        }

        /**
         * 将 HTML 转化成为合适的格式.
         */
        fun fromHtml(
            s: String?,
            getter: Html.ImageGetter? = null,
            handler: Html.TagHandler? = null
        ): Spanned {
            return when (s.isNullOrEmpty()) {
                true -> SpannableString("")
                else -> when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    true -> Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY, getter, handler)
                    else -> Html.fromHtml(s, getter, handler)
                }
            }
        }

        /**
         * 转为半角的函数
         */
        fun toHalfWidth(input: String): String {
            val c = input.toCharArray()
            val le = c.size

            for (i in 0 until le) {
                // Example: '！' (65281) minus 65248 gives '!' (33); the ideographic space 12288
                // becomes ' ', and all other characters stay as they are.
                if (c[i].code == 12288) { /* 全角空格为12288, 半角空格为32 */
                    c[i] = ' '
                } else if (c[i].code in 65281..65374) { /* 其他字符半角(33~126)与全角(65281~65374)相差65248 */
                    c[i] = (c[i].code - 65248).toChar()
                }
            }
            return String(c)
        }

        /**
         * 字节数组转为十六进制字符串
         */
        fun toHexString(byteArray: ByteArray): String {
            val hex = StringBuilder()
            for (b in byteArray) {
                // Masking with 0xFF maps negative bytes to 0..255, e.g. -1 gives "ff" not
                // "ffffffff"; single digits get a leading zero so each byte takes two characters.
                val temp = Integer.toHexString(b.toInt() and 0xFF)
                if (temp.length == 1) {
                    hex.append('0')
                    hex.append(temp)
                } else {
                    hex.append(temp)
                }
            }

            return hex.toString()
        }

        /**
         * 去掉html标签
         */
        fun stripHtmlTags(s: String?): String? {
            if (s.isNullOrEmpty()) {
                // Null and empty input come back unchanged.
                return s
            }

            // Removes everything from a < to the next >, e.g. "<b>Hi</b> " becomes "Hi" after
            // trim; a lone < with no > stays.
            val p = Pattern.compile("<[^>]+>")
            return p.matcher(s!!).replaceAll("").trim()
        }

        /**
         * recolor svg
         */
        fun recolorSvg(s: String?): String? {
            if (s.isNullOrEmpty())
                return s

            val sb = StringBuffer()

            //匹配<path *
            val pattern = Pattern.compile("(<path.+?fill=\"#).+?\"")
            // In each <path …fill="#…" the colour value is replaced by E4504F while group 1 keeps
            // the prefix; the lazy .+? stops at the first quote, and since . skips newlines a tag
            // split across lines is not matched.
            val matcher = pattern.matcher(s!!)

            while (matcher.find()) {
                matcher.appendReplacement(sb, "${matcher.group(1) ?: ""}E4504F\"")
            }
            matcher.appendTail(sb)
            // After recoloring, <rect and <line tags are removed up to their first >; closing tags
            // such as </rect> start with </ and are left in place.
            return sb.toString().replace(Regex("<((rect)|(line))\\b.+?>"), "")
        }

        /**
         * 去除空白字符
         */
        fun removeWhitespace(str: String) = str.replace("\\s*".toRegex(), "")

        /**
         * 是英文字母
         */
        fun isLetter(c: Char): Boolean = c in 'A'..'Z' || c in 'a'..'z'

        // ***********************************************************************************
        //                 以下是模块基本信息
        // ***********************************************************************************
        private val tag by lazy { StringUtils::class.java.simpleName }

    }

}
