/*
 * Adapts a possibly null list of recommended apps to plain text rows and reports taps by adapter
 * position.
 */
package com.welderex.framework.repo.operation.widget

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welderex.framework.repo.db.pojo.AppSpreadingInfo

/**
 * The recommended apps, a row each (its title, and its download's progress while it runs).
 */
class AppSpreadingAppAdapter(private val list: List<AppSpreadingInfo>?) : RecyclerView.Adapter<AppSpreadingAppAdapter.Holder>() {
    private var onItemClick: ((Int) -> Unit)? = null

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    fun setOnItemClickListener(listener: (position: Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(TextView(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The `!!` never fails here, because a null list gives a count of 0 and so no row is ever
        // bound.
        val info = list!![position]
        // A progress of 42 shows "Title 42%"; 0 or less shows the title alone.
        holder.textView.text = if (info.downloadProgress > 0) "${info.title} ${info.downloadProgress}%" else info.title
        // The position is read when the tap happens, so it follows moved rows; it is NO_POSITION
        // (-1) if the row has been removed.
        holder.textView.setOnClickListener { onItemClick?.invoke(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = list?.size ?: 0
}
