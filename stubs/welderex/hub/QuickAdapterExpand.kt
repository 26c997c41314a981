// Stand-in for BaseQuickAdapter.expandAll() of BRVAH 2.x (the served BRVAH is 3.x, which dropped
// it): expands every collapsed node with its children, from the end, without animation or notify,
// through 3.x's node adapter. Other adapters have nothing to expand.
package welderex.hub

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseExpandNode

fun BaseQuickAdapter<*, *>.expandAll() {
    val adapter = this as? BaseNodeAdapter ?: return
    for (i in adapter.data.size - 1 downTo 0) {
        val node = adapter.data[i]
        if (node is BaseExpandNode && !node.isExpanded) adapter.expandAndChild(i, false, false)
    }
}
