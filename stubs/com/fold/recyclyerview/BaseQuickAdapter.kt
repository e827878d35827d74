/*
 * Replacement for the quick-adapter library the app names com.fold.recyclyerview, which no
 * registry serves under that name: a RecyclerView adapter over a data list that inflates one layout
 * per item type and binds each item through convert(). Obfuscated members as the app calls them:
 * a0 sets the list, h appends (as addData does), d0 sets the item click listener, r() is the data.
 */
package com.fold.recyclyerview

import android.content.Context
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun <T : View> getView(id: Int): T = itemView.findViewById(id)
}

/** An item that says which layout shows it. */
interface MultiItemEntity {
    fun getItemType(): Int
}

abstract class BaseQuickAdapter<T, VH : BaseViewHolder>(private val layoutResId: Int, data: List<T>? = null) :
    RecyclerView.Adapter<VH>() {

    fun interface OnItemClickListener {
        fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    var data: MutableList<T> = data.orEmpty().toMutableList()
        private set
    protected lateinit var mContext: Context
    private var onItemClickListener: OnItemClickListener? = null

    protected abstract fun convert(helper: VH, item: T)

    protected open fun layoutOf(viewType: Int) = layoutResId

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        mContext = parent.context
        val holder = BaseViewHolder(LayoutInflater.from(mContext).inflate(layoutOf(viewType), parent, false)) as VH
        holder.itemView.setOnClickListener { view ->
            holder.bindingAdapterPosition.takeIf { it >= 0 }?.let { onItemClickListener?.onItemClick(this, view, it) }
        }
        return holder
    }

    override fun onBindViewHolder(holder: VH, position: Int) = convert(holder, data[position])

    override fun getItemCount() = data.size

    fun r(): List<T> = data

    fun a0(list: List<T>?) {
        data = list.orEmpty().toMutableList()
        notifyDataSetChanged()
    }

    fun addData(list: Collection<T>) {
        data.addAll(list)
        notifyItemRangeInserted(data.size - list.size, list.size)
    }

    fun h(list: Collection<T>) = addData(list)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun d0(listener: OnItemClickListener) = setOnItemClickListener(listener)
}

abstract class BaseMultiItemQuickAdapter<T : MultiItemEntity, VH : BaseViewHolder>(data: List<T>?) :
    BaseQuickAdapter<T, VH>(0, data) {
    private val layouts = SparseIntArray()

    protected fun addItemType(type: Int, layoutResId: Int) = layouts.put(type, layoutResId)

    override fun getItemViewType(position: Int) = data[position].getItemType()

    override fun layoutOf(viewType: Int) = layouts.get(viewType)
}
