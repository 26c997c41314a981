/*
 * Handles taps on a banner view. For the tapped promotion it logs the click, saves its nid through
 * PromotionStore and adds an "app_04_" label, then hands the banner view, promotion and caller's
 * callback to PromotionManager.handlePromotionClick. Recording runs before that hand-off, so the
 * click is stored whatever the handling then does.
 */
package welderex.hub

import android.view.View
import android.widget.ImageView
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import com.welderex.framework.ui.view.AppBannerPromotionView
import com.welderex.log.api.WelderexLogApi

/**
 * [PromotionClickListener]
 * 1. 广告横幅的点击处理
 */
class PromotionClickListener(
    private val activity: AppDispatcherActivity,
    private val listener: (View?, AppPromotionInfo?) -> Unit,
) : AppBannerPromotionView.OnBannerClickListener {

    override fun onBannerClick(bannerView: ImageView, promotionInfo: AppPromotionInfo) {
        WelderexLogApi.nLog("${PromotionManager.getTag()}->updatePromotionClickTimes() nid=${promotionInfo.nid}")
        PromotionStore.save(promotionInfo.nid)
        // A null nid is still reported, as an empty label value.
        EventReporter.instance.addLabel("app_04_", promotionInfo.nid ?: "")

        PromotionManager.handlePromotionClick(activity, bannerView, promotionInfo, listener)
    }

}
