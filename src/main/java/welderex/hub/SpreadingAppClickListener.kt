/*
 * Handles a long press in the spreading-app list. Every item with download progress above zero is
 * reset to zero and redrawn. If the pressed entry has a package name, 2 is stored under "0053_"
 * plus that name, the entry is redrawn, and the app is opened through the market API. A callback
 * writes download progress back into that entry and redraws its row.
 */
package welderex.hub

import android.view.View
import com.welderex.framework.api.WelderexAppMarketApi
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.repo.db.pojo.AppSpreadingInfo
import com.welderex.framework.repo.operation.widget.AppSpreadingAppAdapter
import com.welderex.log.api.WelderexLogApi

// ===== 推广应用 =====
class SpreadingAppClickListener(
    private val list: List<AppSpreadingInfo>,
    private val adapter: AppSpreadingAppAdapter,
    private val activity: AppDispatcherActivity,
) : BaseBindingAdapter.OnItemLongClickListener<AppSpreadingInfo> {
    override fun onItemLongClick(view: View?, position: Int, item: AppSpreadingInfo) {
        try {
            list.indices.forEach {
                if (list[it].downloadProgress > 0) {
                    list[it].downloadProgress = 0
                    adapter.notifyItemChanged(it)
                }
            }
            // Reads the entry at position instead of the item argument; an out-of-range position
            // throws and is logged by the catch.
            list[position].run {
                val clicked = this
                if (!clicked.pkgname.isNullOrEmpty()) {
                    FrameworkPrefDelegate.putValue("0053_${clicked.pkgname}", 2)
                    adapter.notifyItemChanged(position)
                    WelderexAppMarketApi.openPromotionApp(activity, clicked, DownloadProgressCallback(clicked, activity, adapter, position)::onDownloadProgress)
                }
            }
        } catch (t: Throwable) {
            WelderexLogApi.exception(PromotionManager.getTag(), t)
        }
    }

    internal class DownloadProgressCallback(
        private val info: AppSpreadingInfo,
        private val activity: AppDispatcherActivity,
        private val adapter: AppSpreadingAppAdapter,
        private val position: Int,
    ) {
        fun onDownloadProgress(pkgName: String, progress: Int) {
            // Progress of 100 or more is stored as 0, so a finished download leaves the entry at
            // 0.
            info.downloadProgress = if (progress < 100) progress else 0
            activity.runOnUiThread {
                adapter.notifyItemChanged(position)
            }
        }
    }
}
