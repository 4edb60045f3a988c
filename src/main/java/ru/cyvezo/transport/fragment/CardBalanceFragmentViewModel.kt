package ru.cyvezo.transport.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.cyvezo.transport.WorkerRegistry

class CardBalanceFragmentViewModel(val cityExport: WorkerRegistry) : ViewModel() {
    /**
     * null means no balance yet, which is distinct from a balance of 0.
     */
    val balance = MutableLiveData<Int?>(null)
}
