/*
 * Click handler for promotion text that can be passed wherever a (View) -> Unit lambda is
 * expected. It records the click the same way as the banner listener, then passes the text view
 * given at construction, the promotion and an optional callback to
 * PromotionManager.handlePromotionClick.
 */
package welderex.hub

import android.view.View
import android.widget.TextView
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import com.welderex.log.api.WelderexLogApi

/**
 * [PromotionTextClickListener]
 * 1. 推广文字的点击处理
 */
class PromotionTextClickListener(
    private val info: AppPromotionInfo,
    private val activity: AppDispatcherActivity,
    private val textView: TextView,
    private val listener: ((View?, AppPromotionInfo?) -> Unit)?,
) : (View) -> Unit {

    private fun handleClick(
        it: View,
    ) {
        WelderexLogApi.nLog("${PromotionManager.getTag()}->updatePromotionClickTimes() nid=${info.nid}")
        PromotionStore.save(info.nid)
        EventReporter.instance.addLabel("app_04_", info.nid ?: "")

        // Unlike in the banner listener, listener may be null here.
        PromotionManager.handlePromotionClick(activity, textView, info, listener)
    }

    override fun invoke(it: View) {
        handleClick(it)
    }

}
