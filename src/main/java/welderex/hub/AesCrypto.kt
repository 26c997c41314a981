/*
 * Encrypts and decrypts UTF-8 strings with AES, using the raw UTF-8 bytes of a string key and
 * carrying ciphertext as Base64 text without padding or line breaks. Both methods return null for
 * null or empty input and for any exception, which they log first, so a caller cannot tell a bad
 * key from bad data.
 */
package welderex.hub

import android.util.Base64

import com.welderex.log.api.WelderexLogApi

import java.nio.charset.Charset

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@Suppress("MemberVisibilityCanBePrivate", "unused")
object AesCrypto {
    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"
    private const val ALGORITHM = "AES"
    private val CHARSET: Charset = Charset.forName("UTF-8")
    private val tag: String by lazy { AesCrypto::class.java.simpleName }

    fun encrypt(data: String?, key: String?): String? {
        if (data.isNullOrEmpty() || key.isNullOrEmpty()) {
            return null
        }
        return try {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // The key bytes go straight into the key spec, so the key must encode to 16, 24 or 32
            // bytes; any other length throws here and the method returns null.
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(CHARSET), ALGORITHM))
            Base64.encodeToString(cipher.doFinal(data.toByteArray(CHARSET)), Base64.NO_PADDING or Base64.NO_WRAP)
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
            null
        }
    }

    fun decrypt(data: String?, key: String?): String? {
        if (data.isNullOrEmpty() || key.isNullOrEmpty()) {
            return null
        }
        return try {
            // These flags must match the ones encrypt uses, so that its output decodes here.
            val base64 = Base64.decode(data, Base64.NO_PADDING or Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(CHARSET), ALGORITHM))
            String(cipher.doFinal(base64), CHARSET)
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
            null
        }
    }
}
