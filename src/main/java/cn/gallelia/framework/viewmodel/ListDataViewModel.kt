/*
 * Gives subclasses a LiveData list that loadData fills and that observers read through getData.
 */
package cn.gallelia.framework.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

abstract class ListDataViewModel<T>(application: Application) : AndroidViewModel(application)  {


    // Subclasses publish what loadData fetches here.
    @JvmField
    protected var data: MutableLiveData<List<T>> = MutableLiveData()

    /**
     * Returns the mutable field typed as read-only LiveData, so observers cannot post values
     * themselves.
     */
    fun getData(): LiveData<List<T>> {
        return data
    }


    abstract fun loadData()

}
