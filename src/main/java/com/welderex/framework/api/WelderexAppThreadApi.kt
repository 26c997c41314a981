package com.welderex.framework.api

import android.os.Looper
import welderex.hub.TaskScheduler

/**
 * The framework's thread facade.
 */
object WelderexAppThreadApi {
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Runs [task] on the app's thread pool. */
    fun executeTask(task: () -> Unit) = TaskScheduler.execute2(task)

    /** Runs the worker once after [delay], replacing any of its runs still waiting. */
    fun executeDelayUniqueTask(workerClass: Class<out androidx.work.ListenableWorker>, delay: Long, timeUnit: java.util.concurrent.TimeUnit) =
        TaskScheduler.executeDelayUniqueTask2(workerClass, delay, timeUnit)
}
