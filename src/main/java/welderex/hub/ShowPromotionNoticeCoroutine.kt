/*
 * Calls PromotionManager.showPromotionPageDialog for nid with null as its third argument and a
 * flag that is true when state is null, empty or "0".
 */
package welderex.hub

import com.welderex.framework.base.AppDispatcherActivity

internal class ShowPromotionNoticeCoroutine(
    private val activity: AppDispatcherActivity,
    private val nid: String,
    private val state: String?,
) {
    operator fun invoke() {
        PromotionManager.showPromotionPageDialog(activity, nid, null, state.isNullOrEmpty() || state == "0")
    }
}
