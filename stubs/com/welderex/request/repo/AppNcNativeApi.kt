/*
 * Stand-in for the request module's native cipher (JNI), which can't be had here. A request's
 * data is sealed with AES (ECB, PKCS#5 padding) under the MD5 of the app's id and the request's
 * "ts" parameter, so the server, which knows both, can open it.
 */
package com.welderex.request.repo

import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AppNcNativeApi {
    private fun cipher(mode: Int, apkId: String, ts: String?): Cipher {
        val key = MessageDigest.getInstance("MD5").digest((apkId + (ts ?: "")).toByteArray(Charsets.UTF_8))
        return Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(mode, SecretKeySpec(key, "AES")) }
    }

    @JvmStatic
    fun encrypt(data: ByteArray, apkId: String, ts: String?): ByteArray? =
        try {
            cipher(Cipher.ENCRYPT_MODE, apkId, ts).doFinal(data)
        } catch (e: Exception) {
            null
        }

    /** The opened data; null when it wasn't sealed under this id and ts. */
    @JvmStatic
    fun decrypt(data: ByteArray, apkId: String, ts: String?): ByteArray? =
        try {
            cipher(Cipher.DECRYPT_MODE, apkId, ts).doFinal(data)
        } catch (e: Exception) {
            null
        }
}
