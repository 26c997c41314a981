/*
 * Resizes a promotion banner container once, on its first global layout pass. The container's
 * height is set from the first promotion's banner image size so the image keeps its aspect ratio
 * at the current width, or to a quarter of the width when no size comes back. Any failure, such as
 * an empty list, is logged instead of thrown.
 */
package welderex.hub

import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import com.welderex.log.api.WelderexLogApi

/**
 * [PromotionBannerLayoutListener]
 * 1. 设置广告横幅的尺寸
 */
class PromotionBannerLayoutListener(
    private val group: ViewGroup,
    private val list: List<AppPromotionInfo>
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Unregistered first because setting layoutParams below requests another layout, which
        // would otherwise call this listener again.
        group.viewTreeObserver.removeOnGlobalLayoutListener(this)

        try {
            val info = list.first()
            WelderexAppUiApi.getFileImageSize(info.bannerFilePath)?.let {
                group.layoutParams.let { params ->
                    params.width = group.width
                    // Keeps the image ratio, e.g. width 1080 with a 750x300 image gives
                    // 1080*300/750 = 432.
                    params.height = group.width * it.y / it.x /* 计算出整个ViewGroup的大小*/
                    group.layoutParams = params
                }
            } ?: group.layoutParams.let { params ->
                params.width = group.width
                // Fallback 4:1 shape, e.g. 1080 wide gives 270 high.
                params.height = group.width / 4
                group.layoutParams = params
            }
        } catch (e: Throwable) {
            WelderexLogApi.exception(PromotionManager.getTag(), e)
        }
    }

}
