/*
 * Gives subclasses a single LiveData value that loadData fills and that observers read, read-only,
 * through getData.
 */
package cn.gallelia.framework.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

abstract class SingleDataViewModel<T>(application: Application) : AndroidViewModel(application)  {

    // Subclasses publish what loadData fetches here.
    @JvmField
    protected var data: MutableLiveData<T> = MutableLiveData()

    /**
     * Until loadData posts something, observers receive no value.
     */
    fun getData(): LiveData<T> {
        return data
    }

    abstract fun loadData()

}
