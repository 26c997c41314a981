/*
 * Passes "notice_data", the nid and a flag that is true for a null, empty or "0" state to
 * PromotionManager.saveNoticeData.
 */
package welderex.hub

import com.welderex.framework.base.AppDispatcherActivity

internal class SaveNoticeDataCoroutine(
    private val activity: AppDispatcherActivity,
    private val nid: String,
    private val state: String?,
) {
    operator fun invoke() {
        PromotionManager.saveNoticeData(activity, "notice_data", nid, state.isNullOrEmpty() || state == "0")
    }
}
