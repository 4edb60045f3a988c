/*
 * Holds the news list, the selected news details and a loading flag as LiveData. The first two
 * start empty, isLoading starts false, and nothing here loads them.
 */
package ru.cyvezo.transport.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.cyvezo.transport.WorkerRegistry

class NewsFragmentViewModel(val cityExport: WorkerRegistry) : ViewModel() {
    val news: MutableLiveData<Any?>
    val newsDetails: MutableLiveData<Any?>
    val isLoading: MutableLiveData<Boolean?>

    init {
        this.news = MutableLiveData<Any?>()
        this.newsDetails = MutableLiveData<Any?>()
        this.isLoading = MutableLiveData<Boolean?>(false)
    }
}
