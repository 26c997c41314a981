/*
 * Stand-in for the framework's native key library (a JNI library that can't be had here). Each
 * key is made at random on first use and kept in the app's private preferences, so data that the
 * app encrypts with it can be read back after a restart.
 */
package com.welderex.framework.repo.config

import android.content.Context
import com.welderex.framework.base.AppBaseApplication
import java.security.SecureRandom

object AppNativeApi {
    private const val KEY_LENGTH = 16
    private const val ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

    /** The key of the account backup and of the framework's encrypted records. */
    @JvmStatic
    fun h(): String = key("h")

    /** The key that the app database's token is sealed with. */
    @JvmStatic
    fun d(): String = key("d")

    @Synchronized
    private fun key(name: String): String {
        val prefs = AppBaseApplication.getContext()
            .getSharedPreferences("com_welderex_native", Context.MODE_PRIVATE)
        prefs.getString(name, null)?.let { return it }
        val random = SecureRandom()
        val key = String(CharArray(KEY_LENGTH) { ALPHABET[random.nextInt(ALPHABET.length)] })
        prefs.edit().putString(name, key).apply()
        return key
    }
}
