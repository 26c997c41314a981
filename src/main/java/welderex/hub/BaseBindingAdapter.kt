/*
 * Shows a list of items in a RecyclerView, building each row from a ViewBinding made by the
 * inflate function given to the constructor. The data list is held by the adapter, and rows are
 * always laid out in list order. addData and remove change the list in place and send a
 * single-item notify. setNewData swaps in a whole list and refreshes everything. Each bind runs
 * the subclass's convert first and then the holder's own steps, in a fixed order.
 */
package welderex.hub

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.welderex.log.api.WelderexLogApi

/**
 * The inflate parameter has the shape of a generated binding's three-argument inflate method, so a
 * subclass can pass that method reference directly.
 */
abstract class BaseBindingAdapter<T, VB : ViewBinding>(data: List<T>?,private val inflate:(LayoutInflater, ViewGroup?, Boolean)->VB) : RecyclerView.Adapter<BaseViewHolder<T, VB>>() {

    /**
     * Null until the first view holder is created, and then set again from the parent on every
     * onCreateViewHolder call.
     */
    var context: Context? =null

    val tag by lazy {
        javaClass.simpleName
    }

    var onItemLongClickListener: OnItemLongClickListener<T>? = null

    /**
     * 设置 item 子 view 点击事件
     * @param listener 为 RecyclerView 的 item 设置 click 事件
     */
    var onItemClickListener: OnItemClickListener<T>? = null

    /**
     * Appends at the end and notifies only that position: adding to a 3-item list gives size 4, so
     * position 3 is notified. Any exception, including one from a list that rejects add, is caught
     * and logged through WelderexLogApi, and then no notify is sent.
     */
    fun addData(item: T) {
        kotlin.runCatching {
            val list = data
            if (list is MutableList<*>) {
                (data as MutableList<T>).add(item)
            } else {
                // 如果是 ArrayList，可以直接添加数据并且通知刷新
                if (list !is ArrayList<*>) {
                    throw IllegalArgumentException("$tag->addData() failed item=$item")
                }
                (data as ArrayList<T>).add(item)
            }
            // 新数据位于列表末尾
            notifyItemInserted((data?.size ?: 1) - 1)
        }.onFailure {
            WelderexLogApi.exception(tag,it)
        }
    }

    /**
     * Relies on data being non-null: getItemCount returns 0 for a null list, so binding is not
     * reached then. convert runs before the holder's setAdapter, bindItem and finishBinding calls.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<T, VB>, i: Int) {
        convert(holder, data!![i])
        holder.setAdapter(this)
        holder.bindItem(data!![i])
        holder.finishBinding()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T, VB> {
        this.context = parent.context
       // attachToParent is false because RecyclerView adds the row view itself.
       val binding = inflate(LayoutInflater.from(parent.context), parent,false)
        //绑定helper到根布局
        return BaseViewHolder(binding)
    }
    /**
     * An index out of range or a list that rejects removal throws inside runCatching, so it is
     * only logged and nothing is notified.
     */
    fun remove(i: Int) {
        kotlin.runCatching {
            val list = data
            if (list is MutableList<*>) {
                (data as MutableList<T>).removeAt(i)
            } else {
                if (list !is ArrayList<*>) {
                    throw IllegalArgumentException("$tag->remove($i) failed data=$data")
                }
                (data as ArrayList<T>).removeAt(i)
            }
            notifyItemRemoved(i)
        }.onFailure {
            WelderexLogApi.exception(tag,it)
        }
    }
    interface OnItemClickListener<T> {
            fun onItemClick(view: View?, position: Int, item: T)

    }

    interface OnItemLongClickListener<T> {
        fun onItemLongClick(view: View?, position: Int, item: T)
    }

    /**
     * 设置数据
     * @param data 数据集合
     */
    @SuppressLint("NotifyDataSetChanged")
    open fun setNewData(data: List<T>?) {
        // A null argument becomes an empty mutable list, so getItemCount gives 0 and later addData
        // calls can succeed.
        this.data = data ?: mutableListOf<T>()
        notifyDataSetChanged()
    }


    /**
     * 自定义 item 数据布局
     * @param helper [BaseViewHolder]
     * @param item 当前类型
     */
    abstract fun convert(helper: BaseViewHolder<T,VB>, item: T)

    /**
     * 获取数据集合
     * @return data 加载的数据
     */
    var data: List<T>? = data

    override fun getItemCount() = data?.size ?: 0

}
