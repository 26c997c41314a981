package com.welderex.framework.repo.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import welderex.hub.PromotionManager

/** Shortly before a limited-time offer ends: shows it once more, as a reminder. */
class AppLimitedTimeCountDownWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        // A worker has no activity, so null; it always reports success, so WorkManager never
        // retries.
        PromotionManager.showLimitTimePurchaseActivity2(null, true)
        return Result.success()
    }
}
