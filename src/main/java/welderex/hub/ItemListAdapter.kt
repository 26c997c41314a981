/*
 * Subclasses decide each position's view type and its layout: type 0 takes the header layout and
 * any other type the child layout. onCreateViewHolder inflates through DataBindingUtil so that
 * onBindViewHolder can find the binding again from the row's root view. It then picks bindHeader
 * or bindChild by the same type and flushes the bindings at once. setItems replaces the whole list
 * and redraws every row.
 */
package welderex.hub

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter over headers (view type 0) and children, each row inflated from its
 * data-binding layout and bound through [bindHeader] or [bindChild].
 */
abstract class ItemListAdapter<M, BH : ViewDataBinding, BC : ViewDataBinding>(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var data: List<M>? = null
        private set

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<M>?) {
        data = items
        notifyDataSetChanged()
    }

    abstract override fun getItemViewType(position: Int): Int

    protected abstract fun getHeaderLayoutId(viewType: Int): Int

    protected abstract fun getChildLayoutId(viewType: Int): Int

    protected abstract fun bindHeader(binding: ViewDataBinding, item: M, holder: RecyclerView.ViewHolder)

    protected abstract fun bindChild(binding: ViewDataBinding, item: M, holder: RecyclerView.ViewHolder)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutId = if (viewType == 0) getHeaderLayoutId(viewType) else getChildLayoutId(viewType)
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(context), layoutId, parent, false)
        // A bare holder is enough, because the binding is recovered from itemView rather than kept
        // in the holder.
        return object : RecyclerView.ViewHolder(binding.root) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val binding = DataBindingUtil.getBinding<ViewDataBinding>(holder.itemView) ?: return
        // With a null list or a null item, the row keeps whatever it showed when last bound.
        val item = data?.get(position) ?: return
        if (getItemViewType(position) == 0) bindHeader(binding, item, holder) else bindChild(binding, item, holder)
        binding.executePendingBindings()
    }

    override fun getItemCount(): Int = data?.size ?: 0
}
