/*
 * Handles a tap on a promotion banner. It logs the promotion's nid, passes that nid to
 * PromotionStore.save and adds an "app_04_" label to EventReporter. It then hands the activity,
 * banner view, promotion and caller's onClick to PromotionManager.handlePromotionClick.
 */
package welderex.hub

import android.view.View
import android.widget.ImageView
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import com.welderex.framework.ui.view.AppBannerPromotionView
import com.welderex.log.api.WelderexLogApi

// ===== 推广应用入口 =====
class BannerClickListener(
    private val activity: AppDispatcherActivity,
    private val onClick: (View?, AppPromotionInfo?) -> Unit,
) : AppBannerPromotionView.OnBannerClickListener {
    override fun onBannerClick(bannerView: ImageView, promotionInfo: AppPromotionInfo) {
        WelderexLogApi.nLog("${PromotionManager.getTag()}->updatePromotionClickTimes() nid=${promotionInfo.nid}")
        PromotionStore.save(promotionInfo.nid)
        // A null nid is reported with an empty string as the label value.
        EventReporter.instance.addLabel("app_04_", promotionInfo.nid ?: "")
        PromotionManager.handlePromotionClick(activity, bannerView, promotionInfo, onClick)
    }
}
