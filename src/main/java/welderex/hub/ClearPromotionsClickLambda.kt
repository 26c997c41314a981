/*
 * Dismisses a set of promotions on click. It batches a true flag for each nid, keyed "00440_" plus
 * the nid, into one FrameworkPrefDelegate.putAll call, then empties and hides the container and
 * hides the empty view.
 */
package welderex.hub

import android.content.ContentValues
import android.view.View
import android.view.ViewGroup
import com.welderex.framework.repo.db.pojo.AppPromotionInfo

internal class ClearPromotionsClickLambda(
    private val promotions: List<AppPromotionInfo>,
    private val container: ViewGroup,
    private val emptyView: View,
) {
    fun clearPromotions(it: View) {
        val prefDelegate = ContentValues()
        promotions.forEach {
            prefDelegate.put("00440_${it.nid}", true)
        }
        FrameworkPrefDelegate.putAll(prefDelegate)
        container.removeAllViews()
        container.visibility = View.GONE
        emptyView.visibility = View.GONE
    }
}
