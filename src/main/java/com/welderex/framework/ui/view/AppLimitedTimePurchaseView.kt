package com.welderex.framework.ui.view

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.welderex.framework.repo.extension.setVisibleOrGone
import welderex.hub.DateUtils
import welderex.hub.PromotionManager

/**
 * The running limited-time offer's left time, over the screen, counting down each second while
 * shown and gone once the offer is over; a tap opens the offer.
 */
class AppLimitedTimePurchaseView(activity: FragmentActivity) : TextView(activity) {
    private val countDown = object : Runnable {
        override fun run() {
            val leftSeconds = PromotionManager.getLimitedPurchaseLeftTime(PromotionManager.getLimitedPurchaseNowNid())
            text = DateUtils.formatDuration(leftSeconds.toInt())
            setVisibleOrGone(leftSeconds > 0)
            // Reschedules only while time is left, so the loop stops by itself at 0; a negative
            // time hides the view too.
            if (leftSeconds > 0) postDelayed(this, 1000)
        }
    }

    init {
        setOnClickListener { PromotionManager.showLimitTimePurchaseActivity2(null, false) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The first tick runs at once, so the time shows on attach.
        countDown.run()
    }

    override fun onDetachedFromWindow() {
        // Without this, a re-attach would start a second loop beside the first.
        removeCallbacks(countDown)
        super.onDetachedFromWindow()
    }
}
