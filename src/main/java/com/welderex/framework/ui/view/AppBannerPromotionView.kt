package com.welderex.framework.ui.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import welderex.hub.BannerLayoutListener
import welderex.hub.PromotionClickListener

/**
 * Banner promotions, one picture each, one under another; a tap on one is counted
 * ([PromotionClickListener]) and goes to the listener.
 */
class AppBannerPromotionView(private val activity: AppDispatcherActivity) : LinearLayout(activity) {
    /**
     * Null until set, so taps before then do nothing.
     */
    private var listener: OnBannerClickListener? = null
    private var promotions: List<AppPromotionInfo> = emptyList()

    interface OnBannerClickListener {
        fun onBannerClick(bannerView: ImageView, promotionInfo: AppPromotionInfo)
    }

    init {
        orientation = VERTICAL
    }

    fun setOnPromotionClickListener(listener: (View?, AppPromotionInfo?) -> Unit) {
        // Replaces any earlier listener.
        this.listener = PromotionClickListener(activity, listener)
    }

    fun setPromotions(list: List<AppPromotionInfo>) {
        promotions = list
        // Old banners go first, so each call replaces the list rather than adding to it.
        removeAllViews()
        for (info in list) {
            val imageView = ImageView(context)
            WelderexAppUiApi.loadFileImage(imageView, info.bannerFilePath, 0, true)
            imageView.setOnClickListener { listener?.onBannerClick(imageView, info) }
            addView(imageView)
        }
    }

    /** Sizes [container] to the first banner's picture once it is laid out. */
    fun attachContainer(container: ViewGroup) {
        // The listener gets the list as it is now and a later setPromotions doesn't reach it, so
        // call this after setPromotions.
        container.viewTreeObserver.addOnGlobalLayoutListener(BannerLayoutListener(container, promotions))
    }
}
