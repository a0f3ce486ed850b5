/*
 * Declares the callbacks that create and fill RecyclerView view holders for items of type T;
 * getItemViewType returns 0 for every item.
 */
package cn.gallelia.framework.ui.request.list

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表绑定器.
 */
abstract class ItemBinder<T> {

    fun getItemViewType(item: T): Int {
        return 0
    }

    abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: T, index: Int)
}
