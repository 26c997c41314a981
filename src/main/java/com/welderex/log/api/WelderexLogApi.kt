package com.welderex.log.api

import android.util.Log
import com.welderex.framework.repo.config.AppNativeApi
import welderex.hub.AesCrypto

/**
 * The framework's log: every level goes to `android.util.Log` under the framework's tag, or the
 * caller's where it gives one.
 */
object WelderexLogApi {

    private const val TAG = "Welderex"

    /** Normal flow. */
    fun nLog(msg: String) {
        // Same level as iLog.
        Log.i(TAG, msg)
    }

    fun dLog(msg: String) {
        Log.d(TAG, msg)
    }

    fun eLog(msg: String) {
        Log.e(TAG, msg)
    }

    fun wLog(msg: String) {
        Log.w(TAG, msg)
    }

    fun iLog(msg: String) {
        Log.i(TAG, msg)
    }

    /** Network requests and their answers. */
    fun uLog(msg: String) {
        Log.v(TAG, msg)
    }

    /** Failures that the app can't recover from. */
    fun fLog(msg: String) {
        // Depending on system settings, Log.wtf can end the process rather than only log.
        Log.wtf(TAG, msg)
    }

    fun debug(tag: String?, msg: String) {
        Log.d(tag ?: TAG, msg)
    }

    fun info(tag: String?, msg: String) {
        Log.i(tag ?: TAG, msg)
    }

    fun error(tag: String?, msg: String?) {
        // Log rejects a null message, so null is logged as an empty line.
        Log.e(tag ?: TAG, msg ?: "")
    }

    /**
     * Java gets exception(tag, exception) and exception(exception) besides the full form.
     */
    @JvmOverloads
    fun exception(tag: String? = null, exception: Throwable, msg: String? = null) {
        // Without msg, the exception's toString is the message; the stack trace is logged either
        // way.
        Log.e(tag ?: TAG, msg ?: exception.toString(), exception)
    }

    /** Encrypts a record with the framework's key; null when it can't. */
    fun encrypt(data: String): String? = AesCrypto.encrypt(data, AppNativeApi.h())

    fun decrypt(data: String?): String? = AesCrypto.decrypt(data, AppNativeApi.h())

    /** Encrypts [data] with [key]; "" when it can't. */
    fun encrypt(data: String, key: String): String = AesCrypto.encrypt(data, key) ?: ""

    fun decrypt(data: String, key: String): String? = AesCrypto.decrypt(data, key)
}
