package welderex.hub

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView item 间距
 * @param horizontalSpacing horizontal 间距 px
 * @param verticalSpacing vertical 间距 px
 */
class SpaceItemDecoration(
    val horizontalSpacing: Int,
    val verticalSpacing: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Each side gets half the spacing, so two neighbours add up to the full gap. Outer edges
        // get only half, and odd values lose 1px: 5 gives 2 + 2 = 4.
        outRect.left = horizontalSpacing / 2
        outRect.right = horizontalSpacing / 2
        outRect.top = verticalSpacing / 2
        outRect.bottom = verticalSpacing / 2
    }
}
