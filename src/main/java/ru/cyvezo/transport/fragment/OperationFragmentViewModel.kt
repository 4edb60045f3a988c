/*
 * Plain LiveData holder for an operation screen: the list, the details and a loading flag that
 * starts false, with no logic of its own.
 */
package ru.cyvezo.transport.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.cyvezo.transport.WorkerRegistry

class OperationFragmentViewModel(
    @JvmField val cityExport: WorkerRegistry
) : ViewModel() {

    @JvmField val operations = MutableLiveData<Any?>()
    @JvmField val operationDetails = MutableLiveData<Any?>()
    @JvmField val isLoading = MutableLiveData(false)
}
