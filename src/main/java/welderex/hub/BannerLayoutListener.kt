/*
 * Resizes a banner container once its first layout pass has finished, keeping the laid-out width
 * and setting the height from the proportions of the first promotion's banner image.
 */
package welderex.hub

import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import com.welderex.log.api.WelderexLogApi

/**
 * 布局完成后按第一张 banner 图片的比例重算容器尺寸
 */
class BannerLayoutListener(
    private val group: ViewGroup,
    private val list: List<AppPromotionInfo>,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // The listener is removed before resizing, so the layout pass that the new params request
        // does not run it again.
        group.viewTreeObserver.removeOnGlobalLayoutListener(this)
        try {
            val firstItem = list.first()
            val fileImageSize = WelderexAppUiApi.getFileImageSize(firstItem.bannerFilePath)
            val params = group.layoutParams
            if (fileImageSize != null) {
                params.width = group.width
                // Integer math keeps the image ratio: a 1080-wide group with an 800x200 image gets
                // height 1080*200/800 = 270.
                params.height = (group.width * fileImageSize.y / fileImageSize.x)
            } else {
                params.width = group.width
                // With no readable image size, a 4:1 ratio is used.
                params.height = (group.width / 4)
            }
            group.layoutParams = params
        } catch (e: Throwable) {
            WelderexLogApi.exception(PromotionManager.getTag(), e)
        }
    }
}
