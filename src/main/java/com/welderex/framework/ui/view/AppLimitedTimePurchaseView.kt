package com.welderex.framework.ui.view

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import welderex.hub.PromotionManager

/**
 * The running limited-time offer's left time, over the screen; a tap opens the offer.
 */
class AppLimitedTimePurchaseView(activity: FragmentActivity) : TextView(activity) {
    init {
        setOnClickListener { PromotionManager.showLimitTimePurchaseActivity2(null, false) }
    }
}
