/*
 * Shows a loading state, asks the subclass for a SingleDataViewModel, starts its load, and then
 * switches to the empty or content state whenever its data emits.
 */
package cn.gallelia.framework.ui.request

import android.os.Bundle
import androidx.lifecycle.Observer
import cn.gallelia.framework.ui.base.BaseActivity
import cn.gallelia.framework.viewmodel.SingleDataViewModel

/**
 * 请求数据Activity.
 */
abstract class RequestActivity<T> : BaseActivity() {
    private var dataSource: SingleDataViewModel<T>? = null

    protected abstract fun createDataSource(): SingleDataViewModel<T>

    protected open fun onDataChanged(o: T?) {
        if (o === null) {
            showEmpty()
        } else {
            showContent()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading()
        dataSource = createDataSource()
        dataSource?.loadData()
        // Observing after loadData still works because LiveData hands its latest value to a newly
        // active observer.
        dataSource?.data?.observe(this, Observer { this.onDataChanged(it) })
    }
}
