/*
 * Data-binding adapters for RecyclerView and TextView attributes, made static with @JvmStatic so
 * generated binding code can call them. The two refresh adapters push a new list into whichever
 * adapter kind is attached, then force a full rebind and replay the layout animation. Both
 * decoration adapters use clearItemDecorations, so each call removes every existing decoration
 * before it may add its own. refreshList needs the adapter set before it runs, or the list is
 * dropped.
 */
package welderex.hub

import android.widget.TextView
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter

object RecyclerViewBindings {
    @BindingAdapter("refreshList")
    @JvmStatic
    fun bindRefreshList(view: RecyclerView, list: List<Any>?) {
        // A null list leaves the current items untouched, with no notification or animation.
        if (list == null) return
        // The type checks run in order and the first match wins. An adapter of none of these types
        // gets no items but is still notified.
        if (view.adapter is ItemListAdapter<*, *, *>) {
            (view.adapter as? ItemListAdapter<Any, *, *>)?.setItems(list)
        } else if (view.adapter is BindingRecyclerAdapter<*, *>) {
            (view.adapter as? BindingRecyclerAdapter<Any, *>)?.setItems1(list)
        } else if (view.adapter is BaseQuickAdapter<*, *>) {
            (view.adapter as? BaseQuickAdapter<Any, *>)?.setList(list)
            (view.adapter as? BaseQuickAdapter<Any, *>)?.expandAll()
        }
        // Called for every adapter type, so all visible rows are rebound whatever the setter above
        // did.
        view.adapter?.notifyDataSetChanged()
        // Replays the RecyclerView's layout animation, if one is set, on the next layout pass.
        view.scheduleLayoutAnimation()
    }

    /**
     * Same steps as refreshList, with the strings handed to the adapters as Any.
     */
    @BindingAdapter("refreshStringList")
    @JvmStatic
    fun bindRefreshStringList(view: RecyclerView, list: List<String>?) {
        if (list == null) return
        if (view.adapter is ItemListAdapter<*, *, *>) {
            (view.adapter as? ItemListAdapter<Any, *, *>)?.setItems(list)
        } else if (view.adapter is BindingRecyclerAdapter<*, *>) {
            (view.adapter as? BindingRecyclerAdapter<Any, *>)?.setItems1(list)
        } else if (view.adapter is BaseQuickAdapter<*, *>) {
            (view.adapter as? BaseQuickAdapter<Any, *>)?.setList(list)
            (view.adapter as? BaseQuickAdapter<Any, *>)?.expandAll()
        }
        view.adapter?.notifyDataSetChanged()
        view.scheduleLayoutAnimation()
    }

    @BindingAdapter("pagerSnaper")
    @JvmStatic
    fun bindPagerSnapper(view: RecyclerView?, show: Boolean) {
        if (view == null) return
        if (show) {
            // A new helper is made only when none is attached yet; with show false an earlier
            // helper stays attached.
            if (view.onFlingListener is PagerSnapHelper) return
            // Attaching sets the helper as the view's fling listener, which is what the check
            // above tests.
            val snaper = PagerSnapHelper()
            snaper.attachToRecyclerView(view)
        }
    }

    @BindingAdapter("decoration")
    @JvmStatic
    fun bindDecoration(view: RecyclerView?, show: Boolean) {
        view?.run {
            // Clearing first stops repeated bindings from stacking dividers. With show false the
            // view ends with no decorations.
            clearItemDecorations(view)
        }
        if (show) {
            view?.run {
                addItemDecoration(DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL))
            }
        }
    }

    @BindingAdapter("spacedecoration")
    @JvmStatic
    fun bindSpaceDecoration(view: RecyclerView?, show: Boolean) {
        view?.run {
            // Both decoration attributes clear the whole list, so on one view they wipe each
            // other's decoration and the last one bound decides.
            clearItemDecorations(this)
        }
        if (show) {
            view?.run {
                addItemDecoration(SpaceItemDecoration(16, 16))
            }
        }
    }

    fun clearItemDecorations(rv: RecyclerView) {
        val count = rv.itemDecorationCount
        if (count <= 0) return
        // remove from the end so the remaining indices stay valid
        for (i in count - 1 downTo 0) {
            rv.removeItemDecorationAt(i)
        }
    }

    @BindingAdapter("adapter")
    @JvmStatic
    fun bindAdapter(view: RecyclerView?, adapter: RecyclerView.Adapter<*>?) {
        if (view == null) return
        // A null adapter keeps the current one instead of detaching it.
        if (adapter != null) {
            view.adapter = adapter
        }
    }

    @BindingAdapter("draghelper")
    @JvmStatic
    fun bindDragHelper(view: RecyclerView?, helper: ItemTouchHelper?) {
        if (view == null) return
        if (helper != null) {
            helper.attachToRecyclerView(view)
        }
    }

    /**
     * With requireAll, this runs only when both attributes are bound. The count is the only format
     * argument, so "%d items" with count 3 gives "3 items", using the default locale.
     */
    @BindingAdapter(value = ["format", "count"], requireAll = true)
    @JvmStatic
    fun bindFormatCount(view: TextView, format: String, count: Int) {
        // A zero count is formatted like any other value.
        view.text = String.format(format, count)
    }

}
