/*
 * Adapts a nullable list of items to a RecyclerView whose rows are data-binding layouts.
 * onCreateViewHolder inflates the layout chosen by the subclass, and onBindViewHolder gets that
 * binding back from the row view and passes it, with the item, to bindItem.
 */
package welderex.hub

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter that inflates data-binding layouts and binds each item through [bindItem].
 */
abstract class BindingRecyclerAdapter<M, B: ViewDataBinding>(val mContext: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null is allowed and counts as zero rows in getItemCount.
     */
    var items: List<M>? = mutableListOf()
        private set


    /**
     * Replaces the list reference rather than copying it, then redraws every row.
     */
    fun setItems1(items: List<M>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder keeps no binding field, so the binding attached by DataBindingUtil.inflate is
        // looked up again from the row view.
        val binding = DataBindingUtil.getBinding<B?>(holder.itemView)
        items?.get(position)?.let { data ->
            binding?.let {
                bindItem(binding, data, holder)
            }
        }
        // Pushes the new values into the views now, before the row is laid out, instead of on the
        // next frame.
        binding?.executePendingBindings()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<B>(LayoutInflater.from(mContext), getLayoutId(viewType), parent, false)
        return BindingViewHolder(binding.root)
    }

    @LayoutRes
    protected abstract fun getLayoutId(viewType: Int): Int

    protected abstract fun bindItem(binding: B, item: M, holder: RecyclerView.ViewHolder)

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    inner class BindingViewHolder(itemView: View?): RecyclerView.ViewHolder(itemView!!)
}
