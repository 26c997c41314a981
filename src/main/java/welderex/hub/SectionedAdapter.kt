/*
 * Base class for a RecyclerView adapter with header rows and child rows, each inflated from one
 * layout id given to the constructor. The bind hooks from ItemListAdapter cast the generic binding
 * to the subclass's header or child binding type and call its abstract bind method. They then
 * attach a click handler to the binding's root. The handler passes the holder's absolute adapter
 * position to an optional listener.
 */
package welderex.hub

import android.content.Context
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

abstract class SectionedAdapter<M, BH: ViewDataBinding, BC: ViewDataBinding>(
    context: Context,
    private val headerLayoutId: Int,
    private val childLayoutId: Int,
): ItemListAdapter<M, BH, BC>(context) {
    interface ItemClickListener {
        fun onItemClick(position: Int, view: View)
    }

    private var itemClickListener: ItemClickListener? = null

    @Suppress("UNCHECKED_CAST")
    override fun bindChild(
        binding: ViewDataBinding,
        item: M,
        holder: RecyclerView.ViewHolder
    ) {
        onBindChild(binding as BC, item, holder)
        // The position and the listener are both read at click time, so later moves and later
        // setItemClickListener calls apply to rows that are already bound.
        binding.root.setOnClickListener { onChildClick(this, holder, it) }
    }

    @Suppress("UNCHECKED_CAST")
    override fun bindHeader(
        binding: ViewDataBinding,
        item: M,
        holder: RecyclerView.ViewHolder
    ) {
        onBindHeader(binding as BH, item, holder)
        binding.root.setOnClickListener { onHeaderClick(this, holder, it) }
    }

    /** Returns the position of the header (view type 0) at or above [position], or 0 if none. */
    open fun findHeaderPosition(position: Int): Int {
        // Headers are rows with view type 0. The search walks upward, including the start
        // position: with types [0,1,1,0,1], position 2 gives 0 and position 4 gives 3.
        if (getItemViewType(position) == 0) return position
        for (i in position downTo 0) {
            if (getItemViewType(i) == 0) return i
        }
        // Returns 0 even when row 0 is not a header.
        return 0
    }

    /**
     * viewType is ignored, so every child row uses the same layout.
     */
    override fun getChildLayoutId(viewType: Int): Int {
        return childLayoutId
    }

    override fun getHeaderLayoutId(viewType: Int): Int {
        return headerLayoutId
    }

    open fun getItem(pos: Int): M? {
        // A negative position, such as -1 (RecyclerView.NO_POSITION), returns null without
        // indexing data.
        if (pos < 0) return null
        return data?.get(pos)
    }

    open fun getItemClickListener(): ItemClickListener? {
        return itemClickListener
    }

    protected abstract fun onBindChild(binding: BC, item: M, holder: RecyclerView.ViewHolder)
    protected abstract fun onBindHeader(binding: BH, item: M, holder: RecyclerView.ViewHolder)

    open fun setItemClickListener(listener: ItemClickListener?) {
        itemClickListener = listener
    }

    companion object {
        private fun onChildClick(
            adapter: SectionedAdapter<*, *, *>,
            holder: RecyclerView.ViewHolder,
            view: View,
        ) {
            adapter.getItemClickListener()?.onItemClick(holder.absoluteAdapterPosition, view)
        }

        private fun onHeaderClick(
            adapter: SectionedAdapter<*, *, *>,
            holder: RecyclerView.ViewHolder,
            view: View
        ) {
            // Header clicks reach the same listener as child clicks. The listener tells them apart
            // only by position or view.
            adapter.getItemClickListener()?.onItemClick(holder.absoluteAdapterPosition, view)
        }
    }
}
