/*
 * Click action bound to one promotion banner. It logs info's nid, passes the nid to
 * PromotionStore.save and adds an "app_04_" label, which is empty when nid is null. It then
 * delegates to PromotionManager.handlePromotionClick with the possibly null onClick.
 */
package welderex.hub

import android.view.View
import android.widget.ImageView
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import com.welderex.log.api.WelderexLogApi

// ===== 推广应用入口 =====
internal class PromotionBannerClickLambda(
    private val info: AppPromotionInfo,
    private val activity: AppDispatcherActivity,
    private val view: ImageView,
    private val onClick: ((View?, AppPromotionInfo?) -> Unit)?,
) {
    operator fun invoke(it: View) {
        WelderexLogApi.nLog("${PromotionManager.getTag()}->updatePromotionClickTimes() nid=${info.nid}")
        PromotionStore.save(info.nid)
        EventReporter.instance.addLabel("app_04_", info.nid ?: "")
        PromotionManager.handlePromotionClick(activity, view, info, onClick)
    }
}
