/*
 * Holds the home screen's loading flag and city name as LiveData, starting as false and an empty
 * string.
 */
package ru.cyvezo.transport.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.cyvezo.transport.WorkerRegistry

class HomeFragmentViewModel(val cityExport: WorkerRegistry) : ViewModel() {
    val isLoading = MutableLiveData<Boolean?>(false)
    val cityName = MutableLiveData<String?>("")
}
