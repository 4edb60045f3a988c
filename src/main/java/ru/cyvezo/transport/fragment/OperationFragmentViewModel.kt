package ru.cyvezo.transport.fragment

import androidx.lifecycle.O_2
import androidx.lifecycle.ViewModel
import ru.cyvezo.transport.WorkerRegistry

/**
 * Holds screen state only; nothing here loads or writes these values.
 */
class OperationFragmentViewModel(
    @JvmField val cityExport: WorkerRegistry
) : ViewModel() {

    @JvmField val operations = O_2<Any?>()
    @JvmField val operationDetails = O_2<Any?>()
    @JvmField val isLoading = O_2(false)
}
