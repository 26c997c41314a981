package welderex.hub

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * Holder of one [BaseBindingAdapter] row: keeps the row's binding and, once bound, passes clicks
 * and long clicks on the row to the adapter's listeners with the position and the item.
 */
class BaseViewHolder<T, VB : ViewBinding>(val binding: VB) : RecyclerView.ViewHolder(binding.root) {
    private var adapter: BaseBindingAdapter<T, VB>? = null
    private var item: T? = null

    fun setAdapter(adapter: BaseBindingAdapter<T, VB>) {
        this.adapter = adapter
    }

    fun bindItem(item: T) {
        this.item = item
    }

    /**
     * Clicks reach the adapter only after setAdapter; without it this returns and the row gets no
     * listeners. The item cast is unchecked, so bindItem must run first.
     */
    @Suppress("UNCHECKED_CAST")
    fun finishBinding() {
        val adapter = adapter ?: return
        val item = item as T
        // The position is read at click time, so it follows moves made since binding; it is
        // RecyclerView.NO_POSITION (-1) while the row is being removed.
        itemView.setOnClickListener { view: View ->
            adapter.onItemClickListener?.onItemClick(view, bindingAdapterPosition, item)
        }
        itemView.setOnLongClickListener { view: View ->
            val listener = adapter.onItemLongClickListener ?: return@setOnLongClickListener false
            listener.onItemLongClick(view, bindingAdapterPosition, item)
            true
        }
    }
}
