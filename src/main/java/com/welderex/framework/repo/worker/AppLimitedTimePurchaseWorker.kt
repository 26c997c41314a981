package com.welderex.framework.repo.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import welderex.hub.PromotionManager

/** At a limited-time offer's show time: starts its countdown, gets its coupon and shows it. */
class AppLimitedTimePurchaseWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        // Returns success whatever loading does, so WorkManager never retries this work.
        PromotionManager.loadPromotionsInBackground(true)
        return Result.success()
    }
}
