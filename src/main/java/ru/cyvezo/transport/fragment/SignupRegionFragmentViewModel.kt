/*
 * Holds the region step's selection flag, which starts as true, along with the registry passed in.
 */
package ru.cyvezo.transport.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.cyvezo.transport.WorkerRegistry

class SignupRegionFragmentViewModel(val cityExport: WorkerRegistry) : ViewModel() {

    val isRegionSelected: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>(true)
}
