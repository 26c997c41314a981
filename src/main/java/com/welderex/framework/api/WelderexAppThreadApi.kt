package com.welderex.framework.api

import android.os.Looper

/**
 * The framework's thread facade.
 */
object WelderexAppThreadApi {
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
