/*
 * Hosts a RecyclerView in a fixed layout and wires an ItemAdapter with the ItemBinder the subclass
 * supplies. It then starts a ListDataViewModel load and maps each emitted list to the error, empty
 * or content state. The adapter is attached before observing begins, so onListChanged always has a
 * target for the items.
 */
package cn.gallelia.framework.ui.request.list

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.gallelia.framework.R
import cn.gallelia.framework.ui.base.BaseActivity
import cn.gallelia.framework.viewmodel.ListDataViewModel

/**
 * 请求列表数据Activity.
 */
abstract class RequestListActivity<T> : BaseActivity() {
    private var dataSource: ListDataViewModel<T>? = null
    private var adapter: ItemAdapter<T>? = null

    final override fun getLayout(): Int {
        return R.layout.ac_request_list
    }

    protected abstract fun createAdapter(): ItemBinder<T>
    protected abstract fun createDataSource(): ListDataViewModel<T>

    /**
     * Here null means error, unlike RequestActivity where null means empty; a non-empty list goes
     * into the adapter before the content state shows.
     */
    protected fun onListChanged(list: List<T>?) {
        if (list === null) {
            showError()
        } else if (list.isEmpty()) {
            showEmpty()
        } else {
            adapter?.setItems(list)
            showContent()
        }
    }

    /**
     * This is not open, so every subclass gets a vertical LinearLayoutManager.
     */
    protected fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        showLoading()
        val view = findViewById<RecyclerView>(R.id.recycler_view)
        view.layoutManager = createLayoutManager()
        adapter = ItemAdapter<T>().setBinder(createAdapter())
        view.adapter = adapter
        dataSource = createDataSource()
        dataSource?.loadData()
        dataSource?.data?.observe(this, Observer { this.onListChanged(it) })
    }
}
