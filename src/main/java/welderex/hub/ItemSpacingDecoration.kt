/*
 * Adds half of each spacing value to every side of each item, so neighbouring items are a full gap
 * apart and outer edges get half.
 */
package welderex.hub

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemSpacingDecoration(
    private val horizontalSpace: Int = 0,
    private val verticalSpace: Int = 0
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Integer division halves odd values down, e.g. 7 gives 3 per side and a gap of 6.
        outRect.left = horizontalSpace / 2
        outRect.right = horizontalSpace / 2
        outRect.top = verticalSpace / 2
        outRect.bottom = verticalSpace / 2
    }
}
