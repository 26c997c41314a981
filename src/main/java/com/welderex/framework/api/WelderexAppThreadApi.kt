package com.welderex.framework.api

import android.os.Looper

/**
 * The framework's thread facade.
 */
object WelderexAppThreadApi {
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    private val executor = java.util.concurrent.Executors.newCachedThreadPool()

    /** Runs [task] on a background thread. */
    fun executeTask(task: () -> Unit) {
        executor.execute(task)
    }
}
