/*
 * Stand-in for the request module's native library (JNI), which can't be had here: the id that
 * the app's requests are encrypted under, its package name.
 */
package com.welderex.request.repo

import com.welderex.framework.base.AppBaseApplication

object AppRequestNativeApi {
    @JvmStatic
    fun getApkId(): String = AppBaseApplication.getContext().packageName
}
