package ru.cyvezo.transport.fragment

import androidx.lifecycle.O_2
import androidx.lifecycle.ViewModel
import ru.cyvezo.transport.WorkerRegistry

/**
 * Holds purchase screen state only; all values keep their defaults until set elsewhere.
 */
class PurchaseFragmentViewModel(
    @JvmField val cityExport: WorkerRegistry
) : ViewModel() {

    @JvmField val isProcessing = O_2(false)
    @JvmField val purchaseResult = O_2<Any?>()
    @JvmField val errorText = O_2<Any?>()
    @JvmField val price = O_2<Any?>()
    @JvmField val isPurchased = O_2(false)
}
