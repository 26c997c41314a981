/*
 * Lays out two stacked containers, banners above apps, and then has PromotionManager fill both. It
 * uses the extra handler that PromotionManager already holds, so clicks go wherever that handler
 * was set.
 */
package com.welderex.framework.repo.operation.widget

import android.os.Bundle
import android.widget.FrameLayout
import com.welderex.framework.api.WelderexAppThreadApi
import com.welderex.framework.base.AppDispatcherActivity
import welderex.hub.PromotionManager

/**
 * The list of banner promotions and recommended apps, their clicks handled by the handler that
 * [PromotionManager.showPromotionList] set.
 */
class AppPromotionListActivity : AppDispatcherActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val banners = FrameLayout(this)
        val apps = FrameLayout(this)
        setContentView(android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            addView(banners)
            addView(apps)
        })
        // The containers are already in the layout before this task is handed to
        // WelderexAppThreadApi.
        WelderexAppThreadApi.executeTask {
            PromotionManager.showAppBannerPromotions2(this, banners, PromotionManager.getPromotionExtraHandler(), apps)
        }
    }
}
